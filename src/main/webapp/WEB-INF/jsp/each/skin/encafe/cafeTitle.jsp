<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.title {eachForm, cmntVO, mmbrVO, menuList (title menus, CmntMenuVO), menuUse}; [a] decoPrefs (CF0101-0107), bgDecoPrefs (CF0802),
     read here as deco["<decoType>_<name>"]: CF0102 title background, CF0103 cafe name, CF0104 address, CF0105 title menu, CF0106 search and
     CF0107 counter shown unless display N, CF0802 the cafe's background. An own image the editor promoted (each/<cafe id>/TITLE_BG_IMG,
     SKIN_CAFE_BG_IMG) lies over the template image (tplImg); a missing one leaves the template seen. --%>
<%@ include file="head.jspf" %>
<jsp:useBean id="deco" class="java.util.HashMap"/>
<c:forEach var="d" items="${decoPrefs}"><c:set target="${deco}" property="${d.decoType}_${d.name}" value="${d.value}"/></c:forEach>
<c:forEach var="d" items="${bgDecoPrefs}"><c:set target="${deco}" property="${d.decoType}_${d.name}" value="${d.value}"/></c:forEach>
<c:set var="own" value="${ctx}/cola/cafe/each/${fn:escapeXml(cmntVO.cmntId)}"/>
<c:set var="titleImg" value="url('${own}/TITLE_BG_IMG')"/>
<c:if test="${not empty deco.CF0102_tplImg}"><c:set var="titleImg" value="${titleImg}, url('${ctx}/cola/cafe/resource/images/title/background/tplImg/${fn:escapeXml(deco.CF0102_tplImg)}')"/></c:if>
<c:set var="cafeImg" value="url('${own}/SKIN_CAFE_BG_IMG')"/>
<c:if test="${not empty deco.CF0802_tplImg}"><c:set var="cafeImg" value="${cafeImg}, url('${ctx}/${fn:escapeXml(deco.CF0802_tplImg)}')"/></c:if>
<style>
body { background-color: ${fn:escapeXml(deco.CF0802_bgColor)}; background-image: ${cafeImg}; }
.cafeTitleMenu, .cafeTitleMenu a { color: ${fn:escapeXml(deco.CF0105_color)}; }
</style>
<div style="background-color: ${fn:escapeXml(deco.CF0102_bgColor)}; background-image: ${titleImg};">
<h1 style="font-size: ${fn:escapeXml(deco.CF0103_fontSize)};"><a href="${cafe}" style="color: ${fn:escapeXml(deco.CF0103_color)};"><c:out value="${cmntVO.cmntNm}"/></a></h1>
<c:if test="${not empty cmntVO.cmntImg}"><p><img src="${fn:escapeXml(cmntVO.imgCmntImgUrl)}" alt="logo" height="64"></p></c:if>
<p><c:out value="${cmntVO.cmntIntro}"/> (<span style="color: ${fn:escapeXml(deco.CF0104_color)}; font-size: ${fn:escapeXml(deco.CF0104_fontSize)};">${cafe}</span>)</p>
<c:if test="${deco.CF0106_display != 'N'}"><form method="get" action="${cafe}"><input type="hidden" name="cmd" value="searchCafe"><input type="hidden" name="srchType" value="subj">
<input type="text" name="srchKey" size="12"> <input type="submit" value="Search"></form></c:if>
<c:if test="${deco.CF0107_display != 'N'}"><p>Visits today / total: ${cmntVO.hitTodayCF} / ${cmntVO.hitTotCF}</p></c:if>
<p class="cafeTitleMenu"><a href="${cafe}">Home</a>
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
