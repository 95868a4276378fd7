<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.uiGGum cmd=pane {edForm, cmntVO, menuUse} + by ggumSubMenu/ggum3rdMenu: info/image {infoDecoInfoList, decoPrefs, page};
     menu/image {menuDecoInfoList, decoPrefs, page}; srch {srchDecoInfoList, decoPrefs, page}; board/image {cnttDecoInfoList, decoPrefs, page};
     skin/list {skinDecoInfoList, page}; skin/detail {skinDecoInfo, decoPrefs}; cafeBg/image {skinBgDecoInfoList, decoPrefs, page} --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<%@ include file="nav.jspf" %>
<c:set var="sub" value="${edForm.ggumSubMenu}"/>
<c:choose>
<c:when test="${sub == 'info'}"><c:set var="tpl" value="${infoDecoInfoList}"/><c:set var="dt" value="CF0301"/></c:when>
<c:when test="${sub == 'menu'}"><c:set var="tpl" value="${menuDecoInfoList}"/><c:set var="dt" value="CF0401"/></c:when>
<c:when test="${sub == 'srch'}"><c:set var="tpl" value="${srchDecoInfoList}"/><c:set var="dt" value="CF0601"/></c:when>
<c:when test="${sub == 'board'}"><c:set var="tpl" value="${cnttDecoInfoList}"/><c:set var="dt" value="CF0501"/></c:when>
<c:when test="${sub == 'cafeBg'}"><c:set var="tpl" value="${skinBgDecoInfoList}"/><c:set var="dt" value="CF0802"/></c:when>
</c:choose>
<h2>${fn:escapeXml(sub)} ${fn:escapeXml(edForm.ggum3rdMenu)}</h2>
<c:if test="${not empty dt}">
<table border="1"><tr><th>Template</th><th>Image</th></tr>
<c:forEach var="d" items="${tpl}"><tr><td><a href="${ed}?action=getDecoPrefs&amp;di=${d.decoId}&amp;dt=${dt}&amp;cafeUrl=${cu}">${d.decoId}</a></td><td><c:out value="${d.value}"/></td></tr></c:forEach>
</table></c:if>
<c:if test="${sub == 'skin'}">
<table border="1"><c:forEach var="d" items="${skinDecoInfoList}"><tr><td><c:out value="${d.value}"/></td><td>
<form method="post" action="${ed}"><input type="hidden" name="action" value="setGgumDecoPrefs"><input type="hidden" name="cmd" value="skin"><input type="hidden" name="cafeUrl" value="${cu}">
<input type="hidden" name="CF0801_theme" value="${fn:escapeXml(d.value)}"><input type="submit" value="Use this skin"></form></td></tr></c:forEach></table>
<c:if test="${not empty skinDecoInfo}"><p>Skin template ${skinDecoInfo.decoId}: <c:out value="${skinDecoInfo.value}"/></p></c:if>
<form method="get" action="${ed}"><input type="hidden" name="cafeUrl" value="${cu}">
skin template id <input type="number" name="skinId" required>
<button name="action" value="getSkinDecoPrefs">its settings</button> <button name="action" value="getSkinColorDecoPrefs">its colour sets</button></form>
<p><a href="${gg}&amp;cmd=pane&amp;ggumSubMenu=skin&amp;ggum3rdMenu=detail">Current skin settings</a></p>
</c:if>
<c:set var="pageUrl" value="${gg}&amp;cmd=pane&amp;ggumSubMenu=${fn:escapeXml(sub)}&amp;ggum3rdMenu=${fn:escapeXml(edForm.ggum3rdMenu)}&amp;pageNum="/>
<%@ include file="/WEB-INF/jsp/editor/paging.jspf" %>
<c:if test="${sub == 'cafeBg'}">
<form method="post" action="${ed}?action=uploadUserImage" enctype="multipart/form-data">
<input type="hidden" name="cmd" value="skin"><input type="hidden" name="cmntUrl" value="${cu}">
own background <input type="file" name="file" required> <input type="submit" value="Upload"></form>
<p><a href="${ed}?action=deleteUserImage&amp;cmd=skin&amp;cmntUrl=${cu}">Discard the upload</a> (an upload is used once the settings are saved)</p>
</c:if>
<c:if test="${not empty decoPrefs}"><h3>Current settings</h3>
<c:set var="prefList" value="${decoPrefs}"/><c:set var="prefCafeUrl" value="${edForm.cafeUrl}"/><c:set var="prefCmd" value="skin"/>
<%@ include file="/WEB-INF/jsp/editor/prefsForm.jspf" %></c:if>
</body></html>
