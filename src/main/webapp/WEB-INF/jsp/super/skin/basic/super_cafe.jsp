<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SuperController.uiInit: {suForm, pageSizeList (CO 931), langList (PT 105)} --%>
<%@ include file="header.jspf" %>
<h1>Cafe administration</h1>
<h2>Find cafes</h2>
<form method="get" action="${ad}">
<input type="hidden" name="action" value="uiCafeList"><input type="hidden" name="cmd" value="srch">
<select name="srchType"><option value="NM">name</option><option value="URL">URL</option><option value="TAG">tag</option><option value="CATE">category name</option></select>
<input name="srchKey" required>
rows <select name="pageSize"><c:forEach var="c" items="${pageSizeList}"><option value="${c.code}">${fn:escapeXml(c.codeName)}</option></c:forEach></select>
<input type="submit" value="Search">
</form>
<h2>Cafes of a category</h2>
<form method="get" action="${ad}">
<input type="hidden" name="action" value="uiCafeList"><input type="hidden" name="cmd" value="cate">
category id <input type="number" name="cateId" required>
<input type="submit" value="List">
</form>
<p>Languages: <c:forEach var="l" items="${langList}">${fn:escapeXml(l.code)} (${fn:escapeXml(l.codeName)}) </c:forEach></p>
</body></html>
