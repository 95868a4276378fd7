<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiMakeCafe {openYnList, cmntCateList1/2/3 (CatebaseVO, first = placeholder), homeForm (cateHier), cmntVO (CAFE.BASE), urlPrefix};
     empty model when not signed in. Posts to setMakeCafe (HomeForm); the logo goes first through setMakeCafeImg (FileUploadForm.file) into the frame. --%>
<c:set var="title" value="make a cafe"/>
<%@ include file="header.jspf" %>
<h2>Make a cafe</h2>
<c:choose>
<c:when test="${empty homeForm}"><p>Please <a href="${ctx}/enview/user/login.face?destination=/cafe">sign in</a> first.</p></c:when>
<c:otherwise>
<form method="post" action="${home}?action=setMakeCafeImg" enctype="multipart/form-data" target="imgFrame">
Logo image (gif, jpg, png, bmp): <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<iframe name="imgFrame" width="500" height="60"></iframe>
<form name="makeCafe" method="post" action="${home}" accept-charset="UTF-8">
<input type="hidden" name="action" value="setMakeCafe">
<table border="1" cellpadding="3">
<tr><th>Name</th><td><input type="text" name="cmntNm" size="40"></td></tr>
<tr><th>Address</th><td>${fn:escapeXml(urlPrefix)}<input type="text" name="cmntUrl" size="20"></td></tr>
<tr><th>Introduction</th><td><textarea name="cmntIntro" rows="4" cols="50"></textarea></td></tr>
<tr><th>Tags (comma separated)</th><td><input type="text" name="cmntTag" size="40" value=""></td></tr>
<tr><th>Open</th><td><select name="openYn"><c:forEach var="o" items="${openYnList}"><option value="${fn:escapeXml(o.code)}" ${o.code == cmntVO.openYn ? 'selected' : ''}><c:out value="${o.codeName}"/></option></c:forEach></select></td></tr>
<tr><th>Category</th><td>
<select name="cate1" onchange="cate(1)"><c:forEach var="o" items="${cmntCateList1}"><option value="${fn:escapeXml(o.cateId)}"><c:out value="${o.cateNm}"/></option></c:forEach></select>
<c:if test="${not empty cmntCateList2}"><select name="cate2" onchange="cate(2)"><c:forEach var="o" items="${cmntCateList2}"><option value="${fn:escapeXml(o.cateId)}"><c:out value="${o.cateNm}"/></option></c:forEach></select></c:if>
<c:if test="${not empty cmntCateList3}"><select name="cate3" onchange="cate(3)"><c:forEach var="o" items="${cmntCateList3}"><option value="${fn:escapeXml(o.cateId)}"><c:out value="${o.cateNm}"/></option></c:forEach></select></c:if>
id <input type="text" name="cateId" size="6"></td></tr>
<tr><th>Theme</th><td><input type="text" name="themeNm" value="basic"></td></tr>
<tr><th>Logo file</th><td><input type="text" name="fileMask" size="40"> (filled in by the upload above)</td></tr>
</table>
<input type="submit" value="Make cafe">
</form>
<form method="get" action="${home}">
<input type="hidden" name="action" value="dupCheckCmntUrl">
Is the address free? <input type="text" name="cmntUrl" size="20"> <input type="submit" value="Check">
</form>
<script>
function cate(i) {
  var f = document.forms.makeCafe, sel = f['cate' + i], next = f['cate' + (i + 1)];
  for (var j = i + 1; f['cate' + j]; j++) f['cate' + j].innerHTML = '';
  f.cateId.value = sel.value || (i > 1 ? f['cate' + (i - 1)].value : '');
  if (next && sel.value) fetch('${home}?action=getChildCateList&cateId=' + encodeURIComponent(sel.value))
    .then(function (r) { return r.text(); }).then(function (t) { next.innerHTML = t; });
}
</script>
</c:otherwise>
</c:choose>
</body></html>
