<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- SysopController.menuMng {cmntVO, opForm, menuList (CmntMenuVO), typeList ("M" + codeTag = content type, or another menu type),
     useList, gradeList (CmntGrdupVO)}; posts the whole menu to setCmntMenu (JSON) as menuDesc: rows joined by [[SEP]], columns
     by [[sep]] (id|N, level, initM, hide, fold, type, cntt, nm, desc, url, anon, readG, wrtG, replyG, memoG). Rows are sent in
     "Order" order (moving), unchecked "Keep" rows are left out (deleted; boards go to the trash), filled blank rows are added. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Cafe operator - menus</title>
<script>
function packMenu(f){var out=[],rs=f.querySelectorAll('tr.menu');
 for(var i=0;i<rs.length;i++){var r=rs[i],v=function(c){var e=r.querySelector('[data-c='+c+']');return e.type=='checkbox'?(e.checked?'Y':'N'):e.value;};
  if(v('keep')!='Y')continue;var t=v('type').split(':');
  out.push({o:parseFloat(v('order'))||0,s:[v('id'),v('level'),v('initM'),v('hide'),v('fold'),t[0],t[0]=='M'?t[1]:'',v('nm'),v('desc'),v('url'),v('anon'),v('readG'),v('wrtG'),v('replyG'),v('memoG')].join('[[sep]]')});}
 out.sort(function(a,b){return a.o-b.o;});f.menuDesc.value=out.map(function(x){return x.s;}).join('[[SEP]]');return out.length>0;}
</script></head><body>
<%@ include file="inc_menu.jspf" %>
<h3>Menus</h3>
<p>Use values: <c:forEach items="${useList}" var="u"><c:out value="${u.code} = ${u.codeName}"/>; </c:forEach>
Checkboxes: start menu, hidden, folded group, anonymous board; tick Keep on a blank row to add it. Grades: lowest grade allowed to read, write, reply, comment.</p>
<form method="post" action="${op}" onsubmit="return packMenu(this)">
<input type="hidden" name="action" value="setCmntMenu"><input type="hidden" name="cmntId" value="${cidx}"><input type="hidden" name="menuDesc">
<table border="1" cellpadding="2">
<tr><th>Keep</th><th>Order</th><th>ID</th><th>Level</th><th>Start</th><th>Hide</th><th>Fold</th><th>Type</th><th>Name</th><th>Description</th><th>URL</th><th>Anon</th><th>Read</th><th>Write</th><th>Reply</th><th>Comment</th></tr>
<c:forEach begin="0" end="${fn:length(menuList) + 2}" var="i">
<c:set var="m" value="${i lt fn:length(menuList) ? menuList[i] : null}"/>
<c:set var="cur" value="${m.menuType}:${m.menuType eq 'M' ? m.cnttType : ''}"/>
<tr class="menu"><td><input type="checkbox" data-c="keep"${empty m ? '' : ' checked'}></td>
<td><input type="text" data-c="order" size="3" value="${(i + 1) * 10}"></td>
<td><input type="hidden" data-c="id" value="${empty m ? 'N' : m.menuId}">${empty m ? 'new' : m.menuId}</td>
<td><input type="text" data-c="level" size="2" value="${empty m ? 1 : m.menuLevel}"></td>
<td><input type="checkbox" data-c="initM"${m.initMenuYn eq 'Y' ? ' checked' : ''}></td>
<td><input type="checkbox" data-c="hide"${m.menuHideYn eq 'Y' ? ' checked' : ''}></td>
<td><input type="checkbox" data-c="fold"${m.groupFoldYn eq 'Y' ? ' checked' : ''}></td>
<td><select data-c="type"><c:forEach items="${typeList}" var="t"><c:set var="tv" value="${t.code}:${t.code eq 'M' ? t.codeTag : ''}"/>
<option value="${fn:escapeXml(tv)}"${tv eq cur ? ' selected' : ''}><c:out value="${t.codeName}"/></option></c:forEach></select></td>
<td><input type="text" data-c="nm" size="12" value="${fn:escapeXml(m.menuNm)}"></td>
<td><input type="text" data-c="desc" size="15" value="${fn:escapeXml(m.menuDesc)}"></td>
<td><input type="text" data-c="url" size="15" value="${fn:escapeXml(m.cnttUrl)}"></td>
<td><input type="checkbox" data-c="anon"${m.anonYn eq 'Y' ? ' checked' : ''}></td>
<c:forEach items="readG,wrtG,replyG,memoG" var="gk">
<c:set var="gv" value="${empty m.cnttType ? '' : (gk eq 'readG' ? m.readGrade : (gk eq 'wrtG' ? m.wrtGrade : (gk eq 'replyG' ? m.replyGrade : m.memoGrade)))}"/>
<td><select data-c="${gk}"><c:forEach items="${gradeList}" var="g"><option value="${g.shortGrd}"${g.shortGrd eq gv ? ' selected' : ''}><c:out value="${g.shortGrd} ${g.gradeNm}"/></option></c:forEach></select></td>
</c:forEach></tr>
</c:forEach>
</table>
<input type="submit" value="Save the menu">
</form>
</body></html>
