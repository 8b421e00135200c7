<% String title = "Profili utente", action = "UserProfile.abl"; String[] fields = { "descrizione", "policy" }, cols = fields; %><%@ include file="_detail.jsp" %>
</form>
<%@ include file="_rows.jsp" %>
</body></html>
