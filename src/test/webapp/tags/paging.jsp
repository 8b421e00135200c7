<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
<%@ page import="it.quamezo.util.Vectumerator"%>
<% Vectumerator<String> list = new Vectumerator<>(); list.add("r"); list.setPageRow(10); list.setTotNumberOfRecords(100); list.setPageNumber(5);
Vectumerator<String> one = new Vectumerator<>(); one.add("r"); one.setPageRow(10); one.setPageNumber(1);
Vectumerator<String> near = new Vectumerator<>(); near.add("r"); near.setPageRow(10); near.setTotNumberOfRecords(50); near.setPageNumber(3);
request.setAttribute("list", list); request.setAttribute("one", one); request.setAttribute("near", near); %>
[prev:<acx:prevvec vectumerator="list" link="l.jsp?p=#">prev</acx:prevvec>]
[next:<acx:nextvec vectumerator="list" link="l.jsp?p=#" cssclass="n" useli="true">next</acx:nextvec>]
[pl:<acx:vecpagelist vectumerator="list" link="l.jsp?p=#" numberofpages="3">.</acx:vecpagelist>]
[pl2:<acx:vecpagelist2 vectumerator="list" link="l.jsp?p=#" numberofpages="3" separator="|">.</acx:vecpagelist2>]
[pl3:<acx:vecpagelist3 vectumerator="list" link="l.jsp?k=$x&p=#" numberofpages="3"><a href="#PAGE_LINK#">#PAGE_NUMBER#</a></acx:vecpagelist3>]
[near:<acx:vecpagelist vectumerator="near" link="l.jsp?p=#" numberofpages="3">.</acx:vecpagelist>]
[near2:<acx:vecpagelist2 vectumerator="near" link="l.jsp?p=#" numberofpages="3" separator="|">.</acx:vecpagelist2>]
[near3:<acx:vecpagelist3 vectumerator="near" link="l.jsp?p=#" numberofpages="3"><a href="#PAGE_LINK#">#PAGE_NUMBER#</a></acx:vecpagelist3>]
[one:<acx:prevvec vectumerator="one" link="l.jsp?p=#">prev</acx:prevvec><acx:nextvec vectumerator="one" link="l.jsp?p=#">next</acx:nextvec>]
[nolist:<acx:nextvec vectumerator="none" link="l.jsp">next</acx:nextvec>]
