<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="acx" uri="http://quamezo.it/acx" %><%--
 Generic list page, included by <bean>CR.jsp after it declares title, action (the servlet) and cols (the
 fields shown). The including page adds its own parts and closes body and html.
--%><%!
	static String h(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
%><%
	String idName = (String) request.getAttribute("_id_name");
	it.quamezo.db.CRAdapter CR = (it.quamezo.db.CRAdapter) request.getAttribute("CR");
	String searchTxt = CR == null ? "" : CR.getSearchTxt();
	String pageLink = action + "?cmd=search&searchTxt=" + java.net.URLEncoder.encode(searchTxt, "UTF-8") + "&pageNumber=#";
	if (request.getParameter("pageRow") != null)
		pageLink += "&pageRow=" + java.net.URLEncoder.encode(request.getParameter("pageRow"), "UTF-8");
%><html><head><title><%=title%></title></head><body>
<h1><%=title%></h1>
<p class="msg">${msg}</p>
<p class="grantMsg">${grantMsg}</p>
<form method="post" action="<%=action%>">
  <input type="hidden" name="cmd" value="search">
  <input type="text" name="searchTxt" value="<%=h(searchTxt)%>"> <input type="submit" value="Cerca">
</form>
<a href="<%=action%>?cmd=ni">Nuovo</a>
<table id="list">
  <tr><% for (String c : cols) { %><th><%=c%></th><% } %></tr>
  <acx:whilevec vectumerator="list"><tr><% for (String c : cols) { %><td><a href="<%=action%>?cmd=md&amp;<%=idName%>=<%=java.net.URLEncoder.encode(rowBean.get_Id(), "UTF-8")%>"><%=h(rowBean.getStringValueOfField(c))%></a></td><% } %></tr></acx:whilevec>
</table>
<p class="paging"><acx:prevvec vectumerator="list" link="<%=pageLink%>">&lt;&lt;</acx:prevvec>
<acx:vecpagelist vectumerator="list" link="<%=pageLink%>" separator=" "> </acx:vecpagelist>
<acx:nextvec vectumerator="list" link="<%=pageLink%>">&gt;&gt;</acx:nextvec></p>
