<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.setRegInfoRegQstn: question list after adding or deleting one {cmntVO, opForm, qstnList} --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - join questions</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Join questions</h3>
<p><a href="${q}regInfo">Back to the join settings</a></p>
<%@ include file="inc_qstn.jspf" %>
</body></html>
