<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.setBaseInfoBaseCafeImg: upload answer shown in the iframe of op_baseInfoBase {fuForm: status, reason, reasonCd, fileMask} --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe image upload</title></head><body>
<c:choose>
<c:when test="${fuForm.status eq 'success'}">Uploaded: <c:out value="${fuForm.fileMask}"/>
<script>try{parent.document.getElementById('fileMask').value='${fn:escapeXml(fuForm.fileMask)}';}catch(e){}</script></c:when>
<c:otherwise>Upload failed: <c:out value="${fuForm.reason}"/> (<c:out value="${fuForm.reasonCd}"/>)</c:otherwise>
</c:choose>
</body></html>
