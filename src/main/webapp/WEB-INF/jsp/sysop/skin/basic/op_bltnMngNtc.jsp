<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.bltnMng cmd=ntc {cmntVO, opForm, pageSizeList, + noticeList (view list) | noticeVO (view=edit, noticeId > 0)};
     posts to setCafeNotice (JSON: cmd ins|upd|del, noticeId, title, content, startDate, endDate as yyyy-mm-dd) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - notices</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Cafe notices</h3>
<c:choose>
<c:when test="${opForm.view eq 'edit'}">
<c:set var="hasVO" value="${noticeVO != null and noticeVO.noticeLangMap != null}"/>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setCafeNotice"><input type="hidden" name="cmntId" value="${cidx}">
<input type="hidden" name="cmd" value="${hasVO ? 'upd' : 'ins'}"><input type="hidden" name="noticeId" value="${hasVO ? noticeVO.noticeId : 0}">
Title <input type="text" name="title" size="60" value="${hasVO ? fn:escapeXml(noticeVO.title) : ''}"><br>
From <input type="text" name="startDate" size="10" value="${hasVO ? noticeVO.startDateSF : ''}"> to
<input type="text" name="endDate" size="10" value="${hasVO ? noticeVO.endDateSF : ''}"> (yyyy-mm-dd)<br>
<textarea name="content" rows="10" cols="80"><c:if test="${hasVO}"><c:out value="${noticeVO.contentOrg}"/></c:if></textarea><br>
<input type="submit" value="${hasVO ? 'Save' : 'Add'}">
</form>
<p><a href="${q}bltnMng&amp;cmd=ntc">Back to the list</a></p>
</c:when>
<c:otherwise>
<p><a href="${q}bltnMng&amp;cmd=ntc&amp;view=edit">New notice</a></p>
<form method="get" action="${op}"><input type="hidden" name="action" value="bltnMng"><input type="hidden" name="cmd" value="ntc">
<input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="srchType" value="Subj">
Title contains <input type="text" name="srchKey" value="${fn:escapeXml(opForm.srchKey)}">
<%@ include file="inc_paging.jspf" %> <input type="submit" value="Search"></form>
<table border="1" cellpadding="3"><tr><th>No</th><th>Title</th><th>From</th><th>To</th><th>Updated</th><th></th></tr>
<c:forEach items="${noticeList}" var="n">
<tr><td>${n.noticeId}</td><td><a href="${q}bltnMng&amp;cmd=ntc&amp;view=edit&amp;noticeId=${n.noticeId}"><c:out value="${n.title}"/></a></td>
<td>${n.startDateSF}</td><td>${n.endDateSF}</td><td>${n.updDateSF}</td>
<td><form method="post" action="${op}" style="display:inline"><input type="hidden" name="action" value="setCafeNotice">
<input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="cmd" value="del"><input type="hidden" name="noticeId" value="${n.noticeId}">
<input type="submit" value="Delete"></form></td></tr>
</c:forEach>
<c:if test="${empty noticeList}"><tr><td colspan="6">No notices.</td></tr></c:if>
</table>
</c:otherwise>
</c:choose>
</body></html>
