<% String title = "Tipi postazione", action = "TipoPostazione.abl"; String[] fields = { "descrizione" }, cols = fields; %><%@ include file="_detail.jsp" %>
</form>
<%@ include file="_rows.jsp" %>
</body></html>
