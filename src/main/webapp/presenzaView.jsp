<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.util.Vectumerator, it.quamezo.pre.Presenza" %>
<html><head><title>Presenze di oggi</title></head><body>
<h1>Presenze di oggi</h1>
<p class="msg">${msg}</p>
<ul id="presenze">
<% Vectumerator list = (Vectumerator) request.getAttribute("list");
   while (list.hasMoreElements()) { Presenza row = (Presenza) list.nextElement(); %>
  <li><%= row.getDescrizioneMovimento() %></li>
<% } %>
</ul>
<p><a href="Presenza.abl?cmd=in">Ingresso</a> <a href="Presenza.abl?cmd=out">Uscita</a></p>
</body></html>
