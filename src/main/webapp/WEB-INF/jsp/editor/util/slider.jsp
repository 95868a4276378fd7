<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.slider: empty model; a range input whose value is shown after submitting --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<form method="get"><input type="hidden" name="action" value="slider">
<input type="range" name="value" min="0" max="100" value="${empty param.value ? 50 : fn:escapeXml(param.value)}">
<input type="submit" value="Show"> ${fn:escapeXml(param.value)}
</form>
</body></html>
