<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.regMmbr cmd=gup: members meeting their grade's grade-up rules {cmntVO, opForm, srchTypeList, pageSizeList,
     changeGrdList, srchGrdList, mmbrList}; posts to setRegMmbrChangeGrade (JSON) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - grade-up candidates</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Grade-up candidates</h3>
<p>Members whose visits (last 6 months), posts and comments reach the rules set under <a href="${q}mmbrGrd">Grades</a>.</p>
<c:set var="sAction" value="regMmbr"/><c:set var="sCmd" value="gup"/>
<%@ include file="inc_mmbrSrch.jspf" %>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setRegMmbrChangeGrade"><input type="hidden" name="cmntId" value="${cidx}">
<c:set var="sel" value="checkbox"/><c:set var="showCnt" value="${true}"/><c:set var="showMemo" value="${true}"/><c:set var="showRsgn" value="${false}"/>
<%@ include file="inc_mmbrRows.jspf" %>
<p>Selected members: new grade <select name="mmbrGrd"><c:forEach items="${changeGrdList}" var="g"><option><c:out value="${g.code}"/></option></c:forEach></select>
<input type="submit" value="Change grade"></p>
</form>
</body></html>
