<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiMainHotCate {homeForm (view init|cafe, cateId), cateList (CatebaseVO, view init), cafeList (CommunityVO)} --%>
<c:set var="title" value="hot categories"/>
<%@ include file="header.jspf" %>
<h2>Hot categories</h2>
<c:if test="${not empty cateList}">
<p><c:forEach var="ct" items="${cateList}"><a href="${home}?action=uiMainHotCate&amp;view=cafe&amp;cateId=${fn:escapeXml(ct.cateId)}"><c:out value="${ct.cateNm}"/></a> </c:forEach></p>
</c:if>
<h3>Cafes in category <c:out value="${homeForm.cateId}"/></h3>
<c:set var="cafes" value="${cafeList}"/>
<%@ include file="cafeRows.jspf" %>
<c:if test="${homeForm.view == 'cafe'}"><p><a href="${home}?action=uiMainHotCate">All hot categories</a></p></c:if>
</body></html>
