<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiCateMenuList {homeForm, cateList (CatebaseVO, childList up to three levels), cafeTotal}.
     A category with a department cafe address (cateInfo01) can have that cafe made (autoMakeCafe). --%>
<c:set var="title" value="categories"/>
<%@ include file="header.jspf" %>
<h2>Categories (${cafeTotal} cafes)</h2>
<p><a href="${home}?action=uiCateTopCnttForPaging&amp;pageNo=1&amp;pageSize=20">Cafes of the first category</a></p>
<ul><c:forEach var="c1" items="${cateList}">
<li><a href="${home}?action=uiCateTopCntt&amp;pageNo=1&amp;cateId=${fn:escapeXml(c1.cateId)}"><c:out value="${c1.cateNm}"/></a> (${c1.itemCnt})
<c:if test="${not empty c1.childList}"><ul><c:forEach var="c2" items="${c1.childList}">
<li><a href="${home}?action=uiCateTopCntt&amp;pageNo=1&amp;cateId=${fn:escapeXml(c2.cateId)}"><c:out value="${c2.cateNm}"/></a> (${c2.itemCnt})
<c:if test="${not empty c2.childList}"><ul><c:forEach var="c3" items="${c2.childList}">
<li><a href="${home}?action=uiCateTopCntt&amp;pageNo=1&amp;cateId=${fn:escapeXml(c3.cateId)}"><c:out value="${c3.cateNm}"/></a> (${c3.itemCnt})
<c:if test="${not empty c3.cateInfo01}"><form method="post" action="${home}" style="display:inline"><input type="hidden" name="action" value="autoMakeCafe"><input type="hidden" name="cateId" value="${fn:escapeXml(c3.cateId)}"><input type="submit" value="Make department cafe ${fn:escapeXml(c3.cateInfo01)}"></form></c:if></li>
</c:forEach></ul></c:if>
<c:if test="${not empty c2.cateInfo01}"><form method="post" action="${home}" style="display:inline"><input type="hidden" name="action" value="autoMakeCafe"><input type="hidden" name="cateId" value="${fn:escapeXml(c2.cateId)}"><input type="submit" value="Make department cafe ${fn:escapeXml(c2.cateInfo01)}"></form></c:if></li>
</c:forEach></ul></c:if></li>
</c:forEach></ul>
</body></html>
