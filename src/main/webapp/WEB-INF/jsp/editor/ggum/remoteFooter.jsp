<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.uiGGum cmd=foot {edForm, cmntVO, menuUse}; ggumSubMenu=menu adds {iconTplImgList (CF0402, first page), page} --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<%@ include file="nav.jspf" %>
<c:if test="${edForm.ggumSubMenu == 'menu'}">
<h2>Menu icon sets</h2>
<table border="1"><tr><th>Set</th><th>Image</th></tr>
<c:forEach var="d" items="${iconTplImgList}"><tr><td><a href="${ed}?action=getDecoPrefs&amp;di=${d.decoId}&amp;dt=CF0402&amp;cafeUrl=${cu}">${d.decoId}</a></td><td><c:out value="${d.value}"/></td></tr></c:forEach>
</table>
<p>${requestScope.page.totalCount} sets. <a href="${ed}?action=iconPicker&amp;cafeUrl=${cu}&amp;lc=5&amp;pc=4&amp;pn=1">All icon sets</a></p>
</c:if>
</body></html>
