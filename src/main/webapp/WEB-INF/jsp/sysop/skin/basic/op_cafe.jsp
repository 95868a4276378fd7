<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.goJigi: console home {cmntVO, mmbrVO, userName, userId, opForm (today's counts), tagList} --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - home</title></head><body>
<%@ include file="inc_menu.jspf" %>
<p>Operator: <c:out value="${userName}"/> (<c:out value="${userId}"/>), grade <c:out value="${mmbrVO.mmbrGrd}"/>, nickname <c:out value="${mmbrVO.userNick}"/></p>
<table border="1" cellpadding="3">
<tr><th>Cafe</th><td><c:out value="${cmntVO.cmntNm}"/> (<c:out value="${cmntVO.cmntUrl}"/>)</td></tr>
<tr><th>State</th><td><c:out value="${cmntVO.cmntStateNm}"/> / <c:out value="${cmntVO.openYnNm}"/> / <c:out value="${cmntVO.regTypeNm}"/></td></tr>
<tr><th>Category</th><td><c:out value="${cmntVO.cateIdNm}"/></td></tr>
<tr><th>Created</th><td>${cmntVO.regDatimPF}</td></tr>
<tr><th>Members</th><td>${cmntVO.mmbrTotCF}</td></tr>
<tr><th>Visits (total / today)</th><td>${cmntVO.hitTotCF} / ${cmntVO.hitTodayCF}</td></tr>
<tr><th>Today: visiting members</th><td>${opForm.todayVisitCntCF}</td></tr>
<tr><th>Today: joins</th><td>${opForm.todayRegCntCF}</td></tr>
<tr><th>Today: posts</th><td>${opForm.todayBltnCntCF}</td></tr>
<tr><th>Tags</th><td><c:forEach items="${tagList}" var="t" varStatus="st"><c:out value="${t.tag}"/>${st.last ? '' : ', '}</c:forEach></td></tr>
</table>
</body></html>
