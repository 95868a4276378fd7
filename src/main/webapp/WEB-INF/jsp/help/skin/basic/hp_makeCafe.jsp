<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- HelpController.makeCafe (no model): how to make a cafe --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe - help: making a cafe</title></head><body>
<h1>Making a cafe</h1>
<ol>
<li>Sign in.</li>
<li>Open <a href="${ctx}/cafe?action=uiMakeCafe">Make a cafe</a>.</li>
<li>Optionally upload a logo image (gif, jpg, png or bmp) first; its file name is filled in for you.</li>
<li>Give the cafe a name, an address (letters and digits; check that it is free), an introduction, tags separated by commas, whether it is open to everyone, and a category.</li>
<li>Press "Make cafe". The answer says whether it worked; the new cafe is then at /cafe/&lt;address&gt; (unless the site administrator must approve new cafes first).</li>
</ol>
<p><a href="${ctx}/cafe">Cafe home</a></p>
</body></html>
