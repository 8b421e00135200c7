<% String title = "Blacklist", action = "Blacklist.abl"; String[] cols = { "ipAddress", "descrizione", "flgAttivo" }; %><%@ include file="_list.jsp" %>
</body></html>
