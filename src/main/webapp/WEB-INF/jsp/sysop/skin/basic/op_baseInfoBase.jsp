<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.baseInfo cmd=base {cmntVO, mmbrVO, cafeFullUrl, opForm, openYnList, regTypeList, nmTypeList,
     cmntCateList1/2/3, tagList (8)}; posts to setBaseInfoBaseCafeImg (iframe) and setBaseInfoBase (JSON) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - basic information</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Basic information</h3>
<p>Address: <a href="${fn:escapeXml(cafeFullUrl)}"><c:out value="${cafeFullUrl}"/></a></p>
<p>Image: ${cmntVO.imgCmntImg}</p>
<form method="post" action="${op}" enctype="multipart/form-data" target="imgFrame">
<input type="hidden" name="action" value="setBaseInfoBaseCafeImg"><input type="hidden" name="cmntId" value="${cidx}">
New image (gif, jpg, jpeg, bmp, png): <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<iframe name="imgFrame" width="600" height="60"></iframe>
<%-- the category select lists the level holding the current category (siblings of it) --%>
<c:set var="cates" value="${cmntCateList1}"/>
<c:forEach items="${cmntCateList2}" var="ct"><c:if test="${ct.cateId eq cmntVO.cateId}"><c:set var="cates" value="${cmntCateList2}"/></c:if></c:forEach>
<c:forEach items="${cmntCateList3}" var="ct"><c:if test="${ct.cateId eq cmntVO.cateId}"><c:set var="cates" value="${cmntCateList3}"/></c:if></c:forEach>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setBaseInfoBase"><input type="hidden" name="cmntId" value="${cidx}">
<table border="1" cellpadding="3">
<tr><th>Name</th><td><input type="text" name="cmntNm" size="40" value="${fn:escapeXml(cmntVO.cmntNm)}"></td></tr>
<tr><th>Introduction</th><td><textarea name="cmntIntro" rows="3" cols="60"><c:out value="${cmntVO.cmntIntro}"/></textarea></td></tr>
<tr><th>Welcome message</th><td><textarea name="cmntWelcome" rows="3" cols="60"><c:out value="${cmntVO.cmntWelcome}"/></textarea></td></tr>
<tr><th>Category</th><td><select name="cateId"><c:forEach items="${cates}" var="ct">
<option value="${ct.cateId}"${ct.cateId eq cmntVO.cateId ? ' selected' : ''}><c:out value="${ct.cateNm}"/></option></c:forEach></select>
(current: <c:out value="${cmntVO.cateIdNm}"/>)</td></tr>
<tr><th>Tags</th><td><c:forEach items="${tagList}" var="t"><input type="text" name="cmntTag" size="10" value="${fn:escapeXml(t.tag)}"> </c:forEach></td></tr>
<tr><th>Open</th><td><c:forEach items="${openYnList}" var="o"><label><input type="radio" name="openYn" value="${o.code}"${o.code eq cmntVO.openYn ? ' checked' : ''}><c:out value="${o.codeName}"/></label> </c:forEach></td></tr>
<tr><th>Join type</th><td><c:forEach items="${regTypeList}" var="o"><label><input type="radio" name="regType" value="${o.code}"${o.code eq cmntVO.regType ? ' checked' : ''}><c:out value="${o.codeName}"/></label> </c:forEach></td></tr>
<tr><th>Member name shown as</th><td><c:forEach items="${nmTypeList}" var="o"><label><input type="radio" name="nmType" value="${o.code}"${o.code eq cmntVO.nmType ? ' checked' : ''}><c:out value="${o.codeName}"/></label> </c:forEach></td></tr>
<tr><th>Moderator warning limit</th><td><input type="text" name="somoLimitCnt" size="4" value="${cmntVO.somoLimitCnt}"></td></tr>
<tr><th>New image file</th><td><input type="text" name="fileMask" id="fileMask" size="40" value=""> (filled in by the upload above; empty = keep the image)</td></tr>
</table>
<input type="submit" value="Save">
</form>
</body></html>
