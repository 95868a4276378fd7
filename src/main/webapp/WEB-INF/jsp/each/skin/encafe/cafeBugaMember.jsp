<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.bugaMember {eachForm, cmntVO, mmbrVO, menuUse}: the visitor's own membership --%>
<%@ include file="head.jspf" %>
<div>
<h3>Me</h3>
<c:choose>
<c:when test="${!mmbrVO.isLogin}"><p><a href="${signIn}">Sign in</a></p></c:when>
<c:otherwise>
<p><c:out value="${mmbrVO.loginId}"/> - <a href="${signOut}">sign out</a></p>
<c:choose>
<c:when test="${mmbrVO.isMmbr}">
<p>Nickname: <c:out value="${mmbrVO.userNick}"/><br>Grade: <c:out value="${mmbrVO.mmbrGrdNm}"/><br>State: <c:out value="${mmbrVO.stateFlagNm}"/><br>
Visits: ${mmbrVO.visitCntCF}, posts: ${mmbrVO.bltnCntCF}, comments: ${mmbrVO.memoCntCF}<br>Joined: ${mmbrVO.regDatimPF}</p>
<p><a href="${cafe}?cmd=showUpdMyInfo">My info</a></p>
<c:if test="${!mmbrVO.isPermitMmbr}"><p><a href="${cafe}?cmd=regCmntMmbr">Join</a></p></c:if>
</c:when>
<c:otherwise><p><a href="${cafe}?cmd=regCmntMmbr">Join this cafe</a></p></c:otherwise>
</c:choose>
</c:otherwise>
</c:choose>
<p><a href="${home}">Cafe home</a></p>
</div>
