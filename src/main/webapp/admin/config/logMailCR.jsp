<% String title = "Log mail", action = "LogMail.abl"; String[] cols = { "tsInvio", "lmTo", "oggetto", "result" }; %><%@ include file="_list.jsp" %>
<form method="post" action="LogMail.abl" id="criteri">Destinatario <input type="text" name="lmTo"> Oggetto <input type="text" name="oggetto">
  <button name="cmd" value="search">Cerca</button> <button name="cmd" value="delLogMailByCr">Cancella i log trovati</button></form>
</body></html>
