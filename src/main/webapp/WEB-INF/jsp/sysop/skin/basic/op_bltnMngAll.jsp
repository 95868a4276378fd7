<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Shared by SysopController.bltnMng cmd=all {cmntVO, opForm, pageSizeList, srchBoardList (code = boardId, codeTag = content type,
     codeName), boardVO, bltnList (BulletinVO), selectedBoardNm} and getBltnCntt {opForm (boardId, bltnNo), bltnVO}; posts to
     moveBulletin (JSON: cmd MOVE|DELETE, srchBoard = from, changeBrd = to, selectedItems = checked post numbers) and getBltnCntt --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - posts</title></head><body>
<%@ include file="inc_menu.jspf" %>
<c:if test="${bltnVO != null}">
<h3>Post <c:out value="${opForm.boardId}"/> / <c:out value="${opForm.bltnNo}"/></h3>
<pre><c:out value="${bltnVO.bltnCntt}"/></pre>
<p><a href="${q}bltnMng&amp;cmd=all&amp;srchBoard=${fn:escapeXml(opForm.boardId)}">Back to the board</a></p>
</c:if>
<c:if test="${bltnList != null}">
<h3>Posts of <c:out value="${selectedBoardNm}"/></h3>
<form method="get" action="${op}"><input type="hidden" name="action" value="bltnMng"><input type="hidden" name="cmd" value="all">
<input type="hidden" name="cmntId" value="${cidx}">
Board <select name="srchBoard"><c:forEach items="${srchBoardList}" var="b"><option value="${fn:escapeXml(b.code)}"${b.code eq opForm.srchBoard ? ' selected' : ''}><c:out value="${b.codeName}"/></option></c:forEach></select>
Search <input type="text" name="srchType" size="6" value="${fn:escapeXml(opForm.srchType)}" title="search field">
<input type="text" name="srchKey" value="${fn:escapeXml(opForm.srchKey)}">
<%@ include file="inc_paging.jspf" %> <input type="submit" value="Show"></form>
<c:if test="${boardVO.mergeType eq 'A' and boardVO.boardId ne boardVO.boardRid}"><p>This board is merged into <c:out value="${boardVO.boardRid}"/>; its posts are listed there.</p></c:if>
<form method="post" action="${op}">
<input type="hidden" name="action" value="moveBulletin"><input type="hidden" name="cmntId" value="${cidx}">
<input type="hidden" name="srchBoard" value="${fn:escapeXml(opForm.srchBoard)}">
<table border="1" cellpadding="3"><tr><th></th><th>No</th><th>Subject</th><th>Posted</th></tr>
<c:forEach items="${bltnList}" var="b"><tr><td><input type="checkbox" name="selectedItems" value="${fn:escapeXml(b.bltnNo)}"></td>
<td><a href="${q}getBltnCntt&amp;boardId=${fn:escapeXml(opForm.srchBoard)}&amp;bltnNo=${fn:escapeXml(b.bltnNo)}">${fn:escapeXml(b.bltnNo)}</a></td>
<td><c:out value="${b.bltnSubj}"/></td><td>${b.regDatimF}</td></tr></c:forEach>
<c:if test="${empty bltnList}"><tr><td colspan="4">No posts.</td></tr></c:if>
</table>
Selected posts:
<select name="cmd"><option value="MOVE">move to</option><option value="DELETE">delete</option></select>
<select name="changeBrd"><c:forEach items="${srchBoardList}" var="b"><option value="${fn:escapeXml(b.code)}"><c:out value="${b.codeName}"/></option></c:forEach></select>
<input type="submit" value="Apply">
</form>
<form method="get" action="${op}">
<input type="hidden" name="action" value="getBltnCntt"><input type="hidden" name="cmntId" value="${cidx}">
<input type="hidden" name="boardId" value="${fn:escapeXml(opForm.srchBoard)}">
Read post number <input type="text" name="bltnNo" size="10"> <input type="submit" value="Read">
</form>
</c:if>
</body></html>
