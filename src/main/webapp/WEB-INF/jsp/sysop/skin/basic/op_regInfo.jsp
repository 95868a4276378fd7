<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.regInfo {cmntVO, opForm, limitVO, qstnList (limitQstn=Y), yyyyList, sexList, ageList, locList, majorList,
     cllgList, orgList, useList, termList, qstnTypeList, cafeLimit (site switches)}; posts to setCmntLimit (JSON; a non-empty
     loc/major/cllg/org code switches that limit on; term, quiz and questions take Y/N) and, through inc_qstn.jspf, to
     setRegInfoRegQstn --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - join settings</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Join settings</h3>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setCmntLimit"><input type="hidden" name="cmntId" value="${cidx}">
<table border="1" cellpadding="3">
<c:if test="${cafeLimit.limitSex eq 'Y'}"><tr><th>Sex</th><td><select name="limitSex"><option value="N">no limit</option>
<c:forEach items="${sexList}" var="o"><c:if test="${o.code ne 'N'}"><option value="${o.code}"${o.code eq limitVO.limitSex ? ' selected' : ''}><c:out value="${o.codeName}"/></option></c:if></c:forEach></select></td></tr></c:if>
<c:if test="${cafeLimit.limitAge eq 'Y'}"><tr><th>Age</th><td><select name="limitAge"><option value="N">no limit</option>
<c:forEach items="${ageList}" var="o"><c:if test="${o.code ne 'N'}"><option value="${o.code}"${o.code eq limitVO.limitAge ? ' selected' : ''}><c:out value="${empty o.codeName ? o.code : o.codeName}"/></option></c:if></c:forEach></select>
birth year for A <select name="ageBgnYyyyA"><option></option><c:forEach items="${yyyyList}" var="y"><option>${y.code}</option></c:forEach></select>
for B <select name="ageBgnYyyyB"><option></option><c:forEach items="${yyyyList}" var="y"><option>${y.code}</option></c:forEach></select>
for Y from <select name="ageBgnYyyy"><option></option><c:forEach items="${yyyyList}" var="y"><option${y.code eq limitVO.ageBgnYyyy ? ' selected' : ''}>${y.code}</option></c:forEach></select>
to <select name="ageEndYyyy"><option></option><c:forEach items="${yyyyList}" var="y"><option${y.code eq limitVO.ageEndYyyy ? ' selected' : ''}>${y.code}</option></c:forEach></select>
(stored: <c:out value="${limitVO.ageBgnYyyy}"/> - <c:out value="${limitVO.ageEndYyyy}"/>)</td></tr></c:if>
<c:if test="${cafeLimit.limitLoc eq 'Y'}"><tr><th>Region</th><td><select name="locCode"><c:forEach items="${locList}" var="o">
<option value="${o.code}"${o.code eq limitVO.locCode ? ' selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select></td></tr></c:if>
<c:if test="${cafeLimit.limitMajor eq 'Y'}"><tr><th>Major</th><td><select name="majorCode"><c:forEach items="${majorList}" var="o">
<option value="${o.code}"${o.code eq limitVO.majorCode ? ' selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select></td></tr></c:if>
<c:if test="${cafeLimit.limitCllg eq 'Y'}"><tr><th>College</th><td><select name="cllgCode"><c:forEach items="${cllgList}" var="o">
<option value="${o.code}"${o.code eq limitVO.cllgCode ? ' selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select></td></tr></c:if>
<c:if test="${cafeLimit.limitOrg eq 'Y'}"><tr><th>Organisation</th><td><select name="orgCode"><c:forEach items="${orgList}" var="o">
<option value="${o.code}"${o.code eq limitVO.orgCode ? ' selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select></td></tr></c:if>
<tr><th>Join ban period</th><td><select name="limitTerm"><option>N</option><option${limitVO.limitTerm eq 'Y' ? ' selected' : ''}>Y</option></select>
from <input type="text" name="denyBgnYmd" size="10" value="${limitVO.denyBgnYmdF}"> to <input type="text" name="denyEndYmd" size="10" value="${limitVO.denyEndYmdF}"> (yyyy-mm-dd)</td></tr>
<tr><th>Quiz</th><td><select name="limitQuiz"><option>N</option><option${limitVO.limitQuiz eq 'Y' ? ' selected' : ''}>Y</option></select>
question <input type="text" name="regQuizQstn" size="30" value="${fn:escapeXml(limitVO.regQuizQstn)}"> answer <input type="text" name="regQuizAnsw" size="15" value="${fn:escapeXml(limitVO.regQuizOrgAnsw)}"></td></tr>
<tr><th>Join questions</th><td><select name="limitQstn"><option>N</option><option${limitVO.limitQstn eq 'Y' ? ' selected' : ''}>Y</option></select> (N deletes the questions)</td></tr>
</table>
<p>Use codes: <c:forEach items="${useList}" var="u"><c:out value="${u.code} = ${u.codeName}"/>; </c:forEach>
Terms: <c:forEach items="${termList}" var="u"><c:out value="${u.code} = ${u.codeName}"/>; </c:forEach></p>
<input type="submit" value="Save">
</form>
<c:choose><c:when test="${limitVO.limitQstn eq 'Y'}"><%@ include file="inc_qstn.jspf" %></c:when>
<c:otherwise><p>Set "Join questions" to Y and save to manage the questions.</p></c:otherwise></c:choose>
</body></html>
