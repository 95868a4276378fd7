<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.uploadUserImage cmd=title {fuForm (status, reason, reasonCd, fileMask), cmntVO (null when not signed in)} --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<p>Title background upload: <c:out value="${fuForm.status}"/>
<c:if test="${fuForm.status != 'success'}"> - <c:out value="${fuForm.reason}"/> (<c:out value="${fuForm.reasonCd}"/>)</c:if></p>
<c:if test="${not empty cmntVO}"><p><a href="${ed}?action=title&amp;cafeUrl=${fn:escapeXml(cmntVO.cmntUrl)}">Back to the title editor</a> (save the settings to use the image)</p></c:if>
</body></html>
