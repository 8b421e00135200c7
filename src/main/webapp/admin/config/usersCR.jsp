<% String title = "Utenti", action = "Users.abl"; String[] cols = { "login", "cognome", "nome", "eMail" }; %><%@ include file="_list.jsp" %>
</body></html>
