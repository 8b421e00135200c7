<% String title = "Log", action = "Log.abl"; String[] cols = { "dataLog", "oraLog", "flgMovimento", "descrizione", "id_users" }; %><%@ include file="_list.jsp" %>
<form method="post" action="Log.abl" id="criteri">Descrizione o IP <input type="text" name="descLog">
  <button name="cmd" value="search">Cerca</button> <button name="cmd" value="delLogByCr">Cancella i log trovati</button></form>
<p><a href="Log.abl?cmd=getClog">Log crontab</a> <a href="Log.abl?cmd=gr&amp;act=delClog">Svuota log crontab</a></p>
</body></html>
