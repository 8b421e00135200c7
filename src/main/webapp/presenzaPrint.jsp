<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.util.Vectumerator, it.quamezo.pre.Presenza" %>
<html><head><title>Stampa presenze</title></head><body onload="window.print()">
<h1>Presenze</h1>
<table id="presenze"><tr><th>Data</th><th>Utente</th><th>Ore</th><th>Presenze</th></tr>
<% Vectumerator list = (Vectumerator) request.getAttribute("list");
   while (list.hasMoreElements()) { Presenza row = (Presenza) list.nextElement(); %>
  <tr><td><%= row.getDataFormat().format(row.getDataPresenza()) %></td><td><%= row.getUsers().getCognomeNome() %></td>
  <td><%= String.format("%d:%02d", row.getTotSec() / 3600, row.getTotSec() % 3600 / 60) %></td><td><%= row.getPresenze() %></td></tr>
<% } %>
</table>
</body></html>
