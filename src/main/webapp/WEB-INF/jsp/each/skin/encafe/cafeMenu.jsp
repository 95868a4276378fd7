<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.menu {eachForm, cmntVO, mmbrVO, menuList (CmntMenuVO, boards with newBltnCnt), menuUse}; [a] decoPrefs (CF0401/0402, not shown).
     funcYns flags: 1st initial menu, 2nd hidden, 3rd folded group. --%>
<%@ include file="head.jspf" %>
<div>
<h3>Menu</h3>
<ul>
<c:forEach var="m" items="${menuList}"><c:if test="${fn:substring(m.funcYns, 1, 2) != 'Y'}">
<li style="margin-left:${m.menuLevel}em"><c:choose>
<c:when test="${m.menuType == 'G'}"><b><c:out value="${m.menuNm}"/></b></c:when>
<c:otherwise><a href="${cafe}?cmd=selectMenu&amp;menuId=${m.menuId}"><c:out value="${m.menuNm}"/></a><c:if test="${m.newBltnCnt > 0}"> (${m.newBltnCnt} new)</c:if></c:otherwise>
</c:choose></li>
</c:if></c:forEach>
</ul>
</div>
