<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
[data:<acx:whiledata dataDa="<%=java.sql.Date.valueOf(\"2026-02-27\")%>" dataA="<%=java.sql.Date.valueOf(\"2026-03-01\")%>">(<%=rowBean%>)</acx:whiledata>]
[nodata:<acx:whiledata dataDa="<%=java.sql.Date.valueOf(\"2026-03-01\")%>" dataA="<%=java.sql.Date.valueOf(\"2026-02-27\")%>">x</acx:whiledata>]
