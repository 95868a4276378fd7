<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.regMmbrStateCodeGetter: reason form for a state change {stateFlagNm, stateCodeList, opForm (userId list,
     stateFlag)}; posts to setRegMmbrChangeState (JSON) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - reason for the state change</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>New state: <c:out value="${stateFlagNm}"/> (<c:out value="${opForm.stateFlag}"/>)</h3>
<p>Members: <c:out value="${opForm.userId}"/></p>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setRegMmbrChangeState"><input type="hidden" name="cmntId" value="${cidx}">
<input type="hidden" name="userId" value="${fn:escapeXml(opForm.userId)}"><input type="hidden" name="stateFlag" value="${fn:escapeXml(opForm.stateFlag)}">
Reason <select name="stateCode"><c:forEach items="${stateCodeList}" var="s"><option value="${s.code}"><c:out value="${s.codeName}"/></option></c:forEach></select><br>
Details <input type="text" name="stateDesc" size="60"><br>
<input type="submit" value="Apply">
</form>
</body></html>
