<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.baseInfo without cmd (no model; also its fallback for an unknown cmd) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - cafe settings</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Cafe settings</h3>
<ul>
<li><a href="${q}baseInfo&amp;cmd=base">Basic information (name, intro, category, tags, image)</a></li>
<li><a href="${q}baseInfo&amp;cmd=rule">Cafe rules</a></li>
<li><a href="${q}baseInfo&amp;cmd=close">Close the cafe</a></li>
<li><a href="${q}baseInfo&amp;cmd=tran">Transfer ownership</a></li>
</ul>
</body></html>
