<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SuperController.uiCafeDetail {suForm, cmntVO, cafeFullUrl, cmntCate1/2/3, tagList, cmntCloseVO}; cmd bltn|memo: suForm only.
     Actions: setCafeState (permit, unclose; force via uiCloseReasonGetter), setRcmdCafe (ins, upd, del), setDeleteBltn, setDeleteMemo. --%>
<%@ include file="header.jspf" %>
<c:choose>
<c:when test="${suForm.cmd == 'bltn' or suForm.cmd == 'memo'}">
<h2>Delete ${suForm.cmd == 'memo' ? 'comment' : 'post'}</h2>
<form method="post" action="${ad}"><input type="hidden" name="action" value="${suForm.cmd == 'memo' ? 'setDeleteMemo' : 'setDeleteBltn'}">
board <input name="boardId" value="${fn:escapeXml(suForm.boardId)}" required> post <input name="bltnNo" value="${fn:escapeXml(suForm.bltnNo)}" required>
<c:if test="${suForm.cmd == 'memo'}">comment <input type="number" name="memoSeq" value="${suForm.memoSeq}" required></c:if>
<input type="submit" value="Delete"></form>
</c:when>
<c:otherwise>
<h2><c:out value="${cmntVO.cmntNm}"/></h2>
<table border="1">
<tr><td>Id</td><td>${fn:escapeXml(cmntVO.cmntId)}</td></tr>
<tr><td>Address</td><td><a href="${fn:escapeXml(cafeFullUrl)}">${fn:escapeXml(cafeFullUrl)}</a></td></tr>
<tr><td>State</td><td>${fn:escapeXml(cmntVO.cmntState)} <c:out value="${cmntVO.cmntStateNm}"/></td></tr>
<tr><td>Open / joining / level / names</td><td><c:out value="${cmntVO.openYnNm} / ${cmntVO.regTypeNm} / ${cmntVO.cmntLevelNm} / ${cmntVO.nmTypeNm}"/></td></tr>
<tr><td>Category</td><td><c:out value="${cmntCate1.cateNm} ${cmntCate2.cateNm} ${cmntCate3.cateNm}"/>
 (<a href="${ad}?action=uiCafeList&amp;cmd=cate&amp;cateId=${fn:escapeXml(cmntVO.cateId)}">cafes of this category</a>)</td></tr>
<tr><td>Tags</td><td><c:forEach var="t" items="${tagList}"><c:out value="${t.tag}"/> </c:forEach></td></tr>
<tr><td>Maker</td><td><c:out value="${cmntVO.makerIdNm}"/> (${fn:escapeXml(cmntVO.makerId)})</td></tr>
<tr><td>Members / hits / mileage</td><td>${cmntVO.mmbrTotCF} / ${cmntVO.hitTotCF} / ${cmntVO.mileTotCF}</td></tr>
<tr><td>Created / changed</td><td>${cmntVO.regDatimPF} / ${cmntVO.updDatimPF}</td></tr>
<tr><td>Introduction</td><td><c:out value="${cmntVO.cmntIntro}"/></td></tr>
</table>
<c:if test="${not empty cmntCloseVO}"><p>Closing: <c:out value="${cmntCloseVO.closeStateNm}, forced ${cmntCloseVO.forceYnNm}, ${cmntCloseVO.closeReasonNm}: ${cmntCloseVO.closeRemark} (${cmntCloseVO.regUserId}, ${cmntCloseVO.regDatimPF})"/></p></c:if>
<form method="post" action="${ad}"><input type="hidden" name="action" value="setCafeState"><input type="hidden" name="cmntId" value="${fn:escapeXml(cmntVO.cmntId)}">
<c:if test="${cmntVO.cmntState == '10'}"><button name="cmd" value="permit">Permit</button></c:if>
<c:if test="${cmntVO.cmntState == '16'}"><button name="cmd" value="unclose">Reopen</button></c:if>
</form>
<c:if test="${cmntVO.cmntState != '16'}"><p><a href="${ad}?action=uiCloseReasonGetter&amp;cmntId=${fn:escapeXml(cmntVO.cmntId)}">Close by force</a></p></c:if>
<form method="post" action="${ad}"><input type="hidden" name="action" value="setRcmdCafe"><input type="hidden" name="cmntId" value="${fn:escapeXml(cmntVO.cmntId)}">
Recommended, order <input type="number" name="favorOrder" value="${cmntVO.favorOrder}" required>
<button name="cmd" value="ins">Recommend</button> <button name="cmd" value="upd">Change order</button> <button name="cmd" value="del">Stop recommending</button>
</form>
</c:otherwise>
</c:choose>
</body></html>
