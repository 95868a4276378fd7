<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.titleDialog dt=CF0105 {dummy}, [a] decoInfoList, page, cmntVO, menuList --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<h2>Title menu styles of <c:out value="${cmntVO.cmntNm}"/></h2>
<p>Title menu: <c:forEach var="m" items="${menuList}"><c:out value="${m.menuNm}"/> </c:forEach></p>
<%@ include file="dialogList.jspf" %>
