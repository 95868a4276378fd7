<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.iconPicker {form (IconPickerForm: cafeUrl, ew, eh, lc, pc, pn, pattern), iconTplImgList (CF0402), page} --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<c:set var="cu" value="${fn:escapeXml(form.cafeUrl)}"/>
<h2>Menu icon sets</h2>
<table border="1"><tr><th>Set</th><th>Image</th></tr>
<c:forEach var="d" items="${iconTplImgList}"><tr><td><a href="${ed}?action=getDecoPrefs&amp;di=${d.decoId}&amp;dt=CF0402&amp;cafeUrl=${cu}">${d.decoId}</a></td><td><c:out value="${d.value}"/></td></tr></c:forEach>
</table>
<c:set var="pageUrl" value="${ed}?action=iconPicker&amp;cafeUrl=${cu}&amp;ew=${fn:escapeXml(form.ew)}&amp;eh=${fn:escapeXml(form.eh)}&amp;pattern=${fn:escapeXml(form.pattern)}&amp;lc=${form.lc}&amp;pc=${form.pc}&amp;pn="/>
<%@ include file="/WEB-INF/jsp/editor/paging.jspf" %>
</body></html>
