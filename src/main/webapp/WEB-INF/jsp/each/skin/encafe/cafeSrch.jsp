<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.srch {eachForm, cmntVO, mmbrVO, menuUse}; [a] decoPrefs (CF0601, not shown). Searches through the cntt frame: cmd=searchCafe, srchType, srchKey --%>
<%@ include file="head.jspf" %>
<div>
<form method="get" action="${cafe}">
<input type="hidden" name="cmd" value="searchCafe">
<select name="srchType"><option value="subj">subject</option><option value="cntt">text</option><option value="user">writer</option></select>
<input type="text" name="srchKey" size="12"> <input type="submit" value="Search">
</form>
</div>
