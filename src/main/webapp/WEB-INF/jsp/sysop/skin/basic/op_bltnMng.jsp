<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.bltnMng without cmd (or an unknown cmd) {cmntVO, opForm} --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - posts</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Posts and notices</h3>
<ul>
<li><a href="${q}bltnMng&amp;cmd=all">Posts by board (move, delete, read)</a></li>
<li><a href="${q}bltnMng&amp;cmd=ntc">Cafe notices</a></li>
</ul>
</body></html>
