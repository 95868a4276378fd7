<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.baseInfo cmd=close {cmntVO, mmbrVO, cafeFullUrl, opForm (stateDatim), cafeCloseNoticeDays,
     cafeCloseDeferedDays}; posts to setBaseInfoClose (JSON): cancels a pending close (state 13), closes at once with a
     single member, else schedules the close --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - close cafe</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Close the cafe</h3>
<p>State: <c:out value="${cmntVO.cmntStateNm}"/> (<c:out value="${cmntVO.cmntState}"/>), members: ${cmntVO.mmbrTotCF}</p>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setBaseInfoClose"><input type="hidden" name="cmntId" value="${cidx}">
<c:choose>
<c:when test="${cmntVO.cmntState eq '13'}"><p>A close is pending. Submit to cancel it.</p>
<input type="submit" value="Cancel the close"></c:when>
<c:when test="${cmntVO.mmbrTot == 1}"><p>You are the only member: the cafe is closed at once.</p>
<input type="submit" value="Close now"></c:when>
<c:otherwise>
<p>The cafe is closed after <c:out value="${cafeCloseDeferedDays}"/> days; members are told by a notice shown
<c:out value="${cafeCloseNoticeDays}"/> days (until ${opForm.stateDatimSF}).</p>
Notice title <input type="text" name="title" size="50"><br>
Notice text<br><textarea name="content" rows="6" cols="70"></textarea><br>
<input type="submit" value="Schedule the close"></c:otherwise>
</c:choose>
</form>
</body></html>
