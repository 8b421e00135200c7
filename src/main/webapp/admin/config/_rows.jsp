<%--
 Rows of the generic list (one a bean of "list", the fields of cols, each linking its detail) and paging.
--%><%
	it.quamezo.db.CRAdapter rowsCR = (it.quamezo.db.CRAdapter) request.getAttribute("CR");
	String pageLink = action + "?cmd=search&searchTxt=" + java.net.URLEncoder.encode(rowsCR == null ? "" : rowsCR.getSearchTxt(), "UTF-8") + "&pageNumber=#";
	if (request.getParameter("pageRow") != null)
		pageLink += "&pageRow=" + java.net.URLEncoder.encode(request.getParameter("pageRow"), "UTF-8");
%><table id="list">
  <tr><% for (String c : cols) { %><th><%=c%></th><% } %></tr>
  <acx:whilevec vectumerator="list"><tr><% for (String c : cols) { %><td><a href="<%=action%>?cmd=md&amp;<%=request.getAttribute("_id_name")%>=<%=java.net.URLEncoder.encode(rowBean.get_Id(), "UTF-8")%>"><%=h(rowBean.getStringValueOfField(c))%></a></td><% } %></tr></acx:whilevec>
</table>
<p class="paging"><acx:prevvec vectumerator="list" link="<%=pageLink%>">&lt;&lt;</acx:prevvec>
<acx:vecpagelist vectumerator="list" link="<%=pageLink%>" separator=" "> </acx:vecpagelist>
<acx:nextvec vectumerator="list" link="<%=pageLink%>">&gt;&gt;</acx:nextvec></p>
