<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiFavorCafeList cmd=rcnt {homeForm, mmbrVO, rcntList (CommunityVO with accessDatim)} --%>
<c:set var="title" value="recently visited cafes"/>
<%@ include file="header.jspf" %>
<h2>Recently visited cafes</h2>
<c:choose><c:when test="${empty rcntList}"><p>No cafes.</p></c:when><c:otherwise>
<table border="1" cellpadding="3">
<tr><th>Cafe</th><th>Last visit</th><th></th></tr>
<c:forEach var="cf" items="${rcntList}">
<tr><td><a href="${home}/${fn:escapeXml(cf.cmntUrl)}"><c:out value="${cf.cmntNm}"/></a></td><td>${cf.accessDatimTPF}</td>
<td><form method="post" action="${home}"><input type="hidden" name="action" value="toggleFavorCafe"><input type="hidden" name="cmntId" value="${fn:escapeXml(cf.cmntId)}"><input type="submit" value="Add to / remove from favourites"></form></td></tr>
</c:forEach>
</table>
</c:otherwise></c:choose>
</body></html>
