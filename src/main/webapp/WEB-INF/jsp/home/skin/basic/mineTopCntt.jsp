<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- HomeController.uiMineTopCntt {mmbrVO, homeForm (initView <prefix>.all|wait|favor|favorEdit), myAllList | myAllWaitList | favorList}
     and uiMineTopCnttForPaging {mmbrVO, homeForm (pageNo, pageSize, totalSize, totalPage), myAllList}.
     Items: CmntMmbrVO (cafe in .cmntVO), CommunityVO (paging) or, for favorEdit's myAllList, Map {cmntId, cmntNm, cmntUrl, makerId, alreadyFavor}. --%>
<c:set var="title" value="my cafes"/>
<%@ include file="header.jspf" %>
<h2>My cafes: <c:out value="${fn:substringAfter(homeForm.initView, '.')}"/></h2>
<p><a href="${home}?action=uiMineTopCnttForPaging&amp;initView=mine.all&amp;pageNo=1&amp;pageSize=10">page by page</a>
 | <a href="${home}?action=uiMineTopCntt&amp;initView=mine.all&amp;view=xml&amp;userId=${fn:escapeXml(mmbrVO.loginId)}&amp;langKnd=${fn:escapeXml(homeForm.langKnd)}">as XML</a></p>
<c:forEach var="ln" items="myAllList,myAllWaitList,favorList"><c:if test="${not empty requestScope[ln]}">
<h3>${ln == 'myAllList' ? 'Member of' : (ln == 'myAllWaitList' ? 'Waiting for approval' : 'Favourites')}</h3>
<table border="1" cellpadding="3">
<tr><th>Cafe</th><th>Category</th><th>My nickname</th><th>My grade</th><th>Favourite</th><th></th></tr>
<c:forEach var="m" items="${requestScope[ln]}"><c:set var="cls" value="${m['class'].simpleName}"/>
<c:set var="c" value="${cls == 'CmntMmbrVO' ? m.cmntVO : m}"/>
<tr><td><a href="${home}/${fn:escapeXml(c.cmntUrl)}"><c:out value="${c.cmntNm}"/></a></td>
<td><c:out value="${cls == 'CmntMmbrVO' or cls == 'CommunityVO' ? c.cateIdNm : ''}"/></td>
<td><c:out value="${cls == 'CmntMmbrVO' ? m.userNick : ''}"/></td><td><c:out value="${cls == 'CmntMmbrVO' ? m.mmbrGrdNm : ''}"/></td>
<td>${cls == 'CmntMmbrVO' ? (m.isFavor ? 'yes' : '') : (cls == 'CommunityVO' ? '' : (m.alreadyFavor == 'true' ? 'yes' : ''))}</td>
<td><form method="post" action="${home}"><input type="hidden" name="action" value="toggleFavorCafe"><input type="hidden" name="cmntId" value="${fn:escapeXml(c.cmntId)}"><input type="submit" value="Toggle favourite"></form></td></tr>
</c:forEach>
</table>
</c:if></c:forEach>
<c:if test="${homeForm.totalPage > 0}">
<p>${homeForm.totalSize} cafes, page ${homeForm.pageNo} of ${homeForm.totalPage}
<c:if test="${homeForm.pageNo > 1}"><a href="${home}?action=uiMineTopCnttForPaging&amp;initView=mine.all&amp;pageSize=${homeForm.pageSize}&amp;pageNo=${homeForm.pageNo - 1}">previous</a></c:if>
<c:if test="${homeForm.pageNo < homeForm.totalPage}"><a href="${home}?action=uiMineTopCnttForPaging&amp;initView=mine.all&amp;pageSize=${homeForm.pageSize}&amp;pageNo=${homeForm.pageNo + 1}">next</a></c:if></p>
</c:if>
<c:if test="${fn:endsWith(homeForm.initView, '.favorEdit')}">
<c:forEach var="m" items="${favorList}" varStatus="s"><c:set var="ids" value="${ids}${s.first ? '' : ','}${m.cmntVO.cmntId}"/></c:forEach>
<form method="post" action="${home}">
<input type="hidden" name="action" value="setFavorCafe">
Favourites in order (cafe ids, comma separated; empty clears): <input type="text" name="cmntId" size="80" value="${fn:escapeXml(ids)}"> <input type="submit" value="Save">
</form>
</c:if>
</body></html>
