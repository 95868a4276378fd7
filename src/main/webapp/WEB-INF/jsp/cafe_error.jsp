<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CafeBaseController.processExAndErrorViewReturn {baseForm: status, reason, reasonCd}; [a] cmntCloseVO (HomeController.uiInit, closed cafe).
     Also shown inside the cafe layout when a frame fails: then no html/body of its own. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="included" value="${not empty requestScope['javax.servlet.include.request_uri']}"/>
<c:if test="${!included}"><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe - error</title></head><body></c:if>
<div>
<h2>Error</h2>
<table border="1" cellpadding="3">
<tr><th>Status</th><td><c:out value="${baseForm.status}"/></td></tr>
<tr><th>Reason</th><td><c:out value="${baseForm.reason}"/></td></tr>
<tr><th>Code</th><td><c:out value="${baseForm.reasonCd}"/></td></tr>
</table>
<c:if test="${not empty cmntCloseVO}">
<h3>Closed cafe</h3>
<table border="1" cellpadding="3">
<tr><th>State</th><td><c:out value="${cmntCloseVO.closeStateNm}"/></td></tr>
<tr><th>Closed by force</th><td><c:out value="${cmntCloseVO.forceYnNm}"/></td></tr>
<tr><th>Reason</th><td><c:out value="${cmntCloseVO.closeReasonNm}"/></td></tr>
<tr><th>Remark</th><td><c:out value="${cmntCloseVO.closeRemark}"/></td></tr>
<tr><th>Date</th><td>${cmntCloseVO.regDatimPF}</td></tr>
</table>
</c:if>
<p><a href="${ctx}/cafe">Cafe home</a></p>
</div>
<c:if test="${!included}"></body></html></c:if>
