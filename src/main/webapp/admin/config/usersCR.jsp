<% String title = "Utenti", action = "Users.abl"; String[] cols = { "login", "cognome", "nome", "eMail" }; %><%@ include file="_list.jsp" %>
<p><a href="Users.abl?cmd=rebuildMl">Ricostruisci mailing list</a> <a href="Users.abl?cmd=init">Parametri iniziali</a> <a href="Users.abl?cmd=initPwd">Cifra le password</a></p>
</body></html>
