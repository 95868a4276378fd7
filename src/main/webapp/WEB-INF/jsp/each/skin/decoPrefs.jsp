<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.getDecoPref (cafeUrl, decoType) [a] decoPrefs: the cafe's settings of one decoration (null when the lookup failed) --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<h2>Settings ${fn:escapeXml(param.decoType)} of ${fn:escapeXml(param.cafeUrl)}</h2>
<c:set var="prefList" value="${decoPrefs}"/><c:set var="prefCafeUrl" value="${param.cafeUrl}"/>
<c:set var="prefCmd" value="${fn:startsWith(param.decoType, 'CF01') ? 'title' : 'skin'}"/>
<%@ include file="/WEB-INF/jsp/editor/prefsForm.jspf" %>
</body></html>
