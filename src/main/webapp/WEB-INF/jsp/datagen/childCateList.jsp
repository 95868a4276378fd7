<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.getChildCateList: [a] cmntCateList (CatebaseVO) as <option>s; the make-cafe form loads them into its next category list --%>
<option value="">-</option>
<c:forEach var="c" items="${cmntCateList}">
<option value="${fn:escapeXml(c.cateId)}"><c:out value="${c.cateNm}"/><c:if test="${c.childCnt > 0}"> &gt;</c:if></option>
</c:forEach>
