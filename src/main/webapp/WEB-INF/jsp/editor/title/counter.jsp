<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.titleDialog dt=CF0107 {dummy}, [a] decoInfoList, page --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<h2>Counter styles</h2>
<%@ include file="dialogList.jspf" %>
