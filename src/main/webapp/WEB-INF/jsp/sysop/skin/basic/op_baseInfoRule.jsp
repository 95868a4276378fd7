<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.baseInfo cmd=rule {cmntVO, mmbrVO, cafeFullUrl, opForm, langVO (CmntLangVO)}; posts to setBaseInfoRule (JSON) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - rules</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Cafe rules</h3>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setBaseInfoRule"><input type="hidden" name="cmntId" value="${cidx}">
<textarea name="cmntRule" rows="15" cols="80"><c:out value="${langVO.cmntOrgRule}"/></textarea><br>
<input type="submit" value="Save">
</form>
</body></html>
