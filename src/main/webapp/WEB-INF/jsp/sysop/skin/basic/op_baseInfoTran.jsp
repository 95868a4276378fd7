<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.baseInfo cmd=tran {cmntVO, mmbrVO, cafeFullUrl, opForm}; the new owner is picked in mmbrList (op_mmbrList)
     or typed here, both posting to setCafeAdmin (JSON) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - transfer ownership</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Transfer ownership</h3>
<p>Current owner: <c:out value="${cmntVO.makerId}"/> (<c:out value="${cmntVO.makerIdName}"/>, <c:out value="${cmntVO.makerIdNick}"/>).
The current owner becomes staff (W).</p>
<p><a href="${q}mmbrList&amp;cmd=all">Pick the new owner from the member list</a></p>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setCafeAdmin"><input type="hidden" name="cmntId" value="${cidx}">
New owner's user ID <input type="text" name="userId"> <input type="submit" value="Transfer">
</form>
</body></html>
