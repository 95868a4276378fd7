<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.regMmbr cmd=inv: join requests (10), invitation requests (12) and answers (21-23) {cmntVO, opForm,
     srchTypeList, srchStateList, pageSizeList, mmbrList}; posts to setRegMmbrChangeState (JSON) or, for a refusal with
     a reason, regMmbrStateCodeGetter --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - join requests</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Join requests</h3>
<c:set var="sAction" value="regMmbr"/><c:set var="sCmd" value="inv"/>
<%@ include file="inc_mmbrSrch.jspf" %>
<form method="post" action="${op}">
<input type="hidden" name="cmntId" value="${cidx}">
<c:set var="sel" value="checkbox"/><c:set var="showCnt" value="${false}"/><c:set var="showMemo" value="${false}"/><c:set var="showRsgn" value="${false}"/>
<%@ include file="inc_mmbrRows.jspf" %>
<p>Selected members: <select name="stateFlag">
<option value="20">20 approve a join request (from 10/21)</option><option value="21">21 refuse a join request (from 10)</option>
<option value="22">22 approve an invitation request (from 12/23)</option><option value="23">23 refuse an invitation request (from 12)</option></select>
<button type="submit" name="action" value="setRegMmbrChangeState">Apply</button>
<button type="submit" name="action" value="regMmbrStateCodeGetter">Refuse with a reason (21, 23)</button></p>
</form>
</body></html>
