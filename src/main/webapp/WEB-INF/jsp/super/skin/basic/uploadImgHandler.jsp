<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperController.uploadImage {fuForm: status, reason, reasonCd, fileMask} --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Upload</title></head><body>
<p>Upload: <c:out value="${fuForm.status}"/></p>
<c:if test="${fuForm.status == 'success'}"><p>File: <c:out value="${fuForm.fileMask}"/></p></c:if>
<c:if test="${fuForm.status != 'success'}"><p><c:out value="${fuForm.reason}"/> (<c:out value="${fuForm.reasonCd}"/>)</p></c:if>
<p><a href="${pageContext.request.contextPath}/cafe/ad.cafe?action=uiTplMng">Templates</a></p>
</body></html>
