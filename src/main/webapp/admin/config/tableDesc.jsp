<% String title = "Descrizione campo", action = "TableDesc.abl"; String[] fields = { "id_access", "nomeColonna", "label", "toolTip", "flgTipo", "flgHidden", "flgMandatory" }; %><%@ include file="_detail.jsp" %>
</form>
</body></html>
