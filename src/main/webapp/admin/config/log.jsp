<% String title = "Log", action = "Log.abl"; String[] fields = { "dataLog", "oraLog", "flgMovimento", "descrizione", "ipAddress", "id_users", "tabella", "pkValue" }; %><%@ include file="_detail.jsp" %>
</form>
</body></html>
