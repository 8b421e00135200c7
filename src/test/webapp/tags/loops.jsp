<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
<%@ page import="it.quamezo.common.Parm, it.quamezo.util.Vectumerator"%>
<% Vectumerator<Parm> list = new Vectumerator<>();
for (String r : new String[] {"A,X,1", "A,X,2", "B,X,4", "B,X,5"}) {
	String[] f = r.split(","); Parm p = new Parm(); p.setTipoParm(f[0]); p.setCodice(f[1]); p.setDescrizione("d"); p.setNumero(Double.parseDouble(f[2])); list.add(p);
}
request.setAttribute("list", list); request.setAttribute("empty", new Vectumerator<Parm>()); %>
[vec:<acx:whilevec vectumerator="list" rowbeanname="p" rowbeanclass="it.quamezo.common.Parm" headercolumn="tipoParm,codice,descrizione" columntosum="numero"><acx:wvheader idx="0">{<%=p.getTipoParm()%>}</acx:wvheader><acx:wvheader idx="1">(<%=p.getCodice()%>)</acx:wvheader><%=p.getNumeroInt()%><acx:wvfooter idx="2">/2</acx:wvfooter><acx:wvfooter idx="1">/1</acx:wvfooter><acx:wvfooter idx="0">/0</acx:wvfooter></acx:whilevec> sum <%=list.getSumResult("numero")%>]
[empty:<acx:whilevec vectumerator="empty" rowbeanname="e">row</acx:whilevec>]
[for:<acx:for begin="1" end="3">(<%=_count%><%=Odd%>)</acx:for><acx:for begin="5" end="6" varname="i">(<%=i%>)</acx:for>]
[dir:<acx:whiledir dir="_tmp/tags/d/"><%=rowBean.getName()%>;</acx:whiledir>]
[nodir:<acx:whiledir dir="_tmp/tags/none/">x</acx:whiledir>]
[bookmark:<acx:bookmark rowbeanname="bm"><%=bm.getLink()%>;</acx:bookmark>]
