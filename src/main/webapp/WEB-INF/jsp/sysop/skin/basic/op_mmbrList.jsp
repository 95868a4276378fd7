<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.mmbrList: new-owner picker {cmntVO, opForm, pageSizeList, srchTypeList, changeGrdList, srchGrdList, mmbrList};
     posts to setCafeAdmin (JSON) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - pick the new owner</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Pick the new owner</h3>
<c:set var="sAction" value="mmbrList"/><c:set var="sCmd" value="all"/>
<%@ include file="inc_mmbrSrch.jspf" %>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setCafeAdmin"><input type="hidden" name="cmntId" value="${cidx}">
<c:set var="sel" value="radio"/><c:set var="showCnt" value="${false}"/><c:set var="showMemo" value="${false}"/><c:set var="showRsgn" value="${false}"/>
<%@ include file="inc_mmbrRows.jspf" %>
<input type="submit" value="Make the selected member the owner">
</form>
</body></html>
