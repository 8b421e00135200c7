<% String title = "Accesso", action = "Access.abl"; String[] fields = { "id_access", "descrizione", "nomeClasse", "servletPath", "flgTabella", "flgMaskType", "flgAutoPD", "flgAutoCR", "flgLogicDelete" }; %><%@ include file="_detail.jsp" %>
</form>
<acx:if wherecondition="<%=!id.isEmpty()%>">
<% String q = "Access.abl?id_access=" + java.net.URLEncoder.encode(id, "UTF-8") + "&amp;cmd="; %>
<p><a href="<%=q%>createTableDesc">Crea table desc</a> <a href="<%=q%>createJspPagesDetail">Crea pagina dettaglio</a> <a href="<%=q%>createJspPagesCR">Crea pagina ricerca</a></p>
<table id="campi"><acx:whilevec vectumerator="listaCampi" rowbeanclass="it.quamezo.common.TableDesc">
  <tr><td><%=h(rowBean.getNomeColonna())%></td><td><%=h(rowBean.getLabel())%></td>
  <td><form method="post" action="Access.abl"><input type="hidden" name="cmd" value="updateTdField"><input type="hidden" name="tab" value="1">
    <input type="hidden" name="id_access" value="<%=h(id)%>"><input type="hidden" name="id_tableDesc" value="<%=rowBean.getId_tableDesc()%>">
    <input type="hidden" name="act" value="label"><input type="text" name="value" value="<%=h(rowBean.getLabel())%>"> <input type="submit" value="Aggiorna"></form></td></tr></acx:whilevec></table>
</acx:if>
</body></html>
