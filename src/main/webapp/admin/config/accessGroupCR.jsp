<% String title = "Gruppi di accessi", action = "AccessGroup.abl"; String[] cols = { "descrizione" }; %><%@ include file="_list.jsp" %>
</body></html>
