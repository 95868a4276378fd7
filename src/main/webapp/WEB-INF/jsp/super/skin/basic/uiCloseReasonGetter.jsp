<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SuperController.uiCloseReasonGetter {reasonList (CO 905), suForm} -> setCafeState cmd=force (cmntId, closeReason, closeRemark) --%>
<%@ include file="header.jspf" %>
<h2>Close cafe ${fn:escapeXml(suForm.cmntId)} by force</h2>
<form method="post" action="${ad}">
<input type="hidden" name="action" value="setCafeState"><input type="hidden" name="cmd" value="force">
<input type="hidden" name="cmntId" value="${fn:escapeXml(suForm.cmntId)}">
reason <select name="closeReason"><c:forEach var="c" items="${reasonList}"><option value="${c.code}">${fn:escapeXml(c.codeName)}</option></c:forEach></select><br>
remark <textarea name="closeRemark" rows="3" cols="50"></textarea><br>
<input type="submit" value="Close">
</form>
</body></html>
