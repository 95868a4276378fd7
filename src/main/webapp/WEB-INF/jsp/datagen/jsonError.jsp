<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- CafeBaseController.processExAndJSonErrorViewReturn {baseForm} as {"Status":..,"Reason":..,"ReasonCd":..} --%><%
pageContext.setAttribute("nl", "\n"); pageContext.setAttribute("cr", "\r"); pageContext.setAttribute("tab", "\t"); %>{<c:forEach var="k" items="Status,Reason,ReasonCd" varStatus="s"><c:set var="v" value="${s.index == 0 ? baseForm.status : (s.index == 1 ? baseForm.reason : baseForm.reasonCd)}"/>${s.first ? '' : ','}"${k}":"${fn:replace(fn:replace(fn:replace(fn:replace(fn:replace(v, '\\', '\\\\'), '"', '\\"'), nl, '\\n'), cr, '\\r'), tab, '\\t')}"</c:forEach>}
