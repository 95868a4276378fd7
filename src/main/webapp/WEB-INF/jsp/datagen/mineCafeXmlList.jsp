<?xml version="1.0" encoding="UTF-8"?>
<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%--
 HomeController.uiMineTopCntt / uiMineTopCnttForPaging with view=xml {mmbrVO, homeForm, myAllList | myAllWaitList | favorList}.
 Items are CmntMmbrVO (cafe in .cmntVO), CommunityVO (paging) or Map {cmntId, cmntNm, cmntUrl, makerId, alreadyFavor} (favorEdit). --%>
<mine initView="${fn:escapeXml(homeForm.initView)}" cmd="${fn:escapeXml(homeForm.cmd)}" pageNo="${homeForm.pageNo}" totalSize="${homeForm.totalSize}">
<c:forEach var="ln" items="myAllList,myAllWaitList,favorList"><c:if test="${not empty requestScope[ln]}">
<list name="${ln}">
<c:forEach var="m" items="${requestScope[ln]}"><c:set var="cls" value="${m['class'].simpleName}"/><c:set var="c" value="${cls == 'CmntMmbrVO' ? m.cmntVO : m}"/>
<cafe id="${fn:escapeXml(c.cmntId)}" url="${fn:escapeXml(c.cmntUrl)}" name="${fn:escapeXml(c.cmntNm)}" maker="${fn:escapeXml(c.makerId)}" favor="${cls == 'CmntMmbrVO' ? m.isFavor : (cls == 'CommunityVO' ? '' : m.alreadyFavor)}"/>
</c:forEach>
</list>
</c:if></c:forEach>
</mine>
