<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiInit on /cafe/{url}: the cafe page, frame type ONE (the default of CF1101 frameType). Empty model;
     [a] cmntVO, mmbrVO, homeForm, skin, theme, frameType, destination ("/cafe/"+url), menuAreaList, bugaAreaList.
     The cafe's theme (cmntVO.theme, CF0801) is its stylesheet cola/cafe/theme/<theme>.css. Each frame is EachController's answer to /cafe/each.cafe?action=<frame>&cafeUrl=<url>, included here; this page's own
     parameters (cmd, menuId, boardId, bltnNo, view, srchType, srchKey) reach the frames too, which is how links open content in cntt. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><c:out value="${cmntVO.cmntNm}"/></title>
<link rel="stylesheet" href="${ctx}/cola/cafe/theme/${fn:escapeXml(cmntVO.theme)}.css"></head><body>
<p><a href="${ctx}/cafe">Cafe home</a> |
<c:choose>
<c:when test="${mmbrVO.isLogin}"><c:out value="${mmbrVO.loginId}"/> - <a href="${ctx}/enview/user/logout.face?destination=${fn:escapeXml(destination)}">sign out</a></c:when>
<c:otherwise><a href="${ctx}/enview/user/login.face?destination=${fn:escapeXml(destination)}">sign in</a></c:otherwise>
</c:choose></p>
<c:import url="/cafe/each.cafe"><c:param name="action" value="title"/><c:param name="cafeUrl" value="${cmntVO.cmntUrl}"/></c:import>
<table border="1" cellpadding="5" width="100%"><tr>
<td valign="top" width="20%">
<c:set var="area" value="${menuAreaList}"/><c:set var="areaDefault" value="info,menu,srch"/>
<%@ include file="frames.jspf" %>
</td>
<td valign="top">
<c:if test="${empty param.cmd and empty param.boardId}">
<c:import url="/cafe/each.cafe"><c:param name="action" value="gate"/><c:param name="view" value="eachHome"/><c:param name="cafeUrl" value="${cmntVO.cmntUrl}"/></c:import>
</c:if>
<c:import url="/cafe/each.cafe"><c:param name="action" value="cntt"/><c:param name="cafeUrl" value="${cmntVO.cmntUrl}"/></c:import>
</td>
<td valign="top" width="20%">
<c:set var="area" value="${bugaAreaList}"/><c:set var="areaDefault" value="bugaMember,bugaHot"/>
<%@ include file="frames.jspf" %>
</td>
</tr></table>
</body></html>
