<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.help.Help" %>
<% Help bean = (Help) request.getAttribute("bean"); %>
<html><head><title>Help <%= bean.getCodice() %></title></head><body>
<p class="msg">${msg}</p>
<h1><%= bean.getTitolo() %></h1>
<div id="text"><%= bean.getText() %></div>
<ul id="allegati">
<% it.quamezo.util.Vectumerator list = (it.quamezo.util.Vectumerator) request.getAttribute("listaAllegati");
   while (list != null && list.hasMoreElements()) { it.quamezo.help.HelpAllegato row = (it.quamezo.help.HelpAllegato) list.nextElement(); %>
  <li><%= row.getNomeFile() %></li>
<% } %>
</ul>
</body></html>
