<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.titleEdit (view "editor/title", empty model): opens EditorController.title for a cafe --%>
<%@ include file="head.jspf" %>
<h2>Title editor</h2>
<form method="get" action="${ed}">
<input type="hidden" name="action" value="title">
cafe address <input name="cafeUrl" value="${fn:escapeXml(param.cafeUrl)}" required> <input type="submit" value="Open">
</form>
</body></html>
