<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.uploadUserImage (cmd other than title) {fuForm, cmntVO}; deleteUserImage (empty model) --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<c:choose>
<c:when test="${empty fuForm}"><p>Upload discarded.</p></c:when>
<c:otherwise><p>Background upload: <c:out value="${fuForm.status}"/>
<c:if test="${fuForm.status != 'success'}"> - <c:out value="${fuForm.reason}"/> (<c:out value="${fuForm.reasonCd}"/>)</c:if></p></c:otherwise>
</c:choose>
<c:set var="cu" value="${fn:escapeXml(not empty cmntVO ? cmntVO.cmntUrl : param.cmntUrl)}"/>
<c:if test="${not empty cu}"><p><a href="${ed}?action=uiGGum&amp;cmd=pane&amp;ggumSubMenu=cafeBg&amp;ggum3rdMenu=image&amp;pageNum=1&amp;cafeUrl=${cu}">Back to the cafe background</a>
 | <a href="${ed}?action=title&amp;cafeUrl=${cu}">Title editor</a></p></c:if>
</body></html>
