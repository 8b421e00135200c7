<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="acx" uri="http://quamezo.it/acx" %><%--
 Template of the page Access writes (see Access.PATH_*_PAGE_DEFAULT): it fills the placeholders when it writes the page.
--%><%
	<?=beanClass?> bean = (<?=beanClass?>) request.getAttribute("bean");
	if (bean == null) bean = new <?=beanClass?>();
	java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
	java.text.DateFormat df = new java.text.SimpleDateFormat("dd/MM/yyyy");
%><html><head><title><?=pageTitle?></title><script src="<?=javaScriptPage?>"></script></head><body>
<h1><?=pageTitle?></h1>
<p class="msg">${msg}</p>
<p class="grantMsg">${grantMsg}</p>
<form method="post" action="<?=className?>.abl">
<input type="hidden" name="cmd" value="asq"><input type="hidden" name="<%=request.getAttribute("_id_name")%>" value="<%=bean.get_Id()%>">
<?=hiddenFields?>
<?=detailBody?>
<button name="act" value="save">Salva</button> <button name="act" value="del">Elimina</button>
</form>
</body></html>
