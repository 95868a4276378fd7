<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.regMmbrList cmd=view|upload {cmntVO, ioe | oxfe (error texts)}; cmd=download writes the .xls itself.
     Upload: multipart field multipartFile (FileManagerVo), an .xls (not .xlsx) whose members start at row 6, column B. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - member list file</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Member list as an Excel file</h3>
<c:if test="${not empty ioe}"><p>Error: <c:out value="${ioe}"/></p></c:if>
<c:if test="${not empty oxfe}"><p>Error: <c:out value="${oxfe}"/></p></c:if>
<c:if test="${param.cmd eq 'upload' and empty ioe and empty oxfe}"><p>Upload processed.</p></c:if>
<p><a href="${q}regMmbrList&amp;cmd=download">Download the member list (.xls)</a>
<c:if test="${not empty cmntVO}">(<c:out value="${cmntVO.cmntNm}"/>, ${cmntVO.mmbrTotCF} members)</c:if></p>
<form method="post" action="${op}" enctype="multipart/form-data">
<input type="hidden" name="action" value="regMmbrList"><input type="hidden" name="cmd" value="upload"><input type="hidden" name="cmntId" value="${cidx}">
Register the members listed in an .xls file (Excel 97-2003; data from row 6, column B, same columns as the download):
<input type="file" name="multipartFile"> <input type="submit" value="Upload">
</form>
</body></html>
