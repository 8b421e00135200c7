<% String title = "Cache campi", action = "FieldCache.abl"; String[] fields = { "fieldTag", "descrizione" }, cols = fields; %><%@ include file="_detail.jsp" %>
</form>
<%@ include file="_rows.jsp" %>
</body></html>
