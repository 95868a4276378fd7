<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.rsgnMmbr: resigned/expelled members (40, 50, 51) {cmntVO, opForm, srchTypeList, srchStateList, pageSizeList,
     mmbrList}; posts to setRsgnMmbrChangeState (JSON), which restores them (state 20) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - resigned members</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Resigned and expelled members</h3>
<c:set var="sAction" value="rsgnMmbr"/><c:set var="sCmd" value="rsgn"/>
<%@ include file="inc_mmbrSrch.jspf" %>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setRsgnMmbrChangeState"><input type="hidden" name="cmntId" value="${cidx}">
<c:set var="sel" value="checkbox"/><c:set var="showCnt" value="${false}"/><c:set var="showMemo" value="${false}"/><c:set var="showRsgn" value="${true}"/>
<%@ include file="inc_mmbrRows.jspf" %>
<p>Restore the selected members whose current state is
<select name="stateFlag"><c:forEach items="${srchStateList}" var="s"><c:if test="${s.code ne 'ALL'}"><option value="${s.code}"><c:out value="${s.codeName}"/></option></c:if></c:forEach></select>
<input type="submit" value="Restore"></p>
</form>
</body></html>
