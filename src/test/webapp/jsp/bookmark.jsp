<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="acx" uri="http://quamezo.it/acx" %>
<ul><acx:bookmark rowbeanname="bi"><li>${bi.bookmarkItemId}:${bi.link}${bi.itemDescription}</li></acx:bookmark></ul>
