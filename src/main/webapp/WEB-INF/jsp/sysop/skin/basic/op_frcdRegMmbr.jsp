<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.frcdRegMmbr {opForm, + cmd=srchGrp: srchGroupList (GroupInfoVO) | cmd=srchUser: srchUserList (UserInfoVO, when
     groups were picked as cateId), changeGrdList}; groups are picked for frcdRegMmbr cmd=srchUser (cateId = group ids joined with
     commas), users for setFrcdRegMmbr (JSON: cmd=frcdReg, userId = "id:nick,...", changeGrd) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - direct join</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Add members directly from the organisation</h3>
<form method="get" action="${op}"><input type="hidden" name="action" value="frcdRegMmbr"><input type="hidden" name="cmd" value="srchGrp">
<input type="hidden" name="cmntId" value="${cidx}">
Group name contains <input type="text" name="srchKey" value="${opForm.cmd eq 'srchGrp' ? fn:escapeXml(opForm.srchKey) : ''}"> <input type="submit" value="Find groups"></form>
<c:if test="${srchGroupList != null}">
<form method="get" action="${op}"><input type="hidden" name="action" value="frcdRegMmbr"><input type="hidden" name="cmd" value="srchUser">
<input type="hidden" name="cmntId" value="${cidx}">
<c:forEach items="${srchGroupList}" var="g"><label><input type="checkbox" name="cateId" value="${fn:escapeXml(g.groupId)}"><c:out value="${g.totalName}"/></label><br></c:forEach>
<c:if test="${empty srchGroupList}"><p>No groups found.</p></c:if>
User name contains <input type="text" name="srchKey"> <input type="submit" value="List the users of the selected groups"></form>
</c:if>
<c:if test="${opForm.cmd eq 'srchUser'}">
<form method="post" action="${op}">
<input type="hidden" name="action" value="setFrcdRegMmbr"><input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="cmd" value="frcdReg">
<table border="1" cellpadding="3"><tr><th></th><th>ID</th><th>Name</th><th>Group</th></tr>
<c:forEach items="${srchUserList}" var="u"><tr><td><input type="checkbox" name="userId" value="${fn:escapeXml(u.userId)}:${fn:escapeXml(u.userName)}"></td>
<td><c:out value="${u.userId}"/></td><td><c:out value="${u.userName}"/></td><td><c:out value="${u.groupName}"/></td></tr></c:forEach>
<c:if test="${empty srchUserList}"><tr><td colspan="4">No users (pick at least one group).</td></tr></c:if>
</table>
Grade <select name="changeGrd"><c:forEach items="${changeGrdList}" var="g"><option><c:out value="${g.code}"/></option></c:forEach></select>
<input type="submit" value="Join the selected users">
</form>
</c:if>
</body></html>
