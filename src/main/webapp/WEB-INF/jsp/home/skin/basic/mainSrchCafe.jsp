<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiFavorCafeList cmd=srch {homeForm (srchType nm|tag|url|bltn, srchKey, srchSort hit|mile|mmbr|reg, pageNo, totalSize, totalPage), mmbrVO, rsltList (CommunityVO, view=list)} --%>
<c:set var="title" value="search"/>
<%@ include file="header.jspf" %>
<h2>Search cafes</h2>
<form method="get" action="${home}">
<input type="hidden" name="action" value="uiFavorCafeList"><input type="hidden" name="cmd" value="srch"><input type="hidden" name="view" value="list">
<select name="srchType">
<c:forTokens var="t" items="nm:name,tag:tag,url:address,bltn:posts" delims=","><c:set var="v" value="${fn:substringBefore(t, ':')}"/><option value="${v}" ${homeForm.srchType == v ? 'selected' : ''}>${fn:substringAfter(t, ':')}</option></c:forTokens>
</select>
<input type="text" name="srchKey" value="${fn:escapeXml(homeForm.srchKey)}">
order <select name="srchSort">
<c:forTokens var="t" items="hit:visits,mile:mileage,mmbr:members,reg:newest" delims=","><c:set var="v" value="${fn:substringBefore(t, ':')}"/><option value="${v}" ${homeForm.srchSort == v ? 'selected' : ''}>${fn:substringAfter(t, ':')}</option></c:forTokens>
</select>
<button name="pageNo" value="1">Search</button>
<c:if test="${homeForm.view == 'list'}">
<p>${homeForm.totalSize} found, page ${homeForm.pageNo} of ${homeForm.totalPage}
<c:if test="${homeForm.pageNo > 1}"><button name="pageNo" value="${homeForm.pageNo - 1}">previous</button></c:if>
<c:if test="${homeForm.pageNo < homeForm.totalPage}"><button name="pageNo" value="${homeForm.pageNo + 1}">next</button></c:if></p>
</c:if>
</form>
<c:if test="${homeForm.view == 'list'}">
<c:set var="cafes" value="${rsltList}"/>
<%@ include file="cafeRows.jspf" %>
</c:if>
</body></html>
