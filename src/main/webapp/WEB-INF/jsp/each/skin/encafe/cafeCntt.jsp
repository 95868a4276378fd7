<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.cntt {eachForm, menuUse, cmntVO, mmbrVO} plus by cmd: selectMenu {menuVO}; searchCafe {srchType, srchKey};
     regCmntMmbr for a member or a private cafe (nothing more); no cmd: boardId given {boardId, bltnNo}, else {frameType, menuVO | brdGrpList
     (List of List of Map grpType, id, type, grpTypeAll, grpIdAll, typeAll)}; [a] decoPrefs (CF0501/0601/0802, not shown).
     Boards themselves are served by the board module, not by these views. --%>
<%@ include file="head.jspf" %>
<div>
<c:choose>
<c:when test="${eachForm.cmd == 'searchCafe'}">
<h3>Search: <c:out value="${srchKey}"/></h3>
<p>Searching <c:out value="${srchType}"/> for "<c:out value="${srchKey}"/>" in the boards of this cafe.</p>
</c:when>
<c:when test="${eachForm.cmd == 'regCmntMmbr'}">
<p>${mmbrVO.isPermitMmbr ? 'You are already a member of this cafe.' : 'This cafe takes members by invitation only.'}</p>
</c:when>
<c:when test="${not empty boardId}">
<h3>Board <c:out value="${boardId}"/></h3>
<c:if test="${not empty bltnNo}"><p>Post no. <c:out value="${bltnNo}"/></p></c:if>
</c:when>
<c:when test="${not empty menuVO}">
<h3><c:out value="${menuVO.menuNm}"/></h3>
<p><c:out value="${menuVO.menuDesc}"/></p>
<c:set var="t" value="${fn:substring(menuVO.cnttType, 0, 1)}"/>
<c:choose>
<c:when test="${(t == '2' or t == '8') and not empty menuVO.cnttUrl}"><p>Link: <a href="${fn:escapeXml(menuVO.cnttUrl)}"><c:out value="${menuVO.cnttUrl}"/></a></p></c:when>
<c:when test="${not empty menuVO.boardId}"><p>Board <c:out value="${menuVO.boardId}"/> (type ${menuVO.cnttType}, ${menuVO.newBltnCnt} new posts)</p></c:when>
</c:choose>
</c:when>
<c:when test="${not empty brdGrpList}">
<h3>Boards</h3>
<table border="1" cellpadding="3">
<c:forEach var="grp" items="${brdGrpList}"><tr><c:forEach var="b" items="${grp}"><td>Board <c:out value="${b.id}"/> (<c:out value="${b.grpType}"/>, <c:out value="${b.type}"/>)</td></c:forEach></tr></c:forEach>
</table>
</c:when>
<c:otherwise><p>Welcome to <c:out value="${cmntVO.cmntNm}"/>.</p></c:otherwise>
</c:choose>
</div>
