<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiMainHotIssue {homeForm (view init|cafe, cmntTag), issueList (tags, view init), cafeList (CommunityVO)} --%>
<c:set var="title" value="hot tags"/>
<%@ include file="header.jspf" %>
<h2>Hot tags</h2>
<c:if test="${not empty issueList}">
<p><c:forEach var="t" items="${issueList}"><a href="${home}?action=uiMainHotIssue&amp;view=cafe&amp;cmntTag=${fn:escapeXml(t)}"><c:out value="${t}"/></a> </c:forEach></p>
</c:if>
<h3>Cafes tagged <c:out value="${homeForm.cmntTag}"/></h3>
<c:set var="cafes" value="${cafeList}"/>
<%@ include file="cafeRows.jspf" %>
<c:if test="${homeForm.view == 'cafe'}"><p><a href="${home}?action=uiMainHotIssue">All hot tags</a></p></c:if>
</body></html>
