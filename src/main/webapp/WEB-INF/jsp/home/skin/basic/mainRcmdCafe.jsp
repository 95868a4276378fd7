<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiFavorCafeList cmd=rcmd {homeForm, mmbrVO, cmntVO (first recommended cafe, may be null), rcmdList (the others, CommunityVO)} --%>
<c:set var="title" value="recommended cafes"/>
<%@ include file="header.jspf" %>
<h2>Recommended cafes</h2>
<c:if test="${not empty cmntVO}">
<h3><a href="${home}/${fn:escapeXml(cmntVO.cmntUrl)}"><c:out value="${cmntVO.cmntNm}"/></a></h3>
<p><c:out value="${cmntVO.cmntIntro}"/><br>
<c:out value="${cmntVO.cateIdNm}"/>, ${cmntVO.mmbrTotCF} members, ${cmntVO.hitTotCF} visits</p>
</c:if>
<c:set var="cafes" value="${rcmdList}"/>
<%@ include file="cafeRows.jspf" %>
</body></html>
