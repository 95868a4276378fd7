<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.colorPicker (ColorPickerForm) and EachController.colorPicker: empty model.
     Picks the ColorPickerForm colours; submitting shows the chosen values (copy them into the settings). --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<h2>Colours</h2>
<form method="get">
<input type="hidden" name="action" value="colorPicker"><input type="hidden" name="cafeUrl" value="${fn:escapeXml(param.cafeUrl)}">
<table><c:forTokens var="f" items="baseFontColor,valFontColor,bgColor,btnBgColor,btnFontColor,brdrColor,menuColor,sepBrdrColor" delims=",">
<tr><td>${f}</td><td><input type="color" name="${f}" value="${empty param[f] ? '#000000' : fn:escapeXml(param[f])}"></td><td>${fn:escapeXml(param[f])}</td></tr>
</c:forTokens></table>
<input type="submit" value="Show values">
</form>
</body></html>
