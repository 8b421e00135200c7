<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.util.Vectumerator, it.quamezo.help.ExcludeKeywords" %>
<% ExcludeKeywords bean = (ExcludeKeywords) request.getAttribute("bean"); if (bean == null) bean = new ExcludeKeywords(); %>
<html><head><title>Parole escluse</title></head><body>
<h1>Parole escluse dall'indice</h1>
<p class="msg">${msg}</p>
<form action="ExcludeKeywords.abl"><input type="hidden" name="cmd" value="search"><input name="searchTxt" value="${CR.searchTxt}"> <button>Cerca</button></form>
<ul id="parole">
<% Vectumerator list = (Vectumerator) request.getAttribute("list");
   while (list != null && list.hasMoreElements()) { ExcludeKeywords row = (ExcludeKeywords) list.nextElement(); %>
  <li><a href="ExcludeKeywords.abl?cmd=md&amp;id_excludeKeywords=<%= row.getId_excludeKeywords() %>"><%= row.getTheKey() %> (<%= row.getLang() %>)</a></li>
<% } %>
</ul>
<form action="ExcludeKeywords.abl" method="post">
  <input type="hidden" name="cmd" value="asq">
  Codice <input name="id_excludeKeywords" value="<%= bean.getId_excludeKeywords() %>"> Parola <input name="theKey" value="<%= bean.getTheKey() %>">
  Lingua <input name="lang" value="<%= bean.getLang() %>">
  <button name="act" value="save">Salva</button> <button name="act" value="del">Cancella</button>
</form>
</body></html>
