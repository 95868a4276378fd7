<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.uiGGum cmd=panel {edForm, cmntVO, menuUse, menuList ("M"), layoutDecos (CF1101 layout + CF1102 board groups)} --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<%@ include file="nav.jspf" %>
<h2>Menus</h2>
<table border="1"><tr><th>Id</th><th>Name</th><th>Kind</th><th>Type</th><th>Board</th></tr>
<c:forEach var="m" items="${menuList}"><tr><td>${m.menuId}</td><td><c:out value="${m.menuNm}"/></td><td>${fn:escapeXml(m.menuKind)}</td><td>${fn:escapeXml(m.cnttType)}</td><td>${fn:escapeXml(m.boardId)}</td></tr></c:forEach>
</table>
<h2>Layout and board groups</h2>
<p>CF1101_frameType picks the page frame; menuAreaOrder/bugaAreaOrder order the side areas; CF1102 values list board groups.</p>
<c:set var="prefList" value="${layoutDecos}"/><c:set var="prefCafeUrl" value="${edForm.cafeUrl}"/><c:set var="prefCmd" value="layout"/>
<%@ include file="/WEB-INF/jsp/editor/prefsForm.jspf" %>
</body></html>
