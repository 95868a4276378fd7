<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.cntt cmd=showProfile {eachForm (view base|rule|hist|rank|staff; cateId1/2/3), menuUse, opForm (todayVisitCnt, todayRegCnt, todayBltnCnt)}
     view=base: {cmntVO, cafeFullUrl, cmntCateList1/2/3 (CatebaseVO), tagList (CmntTagVO)}; view=rule: {langVO (CmntLangVO)} --%>
<%@ include file="head.jspf" %>
<div>
<p><a href="${cafe}?cmd=showProfile&amp;view=base">About</a> | <a href="${cafe}?cmd=showProfile&amp;view=rule">Rules</a></p>
<c:choose>
<c:when test="${eachForm.view == 'base'}">
<h3>About <c:out value="${cmntVO.cmntNm}"/></h3>
<table border="1" cellpadding="3">
<tr><th>Address</th><td><a href="${fn:escapeXml(cafeFullUrl)}">${fn:escapeXml(cafeFullUrl)}</a></td></tr>
<tr><th>Introduction</th><td><c:out value="${cmntVO.cmntIntro}"/></td></tr>
<tr><th>Owner</th><td><c:out value="${cmntVO.makerIdNick}"/> (<c:out value="${cmntVO.makerIdName}"/>)</td></tr>
<tr><th>Opened</th><td>${cmntVO.regDatimSPF}</td></tr>
<tr><th>Category</th><td><c:forEach var="ct" items="${cmntCateList1}"><c:if test="${ct.cateId == eachForm.cateId1}"><c:out value="${ct.cateNm}"/></c:if></c:forEach>
<c:forEach var="ct" items="${cmntCateList2}"><c:if test="${ct.cateId == eachForm.cateId2}"> / <c:out value="${ct.cateNm}"/></c:if></c:forEach>
<c:forEach var="ct" items="${cmntCateList3}"><c:if test="${ct.cateId == eachForm.cateId3}"> / <c:out value="${ct.cateNm}"/></c:if></c:forEach></td></tr>
<tr><th>Tags</th><td><c:forEach var="tg" items="${tagList}" varStatus="s"><c:out value="${tg.tag}"/>${s.last ? '' : ', '}</c:forEach></td></tr>
<tr><th>Open / joining</th><td><c:out value="${cmntVO.openYnNm}"/> / <c:out value="${cmntVO.regTypeNm}"/></td></tr>
<tr><th>Members</th><td>${cmntVO.mmbrTotCF}</td></tr>
</table>
</c:when>
<c:when test="${eachForm.view == 'rule'}">
<h3>Rules</h3>
<div style="white-space:pre-wrap"><c:out value="${langVO.cmntRule}"/></div>
</c:when>
</c:choose>
<h3>Today</h3>
<p>Visiting members: ${opForm.todayVisitCntCF}, new members: ${opForm.todayRegCntCF}, posts: ${opForm.todayBltnCntCF}</p>
</div>
