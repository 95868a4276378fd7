<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EachController.cntt cmd=regCmntMmbr {eachForm (reason/reasonCd on CmntLimitException), menuUse, cmntVO, mmbrVO, limitVO, qstnList}; a fragment of the cafe layout --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="home" value="${ctx}/cafe"/>
<%@ include file="joinForm.jspf" %>
