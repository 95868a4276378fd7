<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SuperController.uiBaseProp, by suForm.view: cafe, board.list, board.edit, mcd.list, mcd.edit, mgrd.list, mgrd.edit.
     Forms post to setCafeBase, setCafeBoardBase, setCafeMileBase, setCafeMGrdBase (JSON answers). --%>
<%@ include file="header.jspf" %>
<c:choose>
<c:when test="${suForm.view == 'cafe'}"><%@ include file="baseCafe.jspf" %></c:when>
<c:when test="${fn:startsWith(suForm.view, 'board.')}"><%@ include file="baseBoard.jspf" %></c:when>
<c:when test="${fn:startsWith(suForm.view, 'mcd.')}"><%@ include file="baseMile.jspf" %></c:when>
<c:when test="${fn:startsWith(suForm.view, 'mgrd.')}"><%@ include file="baseGrade.jspf" %></c:when>
<c:otherwise><p>Choose a default from the menu.</p></c:otherwise>
</c:choose>
</body></html>
