<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.myFavorCafeList {mmbrVO, favorList (CommunityVO, null when empty)} --%>
<c:set var="title" value="my favourite cafes"/>
<%@ include file="header.jspf" %>
<h2>My favourite cafes</h2>
<c:set var="cafes" value="${favorList}"/>
<%@ include file="cafeRows.jspf" %>
</body></html>
