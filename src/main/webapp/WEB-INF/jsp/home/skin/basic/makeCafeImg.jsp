<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.setMakeCafeImg {fuForm: status, reason, reasonCd, fileMask}; shown in the make-cafe page's frame, which it fills in --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Logo upload</title></head><body>
<c:choose>
<c:when test="${fuForm.status == 'success'}">
Uploaded: <c:out value="${fuForm.fileMask}"/>
<script>
var f = parent.document.forms.makeCafe;
if (f) f.fileMask.value = '${fn:escapeXml(fuForm.fileMask)}';
</script>
</c:when>
<c:otherwise>Upload failed: <c:out value="${fuForm.reason}"/> (<c:out value="${fuForm.reasonCd}"/>)</c:otherwise>
</c:choose>
</body></html>
