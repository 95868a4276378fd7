<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.alignPicker: empty model; left / center / right, shown after submitting --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<form method="get"><input type="hidden" name="action" value="alignPicker">
<c:forTokens var="a" items="left,center,right" delims=","><label><input type="radio" name="align" value="${a}"${param.align == a ? ' checked' : ''}> ${a}</label> </c:forTokens>
<input type="submit" value="Show"> ${fn:escapeXml(param.align)}
</form>
</body></html>
