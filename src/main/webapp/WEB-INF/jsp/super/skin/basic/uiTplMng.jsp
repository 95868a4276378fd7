<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SuperController.uiTplMng {suForm, decoTypeList (CO 934); view ""/list: decoInfoList | pref: decoInfoPrefList | new: (suForm.decoId = next id)}; act=delete.
     Forms: setDecoInfoPrefs (EditorForm: view pref|new, decoId, decoType, CFxxxx_<name> params), uploadImage (multipart). --%>
<%@ include file="header.jspf" %>
<c:set var="dt" value="${fn:escapeXml(suForm.decoType)}"/>
<form method="get" action="${ad}">
<input type="hidden" name="action" value="uiTplMng"><input type="hidden" name="view" value="list">
<select name="decoType"><c:forEach var="c" items="${decoTypeList}"><option value="${c.code}"${c.code == suForm.decoType ? ' selected' : ''}>${fn:escapeXml(c.code)} ${fn:escapeXml(c.codeName)}</option></c:forEach></select>
rows <input type="number" name="pageSize" value="${suForm.pageSize}" required> <input type="submit" value="List">
<c:if test="${empty suForm.view or suForm.view == 'list'}"><%@ include file="paging.jspf" %></c:if>
</form>
<c:choose>
<c:when test="${suForm.view == 'pref' or suForm.view == 'new'}">
<h2>Template ${suForm.decoId} (${dt}) ${suForm.view == 'new' ? '- new' : ''}</h2>
<form method="post" action="${ad}"<c:if test="${suForm.view == 'new'}"> onsubmit="for(var i=0;i<5;i++){var n=this['n'+i].value;this['v'+i].name=n?this.decoType.value+'_'+n:'';}"</c:if>>
<input type="hidden" name="action" value="setDecoInfoPrefs"><input type="hidden" name="view" value="${fn:escapeXml(suForm.view)}">
<input type="hidden" name="decoId" value="${suForm.decoId}"><input type="hidden" name="decoType" value="${dt}">
<table border="1"><tr><th>Name</th><th>Value</th></tr>
<c:forEach var="p" items="${decoInfoPrefList}"><tr><td>${fn:escapeXml(p.name)}</td><td><input name="${fn:escapeXml(p.decoType)}_${fn:escapeXml(p.name)}" value="${fn:escapeXml(p.value)}" size="60"></td></tr></c:forEach>
<c:if test="${suForm.view == 'new'}"><c:forEach var="i" begin="0" end="4"><tr><td><input name="n${i}"></td><td><input name="v${i}" size="60"></td></tr></c:forEach></c:if>
</table>
<input type="submit" value="Save">
</form>
<h3>Upload an image</h3>
<form method="post" action="${ad}?action=uploadImage" enctype="multipart/form-data">
<input type="hidden" name="decoType" value="${dt}">
name <input name="decoName" value="tplImg" required> (tplImg, bgImage, myInfoButton, srchBtn, menuIcon*)
folder <input name="extFolder"> (menuIcon* only) <input type="file" name="file" required> <input type="submit" value="Upload">
</form>
</c:when>
<c:otherwise>
<table border="1"><tr><th>#</th><th>Id</th><th>Type</th><th>Used</th><th>By</th><th>Date</th><th></th></tr>
<c:forEach var="d" items="${decoInfoList}">
<tr><td>${d.rnum}</td><td><a href="${ad}?action=uiTplMng&amp;view=pref&amp;decoId=${d.decoId}&amp;decoType=${fn:escapeXml(d.decoType)}">${d.decoId}</a></td>
<td>${fn:escapeXml(d.decoType)}</td><td>${d.useCount}</td><td>${fn:escapeXml(d.regUserId)}</td><td>${d.regDatim}</td>
<td><form method="post" action="${ad}"><input type="hidden" name="action" value="uiTplMng"><input type="hidden" name="act" value="delete"><input type="hidden" name="view" value="list">
<input type="hidden" name="decoId" value="${d.decoId}"><input type="hidden" name="decoType" value="${fn:escapeXml(d.decoType)}"><input type="submit" value="Delete"></form></td></tr>
</c:forEach></table>
<c:if test="${not empty suForm.decoType}"><p><a href="${ad}?action=uiTplMng&amp;view=new&amp;decoType=${dt}">New ${dt} template</a></p></c:if>
</c:otherwise>
</c:choose>
</body></html>
