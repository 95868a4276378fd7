<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiCateTopCntt / uiCateTopCnttForPaging {homeForm (cateId, srchSort, pageNo, pageSize, totalSize, totalPage), cmntList (CommunityVO)} --%>
<c:set var="title" value="cafes by category"/>
<%@ include file="header.jspf" %>
<h2>Cafes in category <c:out value="${homeForm.cateId}"/></h2>
<form method="get" action="${home}">
<input type="hidden" name="action" value="uiCateTopCnttForPaging"><input type="hidden" name="cateId" value="${fn:escapeXml(homeForm.cateId)}">
<input type="hidden" name="pageSize" value="${homeForm.pageSize > 0 ? homeForm.pageSize : 20}">
order <select name="srchSort">
<option value="CMNT_NM ASC">name</option>
<option value="MMBR_TOT DESC" ${homeForm.srchSort == 'MMBR_TOT DESC' ? 'selected' : ''}>members</option>
</select>
<p>${homeForm.totalSize} cafes, page ${homeForm.pageNo} of ${homeForm.totalPage}
<button name="pageNo" value="1">show</button>
<c:if test="${homeForm.pageNo > 1}"><button name="pageNo" value="${homeForm.pageNo - 1}">previous</button></c:if>
<c:if test="${homeForm.pageNo < homeForm.totalPage}"><button name="pageNo" value="${homeForm.pageNo + 1}">next</button></c:if></p>
</form>
<c:set var="cafes" value="${cmntList}"/>
<%@ include file="cafeRows.jspf" %>
</body></html>
