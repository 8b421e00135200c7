<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.util.Vectumerator, it.quamezo.help.Help" %>
<html><head><title>Help</title></head><body>
<h1>Help</h1>
<p class="msg">${msg}</p>
<form action="Help.abl"><input type="hidden" name="cmd" value="search"><input name="searchTxt" value="${CR.searchTxt}"> <button>Cerca</button></form>
<ul id="help">
<% Vectumerator list = (Vectumerator) request.getAttribute("list");
   while (list != null && list.hasMoreElements()) { Help row = (Help) list.nextElement(); %>
  <li><a href="Help.abl?cmd=md&amp;cod=<%= row.getCodice() %>"><%= row.getCodice() %> - <%= row.getTitolo() %></a></li>
<% } %>
</ul>
</body></html>
