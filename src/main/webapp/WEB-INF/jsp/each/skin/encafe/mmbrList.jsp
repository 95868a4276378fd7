<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.mmbrList (SysopForm: cmntId, cmd all|gup|inv|rsgn, srchType A|I|N, srchKey, srchGrd, srchState, pageNo, pageSize, sortColumn, sortMethod)
     {cmntVO, opForm, pageSizeList, srchTypeList (CO 917), changeGrdList, srchGrdList (code, codeName), mmbrList (CmntMmbrVO)} --%>
<%@ include file="head.jspf" %>
<div>
<h3>Members of <a href="${cafe}"><c:out value="${cmntVO.cmntNm}"/></a></h3>
<form method="get" action="${ctx}/cafe/each.cafe">
<input type="hidden" name="action" value="mmbrList"><input type="hidden" name="cmntId" value="${fn:escapeXml(cmntVO.cmntId)}">
<input type="hidden" name="cmd" value="${empty opForm.cmd ? 'all' : fn:escapeXml(opForm.cmd)}">
<select name="srchType"><c:forEach var="o" items="${srchTypeList}"><option value="${fn:escapeXml(o.code)}" ${o.code == opForm.srchType ? 'selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select>
<input type="text" name="srchKey" value="${fn:escapeXml(opForm.srchKey)}">
grade <select name="srchGrd"><c:forEach var="o" items="${srchGrdList}"><option value="${fn:escapeXml(o.code)}" ${o.code == opForm.srchGrd ? 'selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select>
per page <select name="pageSize"><c:forEach var="o" items="${pageSizeList}"><option value="${fn:escapeXml(o.code)}" ${o.code == fn:trim(opForm.pageSize) ? 'selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select>
<button name="pageNo" value="1">Search</button>
<p>${opForm.totalSize} members, page ${opForm.pageNo}
<c:if test="${opForm.pageNo > 1}"><button name="pageNo" value="${opForm.pageNo - 1}">previous</button></c:if>
<c:if test="${opForm.pageNo * opForm.pageSize < opForm.totalSize}"><button name="pageNo" value="${opForm.pageNo + 1}">next</button></c:if></p>
</form>
<table border="1" cellpadding="3">
<tr><th>Nickname</th><th>Id</th><th>Name</th><th>Grade</th><th>State</th><th>Joined</th><th>Last visit</th><th>Visits</th><th>Posts</th></tr>
<c:forEach var="m" items="${mmbrList}">
<tr><td><c:out value="${m.userNick}"/></td><td><c:out value="${m.userId}"/></td><td><c:out value="${m.nmKor}"/></td><td><c:out value="${m.mmbrGrdNm}"/></td>
<td><c:out value="${m.stateFlagNm}"/></td><td>${m.regDatimPF}</td><td>${m.lastAccessPF}</td><td>${m.visitCntCF}</td><td>${m.bltnCntCF}</td></tr>
</c:forEach>
</table>
</div>
