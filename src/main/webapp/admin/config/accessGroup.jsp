<% String title = "Gruppo di accessi", action = "AccessGroup.abl"; String[] fields = { "descrizione" }; %><%@ include file="_detail.jsp" %>
</form>
<acx:if wherecondition="<%=!id.isEmpty() && !id.equals(\"0\")%>">
<p><a href="AccessGroup.abl?cmd=duplica&amp;id_accessGroup=<%=id%>">Duplica</a></p>
<h2>Permessi</h2>
<table id="groupAccess"><acx:whilevec vectumerator="listaAccessGroupAccess" rowbeanclass="it.quamezo.common.AccessGroupAccess">
  <tr><td><%=h(rowBean.getId_access())%></td><td><%=rowBean.getFlgRW()%></td>
  <td><a href="AccessGroup.abl?cmd=gr&amp;act=delAccess&amp;id_accessGroup=<%=id%>&amp;id_accessGroupAccess=<%=rowBean.getId_accessGroupAccess()%>">Togli</a></td></tr></acx:whilevec></table>
<form method="post" action="AccessGroup.abl" id="addAccess"><input type="hidden" name="cmd" value="gr"><input type="hidden" name="act" value="addAccess"><input type="hidden" name="id_accessGroup" value="<%=id%>">
  <select name="id_access"><acx:optionvec vectumerator="listaPermessi" boundcolumn="id_access" desccolumn="descrizione">&nbsp;</acx:optionvec></select>
  <select name="flgRW"><option value="1">1</option><option value="2">2</option><option value="3">3</option><option value="4">4</option></select> <input type="submit" value="Aggiungi"></form>
<h2>Utenti</h2>
<table id="groupUsers"><acx:whilevec vectumerator="listaUserAccessGroup" rowbeanname="uag" rowbeanclass="it.quamezo.common.UserAccessGroup">
  <tr><td><%=uag.getId_users()%></td>
  <td><a href="AccessGroup.abl?cmd=gr&amp;act=delUser&amp;id_accessGroup=<%=id%>&amp;id_userAccessGroup=<%=uag.getId_userAccessGroup()%>">Togli</a></td></tr></acx:whilevec></table>
<form method="post" action="AccessGroup.abl" id="addUser"><input type="hidden" name="cmd" value="gr"><input type="hidden" name="act" value="addUser"><input type="hidden" name="id_accessGroup" value="<%=id%>">
  <select name="id_users"><acx:optionvec vectumerator="listaUsers" boundcolumn="id_users" desccolumn="login">&nbsp;</acx:optionvec></select> <input type="submit" value="Aggiungi"></form>
</acx:if>
</body></html>
