<% String title = "Indirizzo in blacklist", action = "Blacklist.abl"; String[] fields = { "ipAddress", "descrizione", "eMail", "notaBlacklist" }; %><%@ include file="_detail.jsp" %>
  <label>flgAttivo <select name="flgAttivo"><acx:optionflg boundcolumn="flgAttivo" valuelist="0,1">&nbsp;</acx:optionflg></select></label>
</form>
</body></html>
