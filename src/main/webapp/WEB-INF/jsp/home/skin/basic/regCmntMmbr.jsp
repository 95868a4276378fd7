<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiInit, private cafe and not a member {mmbrVO, loginInfo, homeForm (reason/reasonCd on CmntLimitException), limitVO, qstnList, cafejigiEMailAddr}; [a] cmntVO --%>
<c:set var="title" value="join a cafe"/>
<%@ include file="header.jspf" %>
<%@ include file="joinForm.jspf" %>
</body></html>
