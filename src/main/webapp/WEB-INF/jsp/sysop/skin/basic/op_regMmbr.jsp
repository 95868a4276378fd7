<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.regMmbr without cmd (or an unknown cmd) {cmntVO, opForm} --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - members</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Members</h3>
<ul>
<li><a href="${q}regMmbr&amp;cmd=all">All members (grade change, expel)</a></li>
<li><a href="${q}regMmbr&amp;cmd=gup">Members meeting the grade-up rules</a></li>
<li><a href="${q}regMmbr&amp;cmd=inv">Join requests and invitations</a></li>
<li><a href="${q}rsgnMmbr">Resigned and expelled members</a></li>
</ul>
</body></html>
