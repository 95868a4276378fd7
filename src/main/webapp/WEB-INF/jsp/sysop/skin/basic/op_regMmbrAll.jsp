<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.regMmbr cmd=all {cmntVO, opForm, srchTypeList, pageSizeList, changeGrdList, myGrd, srchGrdList, mmbrList};
     posts to setRegMmbrChangeGrade (JSON) or, to expel, regMmbrStateCodeGetter (reason form for setRegMmbrChangeState) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - all members</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>All members</h3>
<c:set var="sAction" value="regMmbr"/><c:set var="sCmd" value="all"/>
<%@ include file="inc_mmbrSrch.jspf" %>
<form method="post" action="${op}">
<input type="hidden" name="cmntId" value="${cidx}">
<c:set var="sel" value="checkbox"/><c:set var="showCnt" value="${true}"/><c:set var="showMemo" value="${false}"/><c:set var="showRsgn" value="${false}"/>
<%@ include file="inc_mmbrRows.jspf" %>
<p>Selected members: new grade <select name="mmbrGrd"><c:forEach items="${changeGrdList}" var="g"><option><c:out value="${g.code}"/></option></c:forEach></select>
<button type="submit" name="action" value="setRegMmbrChangeGrade">Change grade</button>
(your grade: <c:out value="${myGrd}"/>)</p>
<p>Selected members: <select name="stateFlag"><option value="51">51 expel</option><option value="40">40 withdraw</option></select>
<button type="submit" name="action" value="regMmbrStateCodeGetter">Next: give a reason</button></p>
</form>
</body></html>
