<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.mmbrGrd {cmntVO, opForm (gradeCnt), gradeCntList, gradeList, grdupList (CmntGrdupVO), upKindList}; posts to
     setCmntGrdup (JSON) with gradeNm = "grade:upd|del:name,..." and gradeCd = "grade:upd|del:posts:comments:visits:upKind,..."
     (one text line per grade; Spring joins the lines with commas; an empty line is skipped; rows without a stored rule start
     empty, the suggested line shown as placeholder) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - grades</title></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Member grades</h3>
<p>Grades in use: ${opForm.gradeCnt} (choices: <c:forEach items="${gradeCntList}" var="n"><c:out value="${n.codeName}"/> </c:forEach>)</p>
<form method="post" action="${op}">
<input type="hidden" name="action" value="setCmntGrdup"><input type="hidden" name="cmntId" value="${cidx}">
<h4>Grade names (grade:upd:name, or grade:del:name to remove a grade)</h4>
<table border="1" cellpadding="3"><tr><th>Icon</th><th>Grade</th><th>Setting</th></tr>
<c:forEach items="${gradeList}" var="g" varStatus="st">
<%-- entries added by the controller for unused grades sit just before the last two; they start empty --%>
<c:set var="line" value="${g.shortGrd}:upd:${g.gradeNm}"/>
<c:set var="unused" value="${st.index ge opForm.gradeCnt - 2 and st.index lt fn:length(gradeList) - 2}"/>
<tr><td>${g.imgGradeIcon}</td><td><c:out value="${g.gradeCd}"/>${unused ? ' (unused)' : ''}</td>
<td><input type="text" name="gradeNm" size="40" value="${unused ? '' : fn:escapeXml(line)}" placeholder="${fn:escapeXml(line)}"></td></tr>
</c:forEach></table>
<h4>Grade-up rules (grade:upd:posts:comments:visits:kind, or grade:del:0:0:0:kind)</h4>
<p>Kinds: <c:forEach items="${upKindList}" var="k"><c:out value="${k.code} = ${k.codeName}"/>; </c:forEach></p>
<c:set var="defKind" value="${upKindList[0].code}"/>
<table border="1" cellpadding="3"><tr><th>Grade</th><th>Name</th><th>Setting</th></tr>
<c:forEach items="${grdupList}" var="g">
<tr><td><c:out value="${g.gradeCd}"/></td><td><c:out value="${g.gradeNm}"/></td>
<c:set var="line" value="${g.shortGrd}:upd:${g.bltnCnt}:${g.memoCnt}:${g.visitCnt}:${empty g.upKind ? defKind : g.upKind}"/>
<td><input type="text" name="gradeCd" size="40" value="${empty g.upKind ? '' : fn:escapeXml(line)}" placeholder="${fn:escapeXml(line)}"></td></tr>
</c:forEach></table>
<input type="submit" value="Save">
</form>
</body></html>
