<% String title = "Parametro", action = "Parm.abl"; String[] fields = { "codice", "descrizione", "tipoParm", "testo", "numero", "nota" }; %><%@ include file="_detail.jsp" %>
</form>
<acx:if wherecondition="<%=!id.isEmpty() && !id.equals(\"0\")%>"><a href="Parm.abl?cmd=cambiaBool&amp;id_parm=<%=id%>">Cambia 0/1</a></acx:if>
</body></html>
