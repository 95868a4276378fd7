<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.menuMngTrash {opForm (keepDays), cmntVO, delMenuList (CmntMenuVO with bltnCnt)}; posts to setCmntMenuTrash
     (JSON): cmd=recover with menuDesc = menu ids (checkboxes, joined with commas), cmd=del with one menuId --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - menu trash</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Deleted board menus</h3>
<p>Deleted boards are kept <c:out value="${opForm.keepDays}"/> days, then removed for good.</p>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setCmntMenuTrash"><input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="cmd" value="recover">
<table border="1" cellpadding="3">
<tr><th></th><th>ID</th><th>Name</th><th>Board</th><th>Posts</th><th>Deleted by</th><th>Deleted</th><th>Kept until</th></tr>
<c:forEach items="${delMenuList}" var="m">
<tr><td><input type="checkbox" name="menuDesc" value="${m.menuId}"></td><td>${m.menuId}</td><td><c:out value="${m.menuNm}"/></td>
<td><c:out value="${m.boardId}"/></td><td>${m.bltnCnt}</td><td><c:out value="${m.delUserId}"/></td><td>${m.delDatimPF}</td><td>${m.keepDatimSF}</td></tr>
</c:forEach>
<c:if test="${empty delMenuList}"><tr><td colspan="8">The trash is empty.</td></tr></c:if>
</table>
<input type="submit" value="Recover the selected menus">
</form>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setCmntMenuTrash"><input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="cmd" value="del">
Delete for good (board and posts): <select name="menuId"><c:forEach items="${delMenuList}" var="m"><option value="${m.menuId}"><c:out value="${m.menuId} ${m.menuNm}"/></option></c:forEach></select>
<input type="submit" value="Delete">
</form>
</body></html>
