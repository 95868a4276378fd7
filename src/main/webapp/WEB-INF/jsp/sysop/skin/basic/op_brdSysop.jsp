<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Shared by SysopController.brdSysop {opForm, cmntVO, pageSizeList, brdSysopList (Maps boardId, boardNm, userId, nmKor,
     userNick, regDatimPF, lastAccessPF)} and uiMmbrList {opForm (boardId passed through), cmntVO, mmbrList (CodebaseVO, code =
     user id)}; posts to setBoardSysop (JSON): cmd=ins boardId + userId list, cmd=del userId = "boardId,userId" --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - board operators</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Board operators</h3>
<c:if test="${brdSysopList != null}">
<form method="get" action="${op}"><input type="hidden" name="action" value="brdSysop"><input type="hidden" name="cmntId" value="${cidx}">
<%@ include file="inc_paging.jspf" %> <input type="submit" value="Show"></form>
<table border="1" cellpadding="3">
<tr><th>Board</th><th>Operator</th><th>Name</th><th>Nickname</th><th>Joined</th><th>Last visit</th><th></th></tr>
<c:forEach items="${brdSysopList}" var="b">
<tr><td><c:out value="${b.boardNm}"/> (<c:out value="${b.boardId}"/>)</td><td><c:out value="${b.userId}"/></td><td><c:out value="${b.nmKor}"/></td>
<td><c:out value="${b.userNick}"/></td><td>${b.regDatimPF}</td><td>${b.lastAccessPF}</td>
<td><a href="${q}uiMmbrList&amp;boardId=${fn:escapeXml(b.boardId)}">Add operator</a>
<c:if test="${not empty b.userId}"><form method="post" action="${op}" style="display:inline">
<input type="hidden" name="action" value="setBoardSysop"><input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="cmd" value="del">
<input type="hidden" name="userId" value="${fn:escapeXml(b.boardId)},${fn:escapeXml(b.userId)}"><input type="submit" value="Remove"></form></c:if></td></tr>
</c:forEach>
</table>
</c:if>
<c:if test="${mmbrList != null}">
<p>Board <c:out value="${opForm.boardId}"/>: pick members (not staff or owner) to make operators.</p>
<form method="get" action="${op}"><input type="hidden" name="action" value="uiMmbrList"><input type="hidden" name="cmntId" value="${cidx}">
<input type="hidden" name="boardId" value="${fn:escapeXml(opForm.boardId)}">
ID <input type="text" name="srchUserId" value="${fn:escapeXml(opForm.srchUserId)}"> Nickname <input type="text" name="srchUserNick" value="${fn:escapeXml(opForm.srchUserNick)}">
<%@ include file="inc_paging.jspf" %> <input type="submit" value="Search"></form>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setBoardSysop"><input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="cmd" value="ins">
Board ID <input type="text" name="boardId" value="${fn:escapeXml(opForm.boardId)}"><br>
<c:forEach items="${mmbrList}" var="m"><label><input type="checkbox" name="userId" value="${fn:escapeXml(m.code)}"><c:out value="${m.code}"/></label><br></c:forEach>
<input type="submit" value="Make operators">
</form>
</c:if>
</body></html>
