<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.cntt cmd=showUpdMyInfo {eachForm, menuUse, mmbrVO, openList (CO 933: the names of the ten openYns fields)}.
     Forms (EachForm): setMyInfo (cafeUrl, userNick, openId..openLoc = the ten openYns flags), dupCheckUserNick, setResignCafe, setCancelCafeJoin. --%>
<%@ include file="head.jspf" %>
<div>
<h3>My info in this cafe</h3>
<c:choose>
<c:when test="${!mmbrVO.isMmbr}"><p>You are not a member of this cafe. <a href="${cafe}?cmd=regCmntMmbr">Join</a></p></c:when>
<c:otherwise>
<p><c:out value="${mmbrVO.userId}"/>, grade <c:out value="${mmbrVO.mmbrGrdNm}"/>, <c:out value="${mmbrVO.stateFlagNm}"/>, joined ${mmbrVO.regDatimPF}</p>
<form method="post" action="${ctx}/cafe/each.cafe" accept-charset="UTF-8">
<input type="hidden" name="action" value="setMyInfo"><input type="hidden" name="cafeUrl" value="${fn:escapeXml(cafeUrl)}">
Nickname <input type="text" name="userNick" value="${fn:escapeXml(mmbrVO.userNick)}">
<p>Show to other members:
<c:forTokens var="f" items="openId:id,openNm:name,openSex:sex,openBlood:blood type,openBirth:birthday,openTel:phone,openEmail:e-mail,openAddr:address,openSchool:school,openLoc:location" delims="," varStatus="s">
<label><input type="checkbox" name="${fn:substringBefore(f, ':')}" value="Y" ${fn:substring(mmbrVO.openYns, s.index, s.index + 1) == 'Y' ? 'checked' : ''}>
<c:out value="${not empty openList[s.index] ? openList[s.index].codeName : fn:substringAfter(f, ':')}"/></label>
</c:forTokens></p>
<input type="submit" value="Save">
</form>
<form method="get" action="${ctx}/cafe/each.cafe">
<input type="hidden" name="action" value="dupCheckUserNick"><input type="hidden" name="cafeUrl" value="${fn:escapeXml(cafeUrl)}"><input type="hidden" name="userId" value="${fn:escapeXml(mmbrVO.userId)}">
Is the nickname free? <input type="text" name="userNick"> <input type="submit" value="Check">
</form>
<form method="post" action="${ctx}/cafe/each.cafe">
<input type="hidden" name="cafeUrl" value="${fn:escapeXml(cafeUrl)}">
<c:choose>
<c:when test="${mmbrVO.isPermitMmbr}"><input type="hidden" name="action" value="setResignCafe"><input type="submit" value="Leave this cafe"></c:when>
<c:otherwise><input type="hidden" name="action" value="setCancelCafeJoin"><input type="submit" value="Withdraw my application"></c:otherwise>
</c:choose>
</form>
</c:otherwise>
</c:choose>
</div>
