<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.borderPicker [a] form (BorderPickerForm: cafeUrl, cmntId, ew, eh, begin, end, wh, pattern): border widths begin..end in the pattern style --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<c:set var="style" value="${empty form.pattern ? 'solid' : fn:escapeXml(form.pattern)}"/>
<h2>Borders</h2>
<table><c:set var="b0" value="${form.begin < 0 ? 0 : form.begin}"/>
<c:forEach var="i" begin="${b0}" end="${form.end > b0 + 20 ? b0 + 20 : form.end}">
<tr><td>${i}px ${style}</td><td><div style="border:${i}px ${style} #000;width:60px;height:16px"></div></td></tr>
</c:forEach></table>
<form method="get"><input type="hidden" name="action" value="borderPicker">
<input type="hidden" name="cafeUrl" value="${fn:escapeXml(form.cafeUrl)}"><input type="hidden" name="ew" value="${fn:escapeXml(form.ew)}"><input type="hidden" name="eh" value="${fn:escapeXml(form.eh)}"><input type="hidden" name="wh" value="${fn:escapeXml(form.wh)}">
from <input type="number" name="begin" value="${form.begin}" min="0" required> to <input type="number" name="end" value="${form.end}" min="0" max="20" required>
style <select name="pattern"><c:forTokens var="p" items="solid,dotted,dashed,double" delims=","><option${p == style ? ' selected' : ''}>${p}</option></c:forTokens></select>
<input type="submit" value="Show">
</form>
</body></html>
