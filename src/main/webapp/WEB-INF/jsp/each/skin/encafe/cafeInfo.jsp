<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.info {eachForm, cmntVO (fresh hitToday, hitTot, mmbrTot), mmbrVO, menuUse}; [a] decoPrefs (CF0301, not shown) --%>
<%@ include file="head.jspf" %>
<div>
<h3>Cafe</h3>
<table border="1" cellpadding="3">
<tr><th>Owner</th><td><c:out value="${cmntVO.makerIdNick}"/> (<c:out value="${cmntVO.makerIdName}"/>)</td></tr>
<tr><th>Opened</th><td>${cmntVO.regDatimSPF}</td></tr>
<tr><th>Category</th><td><c:out value="${cmntVO.cateIdNm}"/></td></tr>
<tr><th>Level</th><td><c:out value="${cmntVO.cmntLevelNm}"/></td></tr>
<tr><th>Open / joining</th><td><c:out value="${cmntVO.openYnNm}"/> / <c:out value="${cmntVO.regTypeNm}"/></td></tr>
<tr><th>Members</th><td>${cmntVO.mmbrTotCF}</td></tr>
<tr><th>Visits today / total</th><td>${cmntVO.hitTodayCF} / ${cmntVO.hitTotCF}</td></tr>
</table>
<p><a href="${cafe}?cmd=showProfile&amp;view=base">More about the cafe</a></p>
</div>
