<% String title = "Utente", action = "Users.abl"; String[] fields = { "login", "cognome", "nome", "eMail", "id_userProfile", "flgValido", "flgMl" }; %><%@ include file="_detail.jsp" %>
</form>
<acx:if wherecondition="<%=!id.isEmpty() && !id.equals(\"0\")%>">
<p><a href="Users.abl?cmd=mail&amp;id_users=<%=id%>">Invia i dati per mail</a></p>
<form method="post" action="Users.abl" id="pwd"><input type="hidden" name="cmd" value="changePwd"><input type="hidden" name="id_users" value="<%=id%>">
  Vecchia <input type="password" name="oldPwd"> Nuova <input type="password" name="newpwd"> Ripeti <input type="password" name="newpwd2"> <input type="submit" value="Cambia password"></form>
<form method="post" action="Users.abl" id="pwdSuper"><input type="hidden" name="cmd" value="changePwdSuper"><input type="hidden" name="id_users" value="<%=id%>">
  Vecchia <input type="password" name="oldPwdSuper"> Nuova <input type="password" name="newpwdSuper"> Ripeti <input type="password" name="newpwd2Super"> <input type="submit" value="Cambia password super"></form>
<h2>Permessi</h2>
<table id="userAccess"><acx:whilevec vectumerator="listaUserAccess" rowbeanclass="it.quamezo.common.UserAccess">
  <tr><td><%=h(rowBean.getId_access())%></td><td><%=rowBean.getFlgRW()%></td>
  <td><a href="Users.abl?cmd=gr&amp;act=delAccess&amp;id_users=<%=id%>&amp;id_userAccess=<%=rowBean.getId_userAccess()%>">Revoca</a></td></tr></acx:whilevec></table>
<form method="post" action="Users.abl" id="addAccess"><input type="hidden" name="cmd" value="gr"><input type="hidden" name="act" value="addAccess"><input type="hidden" name="id_users" value="<%=id%>">
  <select name="id_access"><acx:optionvec vectumerator="listaPermessi" boundcolumn="id_access" desccolumn="descrizione">&nbsp;</acx:optionvec></select>
  <select name="flgRW"><option value="1">1</option><option value="2">2</option><option value="3">3</option><option value="4">4</option></select> <input type="submit" value="Concedi"></form>
<h2>Gruppi</h2>
<table id="userAccessGroup"><acx:whilevec vectumerator="listaUserAccessGroup" rowbeanname="uag" rowbeanclass="it.quamezo.common.UserAccessGroup">
  <tr><td><%=uag.getId_accessGroup()%></td>
  <td><a href="Users.abl?cmd=gr&amp;act=delAccessGroup&amp;id_users=<%=id%>&amp;id_userAccessGroup=<%=uag.getId_userAccessGroup()%>">Revoca</a></td></tr></acx:whilevec></table>
<form method="post" action="Users.abl" id="addAccessGroup"><input type="hidden" name="cmd" value="gr"><input type="hidden" name="act" value="addAccessGroup"><input type="hidden" name="id_users" value="<%=id%>">
  <select name="id_accessGroup"><acx:optionvec vectumerator="listaAccessGroup" boundcolumn="id_accessGroup" desccolumn="descrizione">&nbsp;</acx:optionvec></select> <input type="submit" value="Aggiungi"></form>
<h2>Immagine</h2>
<a href="Users.abl?cmd=showImage&amp;id=<%=id%>&amp;codImage=1">Mostra immagine</a>
<form method="post" action="Users.abl" enctype="multipart/form-data" id="img"><input type="hidden" name="cmd" value="loadImg"><input type="hidden" name="id" value="<%=id%>"><input type="hidden" name="codImage" value="1">
  <input type="file" name="imgFile"> <input type="submit" value="Carica"></form>
<a href="Users.abl?cmd=removeImg&amp;id=<%=id%>&amp;codImage=1">Rimuovi immagine</a>
</acx:if>
</body></html>
