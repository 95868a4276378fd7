<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.title {cmntVO, mmbrVO, menuList (title menus), decoPrefs (CF0101-0107, CF0802), theme, form} --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<c:set var="cu" value="${fn:escapeXml(form.cafeUrl)}"/>
<h1>Title of <c:out value="${cmntVO.cmntNm}"/></h1>
<p>Address ${fn:escapeXml(cmntVO.cmntUrl)}, theme ${fn:escapeXml(theme)}<c:if test="${not empty mmbrVO}">, editing as <c:out value="${mmbrVO.userNick}"/></c:if>
 | <a href="${ed}?action=uiGGum&amp;cmd=panel&amp;cafeUrl=${cu}">Layout editor</a> | <a href="${ctx}/cafe/${cu}">Cafe</a></p>
<p>Title menu: <c:forEach var="m" items="${menuList}"><c:out value="${m.menuNm}"/> </c:forEach></p>
<p>Templates:
<c:forTokens var="t" items="CF0101:template,CF0102:background,CF0103:cafe name,CF0104:cafe address,CF0105:title menu,CF0106:search,CF0107:counter" delims=",">
<a href="${ed}?action=titleDialog&amp;dt=${fn:substringBefore(t, ':')}&amp;cafeUrl=${cu}&amp;pageNum=1">${fn:substringAfter(t, ':')}</a></c:forTokens></p>
<h2>Settings</h2>
<c:set var="prefList" value="${decoPrefs}"/><c:set var="prefCafeUrl" value="${form.cafeUrl}"/><c:set var="prefCmd" value="title"/>
<%@ include file="/WEB-INF/jsp/editor/prefsForm.jspf" %>
<h2>Own background image</h2>
<form method="post" action="${ed}?action=uploadUserImage" enctype="multipart/form-data">
<input type="hidden" name="cmd" value="title"><input type="hidden" name="cmntUrl" value="${cu}">
<input type="file" name="file" required> <input type="submit" value="Upload">
</form>
<p>An upload is kept aside until the settings are saved. <a href="${ed}?action=deleteUserImage&amp;cmd=title&amp;cmntUrl=${cu}">Discard the upload</a></p>
</body></html>
