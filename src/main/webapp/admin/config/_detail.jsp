<%@ include file="_h.jsp" %><%--
 Generic detail page, included by <bean>.jsp after it declares title, action (the servlet) and fields.
 The form posts cmd=asq with act=save or act=del; the including page closes the form, body and html
 (a simple servlet's page adds the rows of _rows.jsp).
--%><%
	String idName = (String) request.getAttribute("_id_name");
	it.quamezo.db.DBAdapter bean = (it.quamezo.db.DBAdapter) request.getAttribute("bean");
	String id = bean == null ? "" : bean.get_Id();
%><html><head><title><%=title%></title></head><body>
<h1><%=title%></h1>
<p class="msg">${msg}</p>
<p class="grantMsg">${grantMsg}</p>
<a href="<%=action%>?cmd=search&amp;act2=back">Lista</a>
<form method="post" action="<%=action%>" id="detail">
  <input type="hidden" name="cmd" value="asq">
<% if (!java.util.Arrays.asList(fields).contains(idName)) { %>  <input type="hidden" name="<%=idName%>" value="<%=h(id)%>"><% } %>
<% for (String f : fields) { %>  <label><%=f%> <input type="text" name="<%=f%>" value="<%=bean == null ? "" : h(bean.getStringValueOfField(f))%>"></label><br>
<% } %>  <button name="act" value="save">Salva</button>
<acx:if wherecondition="<%=!id.isEmpty() && !id.equals(\"0\")%>">  <button name="act" value="del">Elimina</button></acx:if>
