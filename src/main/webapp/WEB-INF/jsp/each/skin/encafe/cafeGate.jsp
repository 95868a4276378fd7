<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.gate {eachForm (view=eachHome adds the notices), cmntVO, mmbrVO, gateHtml (the cafe's front page, HTML set by its operator), noticeList (NoticeVO), menuUse} --%>
<%@ include file="head.jspf" %>
<div>
<c:if test="${not empty noticeList}">
<h3>Notices</h3>
<ul><c:forEach var="n" items="${noticeList}">
<li><c:out value="${n.title}"/> (${n.startDateSF} - ${n.endDateSF}, <c:out value="${n.updUserIdNm}"/>)</li>
</c:forEach></ul>
</c:if>
<div>${gateHtml}</div>
</div>
