<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.util.Vectumerator, it.quamezo.pre.Presenza" %>
<html><head><title>Presenze</title></head><body>
<h1>Presenze</h1>
<p class="msg">${msg}</p>
<form action="Presenza.abl" method="post">
  <input type="hidden" name="cmd" value="search">
  Utente <input name="id_users" value="${CR.id_users}"> Data <input name="dataPresenza">
  Dal <input name="dataPresenzaDa"> Al <input name="dataPresenzaA">
  <button>Cerca</button> <button name="cmd" value="print">Stampa</button>
</form>
<ul id="presenze">
<% Vectumerator list = (Vectumerator) request.getAttribute("list");
   while (list != null && list.hasMoreElements()) { Presenza row = (Presenza) list.nextElement(); %>
  <li><%= row.getDescrizioneMovimento() %></li>
<% } %>
</ul>
<p><a href="Presenza.abl?cmd=in">Ingresso</a> <a href="Presenza.abl?cmd=out">Uscita</a> <a href="Presenza.abl?cmd=view">Oggi</a></p>
</body></html>
