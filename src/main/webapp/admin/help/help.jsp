<%@ page contentType="text/html; charset=UTF-8" import="it.quamezo.util.Vectumerator, it.quamezo.help.*" %>
<% Help bean = (Help) request.getAttribute("bean"); if (bean == null) bean = new Help(); %>
<html><head><title>Help: dettaglio</title></head><body>
<h1>Help <%= bean.getCodice() %></h1>
<p class="msg">${msg}</p>
<form action="HelpA.abl" method="post">
  <input type="hidden" name="cmd" value="asq"><input type="hidden" name="id_help" value="<%= bean.getId_help() %>">
  Codice <input name="codice" value="<%= bean.getCodice() %>"> Padre <input name="id_helpPadre" value="<%= bean.getId_helpPadre() %>">
  Titolo <input name="titolo_it" value="<%= bean.getTitolo() %>"> Visibile <input name="flgVisibile" value="<%= bean.getFlgVisibile() %>">
  <textarea name="text_it"><%= bean.getText() %></textarea>
  <button name="act" value="save">Salva</button> <button name="act" value="del">Cancella</button>
</form>
<p><a href="HelpA.abl?cmd=idx&amp;id_help=<%= bean.getId_help() %>">Indicizza</a> <a href="HelpA.abl?cmd=search">Elenco</a></p>
<h2>Allegati</h2>
<ul id="allegati">
<% Vectumerator list = (Vectumerator) request.getAttribute("listaAllegati");
   while (list != null && list.hasMoreElements()) { HelpAllegato row = (HelpAllegato) list.nextElement(); %>
  <li><%= row.getNomeFile() %> <a href="HelpA.abl?cmd=gr&amp;act=delAllegato&amp;id_help=<%= bean.getId_help() %>&amp;id_helpAllegato=<%= row.getId_helpAllegato() %>">Cancella</a></li>
<% } %>
</ul>
<form action="HelpA.abl" method="post" enctype="multipart/form-data">
  <input type="hidden" name="cmd" value="gr"><input type="hidden" name="act" value="addAllegato"><input type="hidden" name="id_help" value="<%= bean.getId_help() %>">
  <input type="file" name="nomeFile"> <button>Allega</button>
</form>
<h2>Immagini</h2>
<form action="HelpA.abl" method="post" enctype="multipart/form-data">
  <input type="hidden" name="cmd" value="asq"><input type="hidden" name="act" value="save"><input type="hidden" name="id_help" value="<%= bean.getId_help() %>">
  N. <input name="imgSel" value="1"> <input type="file" name="imgFile"> <button>Carica</button>
</form>
<% if (bean.getId_help() > 0) { %><p id="img1"><%= bean.getPathImg() + bean.getImgFileName(1) %></p><% } %>
</body></html>
