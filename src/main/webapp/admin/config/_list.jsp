<%@ include file="_h.jsp" %><%--
 Generic list page, included by <bean>CR.jsp after it declares title, action (the servlet) and cols (the
 fields shown). The including page adds its own parts and closes body and html.
--%><%
	it.quamezo.db.CRAdapter CR = (it.quamezo.db.CRAdapter) request.getAttribute("CR");
%><html><head><title><%=title%></title></head><body>
<h1><%=title%></h1>
<p class="msg">${msg}</p>
<p class="grantMsg">${grantMsg}</p>
<form method="post" action="<%=action%>">
  <input type="hidden" name="cmd" value="search">
  <input type="text" name="searchTxt" value="<%=CR == null ? "" : h(CR.getSearchTxt())%>"> <input type="submit" value="Cerca">
</form>
<a href="<%=action%>?cmd=ni">Nuovo</a>
<%@ include file="_rows.jsp" %>
