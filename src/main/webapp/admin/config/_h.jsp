<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="acx" uri="http://quamezo.it/acx" %><%--
 Shared by the generic pages: h() escapes a value for HTML.
--%><%!
	static String h(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
%>
