<% String title = "Accessi", action = "Access.abl"; String[] cols = { "id_access", "descrizione", "nomeClasse" }; %><%@ include file="_list.jsp" %>
<p><a href="Access.abl?cmd=exportToXml">Esporta XML</a></p>
<form method="post" action="Access.abl"><input type="hidden" name="cmd" value="importFromXml">
  <input type="text" name="fileNameOnServer_1"> <input type="submit" value="Importa XML"></form>
</body></html>
