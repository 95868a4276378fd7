<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.getDecoPrefs [a] decoType, decoPrefs (template prefs + CFxxxx_template);
     getSkinDecoPrefs / getSkinColorDecoPrefs [a] decoPrefs. Applying them = setGgumDecoPrefs for the cafe in param cafeUrl. --%>
<%@ include file="head.jspf" %>
<h2>Preferences ${fn:escapeXml(decoType)}</h2>
<c:set var="prefList" value="${decoPrefs}"/>
<c:set var="prefCafeUrl" value="${param.cafeUrl}"/>
<c:set var="prefCmd" value="${fn:startsWith(decoType, 'CF01') ? 'title' : 'skin'}"/>
<%@ include file="prefsForm.jspf" %>
<c:if test="${not empty param.cafeUrl}"><p><a href="${ed}?action=title&amp;cafeUrl=${fn:escapeXml(param.cafeUrl)}">Title editor</a>
 | <a href="${ed}?action=uiGGum&amp;cmd=panel&amp;cafeUrl=${fn:escapeXml(param.cafeUrl)}">Layout editor</a></p></c:if>
</body></html>
