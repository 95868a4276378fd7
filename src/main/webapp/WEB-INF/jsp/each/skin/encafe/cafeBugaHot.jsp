<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.bugaHot {eachForm, cmntVO, mmbrVO, menuUse} --%>
<%@ include file="head.jspf" %>
<div>
<h3>Hot</h3>
<p>Visits today: ${cmntVO.hitTodayCF}<br>Visits in all: ${cmntVO.hitTotCF}<br>Members: ${cmntVO.mmbrTotCF}</p>
<p><a href="${home}?action=uiTopCafeList&amp;cmd=hit">Most visited cafes</a></p>
</div>
