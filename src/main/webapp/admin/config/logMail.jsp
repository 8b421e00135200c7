<% String title = "Log mail", action = "LogMail.abl"; String[] fields = { "tsInvio", "lmTo", "lmCc", "oggetto", "testoMessaggio", "result" }; %><%@ include file="_detail.jsp" %>
</form>
</body></html>
