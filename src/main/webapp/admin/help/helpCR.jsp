<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.util.Vectumerator, it.quamezo.help.Help" %>
<html><head><title>Help: ricerca</title></head><body>
<h1>Help</h1>
<p class="msg">${msg}</p>
<form action="HelpA.abl"><input type="hidden" name="cmd" value="search"><input name="searchTxt" value="${CR.searchTxt}"> <button>Cerca</button></form>
<ul id="help">
<% Vectumerator list = (Vectumerator) request.getAttribute("list");
   while (list != null && list.hasMoreElements()) { Help row = (Help) list.nextElement(); %>
  <li><a href="HelpA.abl?cmd=md&amp;id_help=<%= row.getId_help() %>"><%= row.getCodice() %> - <%= row.getTitolo() %></a></li>
<% } %>
</ul>
<p><a href="HelpA.abl?cmd=ni">Nuovo</a> <a href="HelpA.abl?cmd=idxAll">Indicizza tutti</a>
 <a href="HelpA.abl?cmd=exporta">Esporta</a> <a href="HelpA.abl?cmd=importa">Importa</a>
 <a href="ExcludeKeywords.abl">Parole escluse</a></p>
</body></html>
