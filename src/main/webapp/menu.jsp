<%@ page contentType="text/html; charset=UTF-8" %>
<html lang="${sessionScope.lang}"><head><title>Menu</title></head><body>
<p class="msg">${msg}</p>
<jsp:include page="/admin/menu/_inc-menu.jsp"/>
</body></html>
