<% String title = "Parametri", action = "Parm.abl"; String[] cols = { "codice", "descrizione", "testo", "numero" }; %><%@ include file="_list.jsp" %>
<p><a href="Parm.abl?cmd=init">Parametri iniziali</a> <a href="Parm.abl?cmd=_RST_ALL">Reset</a>
<a href="Parm.abl?cmd=_RST_BUNDLE">Ricarica bundle</a> <a href="Parm.abl?cmd=_TEST_MAIL">Mail di prova</a></p>
</body></html>
