<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.titleDialog dt=CF0102 {dummy}, [a] decoInfoList, page, cmntVO (view background{pn}, pn empty) --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<h2>Title backgrounds of <c:out value="${cmntVO.cmntNm}"/></h2>
<%@ include file="dialogList.jspf" %>
