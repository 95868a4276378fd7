<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.uiTest {edForm}: layout_frame_{act}.xml was parsed and printed to the server's standard output --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<p>layout_frame_${fn:escapeXml(edForm.act)}.xml read; see the server output.</p>
<form method="get" action="${ed}"><input type="hidden" name="action" value="uiTest">
frame <input name="act" value="${fn:escapeXml(edForm.act)}" required> <input type="submit" value="Read"></form>
</body></html>
