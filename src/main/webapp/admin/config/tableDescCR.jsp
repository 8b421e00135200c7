<% String title = "Descrizione tabelle", action = "TableDesc.abl"; String[] cols = { "id_access", "nomeColonna", "label" }; %><%@ include file="_list.jsp" %>
<form method="post" action="TableDesc.abl"><input type="hidden" name="cmd" value="createTableDesc">
  <input type="text" name="id_access"> <input type="submit" value="Crea table desc"></form>
</body></html>
