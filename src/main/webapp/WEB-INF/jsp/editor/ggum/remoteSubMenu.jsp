<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- EditorController.uiGGum cmd=subMenu {edForm (ggumMenu skin|layout|ggumigi), cmntVO, menuUse}: links to the panes (cmd=pane, ggumSubMenu, ggum3rdMenu) --%>
<%@ include file="/WEB-INF/jsp/editor/head.jspf" %>
<%@ include file="nav.jspf" %>
<c:set var="pane" value="${gg}&amp;cmd=pane&amp;pageNum=1"/>
<ul>
<c:choose>
<c:when test="${edForm.ggumMenu == 'skin'}">
<c:if test="${menuUse.skinSkin == 'Y'}"><li><a href="${pane}&amp;ggumSubMenu=skin&amp;ggum3rdMenu=list">Skins</a></li></c:if>
<c:if test="${menuUse.skinCafeBg == 'Y'}"><li><a href="${pane}&amp;ggumSubMenu=cafeBg&amp;ggum3rdMenu=image">Cafe background</a></li></c:if>
</c:when>
<c:when test="${edForm.ggumMenu == 'layout'}">
<c:forTokens var="k" items="layoutFrame,layoutBoard,layoutBoardList,layoutBoardSum1,layoutBoardSum2,layoutBoardSum3,layoutBoardSum4,layoutCntt,layoutPortlet" delims=",">
<c:if test="${menuUse[k] == 'Y'}"><li><a href="${gg}&amp;cmd=panel">${k}</a> (layout panel)</li></c:if></c:forTokens>
</c:when>
<c:otherwise>
<c:if test="${menuUse.ggumigiInfo == 'Y'}"><li><a href="${pane}&amp;ggumSubMenu=info&amp;ggum3rdMenu=image">Cafe info box</a></li></c:if>
<c:if test="${menuUse.ggumigiMenu == 'Y'}"><li><a href="${pane}&amp;ggumSubMenu=menu&amp;ggum3rdMenu=image">Menu</a> (<a href="${gg}&amp;cmd=foot&amp;ggumSubMenu=menu">menu icons</a>)</li></c:if>
<c:if test="${menuUse.ggumigiSrch == 'Y'}"><li><a href="${pane}&amp;ggumSubMenu=srch&amp;ggum3rdMenu=image">Search box</a></li></c:if>
<c:if test="${menuUse.ggumigiBoard == 'Y'}"><li><a href="${pane}&amp;ggumSubMenu=board&amp;ggum3rdMenu=image">Board</a></li></c:if>
<c:if test="${menuUse.ggumigiTitle == 'Y'}"><li><a href="${ed}?action=title&amp;cafeUrl=${cu}">Title</a></li></c:if>
</c:otherwise>
</c:choose>
</ul>
</body></html>
