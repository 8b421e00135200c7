<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
<%@ page import="it.quamezo.common.Parm, it.quamezo.common.ParmCR, it.quamezo.util.Vectumerator"%>
<% Vectumerator<Parm> list = new Vectumerator<>();
for (String c : new String[] {"A", "B"}) { Parm p = new Parm(); p.setCodice(c); p.setDescrizione("d" + c); list.add(p); }
request.setAttribute("list", list); Parm bean = new Parm(); bean.setFlgAdmin(1); if (request.getParameter("cr") == null) request.setAttribute("bean", bean); else request.setAttribute("CR", new ParmCR()); %>
[vec:<acx:optionvec vectumerator="list" boundcolumn="codice" desccolumn="descrizione" value="B">-</acx:optionvec>]
[nodesc:<acx:optionvec vectumerator="list" boundcolumn="codice">-</acx:optionvec>]
[none:<acx:optionvec vectumerator="none" boundcolumn="codice" desccolumn="descrizione">-</acx:optionvec>]
[flg:<acx:optionflg boundcolumn="flgAdmin" valuelist="0,1">-</acx:optionflg>]
[year:<acx:selectyear start="2020" stop="2022" value="2021"><select name="y"></select></acx:selectyear>]
[time:<acx:selecttime start="480" stop="540" value="510"><select name="t"></select></acx:selecttime>]
[noselect:<acx:selecttime start="480" stop="540">x</acx:selecttime>]
