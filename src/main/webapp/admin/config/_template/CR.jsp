<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="acx" uri="http://quamezo.it/acx" %><%--
 Template of the page Access writes (see Access.PATH_*_PAGE_DEFAULT): it fills the placeholders when it writes the page.
--%><%
	<?=beanCRClass?> CR = (<?=beanCRClass?>) request.getAttribute("CR");
	if (CR == null) CR = new <?=beanCRClass?>();
	java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
	java.text.DateFormat df = new java.text.SimpleDateFormat("dd/MM/yyyy");
%><html><head><title><?=pageTitle?></title><script src="<?=javaScriptPage?>"></script></head><body>
<h1><?=pageTitle?></h1>
<p class="msg">${msg}</p>
<p class="grantMsg">${grantMsg}</p>
<form method="post" action="<?=className?>.abl">
<input type="hidden" name="cmd" value="search">
<?=hiddenFields?>
<?=detailBody?>
</form>
<a href="<?=className?>.abl?cmd=ni">Nuovo</a>
<table id="list"><tr><?=thead?></tr>
<acx:whilevec vectumerator="list" rowbeanclass="<?=beanClass?>"><tr><td><a href="<?=className?>.abl?cmd=md&amp;<%=request.getAttribute("_id_name")%>=<%=rowBean.get_Id()%>">&gt;</a></td><?=rowTd?></tr></acx:whilevec>
</table>
<acx:prevvec vectumerator="list" link="<?=className?>.abl?cmd=search&amp;pageNumber=#">&lt;&lt;</acx:prevvec>
<acx:nextvec vectumerator="list" link="<?=className?>.abl?cmd=search&amp;pageNumber=#">&gt;&gt;</acx:nextvec>
</body></html>
