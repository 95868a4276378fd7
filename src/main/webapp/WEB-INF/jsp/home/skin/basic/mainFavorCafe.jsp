<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiFavorCafeList cmd=favor {homeForm, mmbrVO, favorList (CommunityVO), mmbrList (my CmntMmbrVO in each, same order)}.
     Forms: toggleFavorCafe (cmntId), setFavorCafe (cmntId = the favourites in order, comma separated). --%>
<c:set var="title" value="favourite cafes"/>
<%@ include file="header.jspf" %>
<h2>Favourite cafes</h2>
<c:choose><c:when test="${empty favorList}"><p>No favourite cafes.</p></c:when><c:otherwise>
<table border="1" cellpadding="3">
<tr><th>Cafe</th><th>My nickname</th><th>My grade</th><th>Members</th><th></th></tr>
<c:forEach var="cf" items="${favorList}" varStatus="s"><c:set var="mm" value="${mmbrList[s.index]}"/>
<c:set var="ids" value="${ids}${s.first ? '' : ','}${cf.cmntId}"/>
<tr><td><a href="${home}/${fn:escapeXml(cf.cmntUrl)}"><c:out value="${cf.cmntNm}"/></a></td>
<td><c:out value="${mm.userNick}"/></td><td><c:out value="${mm.mmbrGrdNm}"/></td><td>${cf.mmbrTotCF}</td>
<td><form method="post" action="${home}"><input type="hidden" name="action" value="toggleFavorCafe"><input type="hidden" name="cmntId" value="${fn:escapeXml(cf.cmntId)}"><input type="submit" value="Remove"></form></td></tr>
</c:forEach>
</table>
<form method="post" action="${home}">
<input type="hidden" name="action" value="setFavorCafe">
Order (cafe ids, comma separated): <input type="text" name="cmntId" size="80" value="${fn:escapeXml(ids)}"> <input type="submit" value="Save order">
</form>
</c:otherwise></c:choose>
</body></html>
