<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- CafeBaseController.processExAndErrorViewReturn on MustLoginException (no model).
     Sends the browser to the sign-in page with destination = the requested URL (inside the web app);
     inside the cafe layout (an include) it can only show a link. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="uri" value="${requestScope['javax.servlet.forward.request_uri']}"/>
<c:set var="qs" value="${requestScope['javax.servlet.forward.query_string']}"/>
<c:if test="${empty uri}"><c:set var="uri" value="${pageContext.request.requestURI}"/><c:set var="qs" value="${pageContext.request.queryString}"/></c:if>
<c:set var="dest" value="${fn:substring(uri, fn:length(ctx), -1)}${empty qs ? '' : '?'}${qs}"/>
<c:url var="loginUrl" value="/enview/user/login.face"><c:param name="destination" value="${dest}"/></c:url>
<c:choose>
<c:when test="${not empty requestScope['javax.servlet.include.request_uri']}">
<p>Please <a href="${fn:escapeXml(loginUrl)}">sign in</a>.</p>
</c:when>
<c:otherwise><c:redirect url="/enview/user/login.face"><c:param name="destination" value="${dest}"/></c:redirect></c:otherwise>
</c:choose>
