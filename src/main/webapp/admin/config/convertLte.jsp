<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Conversione</title></head><body>
<% String cp = request.getContextPath(); %>
<form method="post" action="<%=cp%>/admin/config/ToolLte.abl">
  <select name="cmd">
    <option value="convertiTabRicerca">Tabella di ricerca</option>
    <option value="convertiTabListe">Tabella liste</option>
    <option value="convertiTabDettaglio">Tabella dettaglio</option>
    <option value="getLinkFromHtml">Link da HTML</option>
  </select>
  <textarea name="source"><%= request.getAttribute("source") == null ? "" : request.getAttribute("source") %></textarea>
  <input type="submit" value="Converti">
</form>
<pre id="result"><%= request.getAttribute("result") == null ? "" : request.getAttribute("result") %></pre>
</body></html>
