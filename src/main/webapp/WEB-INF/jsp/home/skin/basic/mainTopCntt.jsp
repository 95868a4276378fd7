<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiMainTopCntt {cateList (CatebaseVO, if cafe.top.cntt.category), cmntList (CommunityVO, if cafe.top.cntt.cafeList), cafeTotal} --%>
<c:set var="title" value="overview"/>
<%@ include file="header.jspf" %>
<h2>Cafes: ${cafeTotal}</h2>
<c:if test="${not empty cateList}">
<h3>Categories</h3>
<ul><c:forEach var="ct" items="${cateList}">
<li><a href="${home}?action=uiCateTopCntt&amp;pageNo=1&amp;cateId=${fn:escapeXml(ct.cateId)}"><c:out value="${ct.cateNm}"/></a> (${ct.itemCnt})</li>
</c:forEach></ul>
</c:if>
<c:if test="${not empty cmntList}">
<h3>Cafes</h3>
<c:set var="cafes" value="${cmntList}"/>
<%@ include file="cafeRows.jspf" %>
</c:if>
</body></html>
