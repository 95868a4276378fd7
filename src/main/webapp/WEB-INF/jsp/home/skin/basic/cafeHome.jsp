<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiInit on /cafe {myAllList (CommunityVO), logoutUrl, mmbrVO, homeForm (cmd all|maker|reg)} --%>
<c:set var="title" value="home"/>
<%@ include file="header.jspf" %>
<c:choose>
<c:when test="${mmbrVO.isLogin}">
<p>Signed in as <c:out value="${mmbrVO.loginId}"/> - <a href="${ctx}${fn:escapeXml(logoutUrl)}">sign out</a>
<c:if test="${mmbrVO.isAdmin}"> | <a href="${ctx}/cafe/ad.cafe">Site administration</a></c:if></p>
</c:when>
<c:otherwise><p><a href="${ctx}/enview/user/login.face?destination=/cafe">Sign in</a> to see your cafes.</p></c:otherwise>
</c:choose>
<form method="get" action="${home}">
<input type="hidden" name="action" value="uiFavorCafeList"><input type="hidden" name="cmd" value="srch"><input type="hidden" name="view" value="list">
<select name="srchType"><option value="nm">name</option><option value="tag">tag</option><option value="url">address</option><option value="bltn">posts</option></select>
<input type="text" name="srchKey"> <input type="submit" value="Search cafes">
</form>
<h2>My cafes (${homeForm.cmd})</h2>
<p><a href="${home}?cmd=all">all</a> | <a href="${home}?cmd=maker">made by me</a> | <a href="${home}?cmd=reg">joined</a></p>
<c:set var="cafes" value="${myAllList}"/>
<%@ include file="cafeRows.jspf" %>
<c:if test="${not empty myAllList}">
<h3>Cafes I made</h3>
<table border="1" cellpadding="3">
<c:forEach var="cf" items="${myAllList}"><c:if test="${cf.makerId == mmbrVO.loginId}">
<tr><td><c:out value="${cf.cmntNm}"/></td>
<td><a href="${home}?action=goJigi&amp;cmntUrl=${fn:escapeXml(cf.cmntUrl)}">operate</a></td>
<td><form method="post" action="${home}"><input type="hidden" name="action" value="setDeleteCafe"><input type="hidden" name="cmntUrl" value="${fn:escapeXml(cf.cmntUrl)}"><input type="submit" value="Delete cafe"></form></td></tr>
</c:if></c:forEach>
</table>
</c:if>
</body></html>
