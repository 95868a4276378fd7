<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.title {eachForm, cmntVO, mmbrVO, menuList (title menus, CmntMenuVO), menuUse}; [a] decoPrefs, bgDecoPrefs (not shown) --%>
<%@ include file="head.jspf" %>
<div>
<h1><a href="${cafe}"><c:out value="${cmntVO.cmntNm}"/></a></h1>
<c:if test="${not empty cmntVO.cmntImg}"><p><img src="${fn:escapeXml(cmntVO.imgCmntImgUrl)}" alt="logo" height="64"></p></c:if>
<p><c:out value="${cmntVO.cmntIntro}"/> (${cafe})</p>
<p><a href="${cafe}">Home</a>
<c:forEach var="m" items="${menuList}"> | <a href="${cafe}?cmd=selectMenu&amp;menuId=${m.menuId}"><c:out value="${m.menuNm}"/></a></c:forEach>
 | <a href="${cafe}?cmd=showProfile&amp;view=base">About</a> | <a href="${cafe}?cmd=showProfile&amp;view=rule">Rules</a>
<c:choose>
<c:when test="${mmbrVO.isPermitMmbr}"> | <a href="${cafe}?cmd=showUpdMyInfo">My info</a>
 | <a href="${ctx}/cafe/each.cafe?action=mmbrList&amp;cmd=all&amp;cmntId=${fn:escapeXml(cmntVO.cmntId)}">Members</a></c:when>
<c:otherwise> | <a href="${cafe}?cmd=regCmntMmbr">Join</a></c:otherwise>
</c:choose>
<c:if test="${mmbrVO.isSysop or mmbrVO.isStaff or mmbrVO.isAdmin}">
 | Operator: <a href="${home}?action=goJigi&amp;cmntUrl=${fn:escapeXml(cafeUrl)}">console</a>
 <a href="${ctx}/cafe/editor.cafe?action=title&amp;cafeUrl=${fn:escapeXml(cafeUrl)}">title editor</a>
 <a href="${ctx}/cafe/editor.cafe?action=uiGGum&amp;cmd=panel&amp;cafeUrl=${fn:escapeXml(cafeUrl)}">decorate</a>
 <a href="${ctx}/cafe/each.cafe?action=getDecoPref&amp;decoType=CF&amp;cafeUrl=${fn:escapeXml(cafeUrl)}">decoration data</a>
</c:if></p>
<c:if test="${mmbrVO.isSysop or mmbrVO.isAdmin}">
<form method="post" action="${home}" onsubmit="return confirm('Delete this cafe?')"><input type="hidden" name="action" value="setDeleteCafe"><input type="hidden" name="cmntUrl" value="${fn:escapeXml(cafeUrl)}"><input type="submit" value="Delete this cafe"></form>
</c:if>
</div>
