<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Shared by SuperController.uiCafeList {suForm, cafeList}, uiBltnList {suForm, bltnList}, uiMemoList {suForm, memoList}.
     Paging: suForm.pageNo / pageSize / totalSize; the buttons named pageNo resubmit the search form. --%>
<%@ include file="header.jspf" %>
<c:choose>
<c:when test="${not empty bltnList or not empty memoList or param.action == 'uiBltnList' or param.action == 'uiMemoList'}"><%@ include file="listBltn.jspf" %></c:when>
<c:otherwise><%@ include file="listCafe.jspf" %></c:otherwise>
</c:choose>
</body></html>
