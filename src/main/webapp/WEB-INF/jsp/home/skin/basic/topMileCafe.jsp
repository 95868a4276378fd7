<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiTopCafeList cmd=mile {cafeList: Maps cmntUrl, cmntNm, mileTot} --%>
<c:set var="title" value="top cafes by mileage"/>
<%@ include file="header.jspf" %>
<h2>Top cafes by mileage</h2>
<c:choose><c:when test="${empty cafeList}"><p>No cafes.</p></c:when><c:otherwise>
<table border="1" cellpadding="3">
<tr><th>#</th><th>Cafe</th><th>Mileage</th></tr>
<c:forEach var="m" items="${cafeList}" varStatus="s">
<tr><td>${s.count}</td><td><a href="${home}/${fn:escapeXml(m.cmntUrl)}"><c:out value="${m.cmntNm}"/></a></td><td><c:out value="${m.mileTot}"/></td></tr>
</c:forEach>
</table>
</c:otherwise></c:choose>
</body></html>
