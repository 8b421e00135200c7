<% String title = "Indirizzo in blacklist", action = "Blacklist.abl"; String[] fields = { "ipAddress", "descrizione", "flgAttivo", "eMail", "notaBlacklist" }; %><%@ include file="_detail.jsp" %>
</form>
</body></html>
