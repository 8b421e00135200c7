<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
<% if (request.getParameter("lang") != null) session.setAttribute("lang", request.getParameter("lang")); %>
[lang:<acx:lang>Ciao</acx:lang>]
[change:<acx:changelang targetlang="en"><a href="#">EN</a></acx:changelang>][hide:<acx:changelang targetlang="it" hide="true">IT</acx:changelang>]
<% request.setAttribute("_originalServletPath", "/shop/news-it.html"); %>
[static:<acx:changelang targetlang="en"><a href="#">EN</a></acx:changelang>]
<% request.setAttribute("_originalServletPath", "/shop/my-news"); %>
[nodot:<acx:changelang targetlang="en"><a href="#">EN</a></acx:changelang>]
[carica:<acx:caricalang/><%=request.getAttribute("_listaLang") == null ? "none" : ((java.util.List<?>) request.getAttribute("_listaLang")).size()%>]
[parm:<acx:parm codice="TAGS_P"><%=parm.getTesto()%></acx:parm>][noparm:<acx:parm codice="TAGS_NONE">x</acx:parm>]
[parmht:<acx:parm codice="TAGS_P" lang="en"><%=parm.getTesto()%></acx:parm>]
[noparmlang:<acx:parm codice="TAGS_NONE" lang="en" useHT="false">x</acx:parm>]
[parmlang:<acx:parm codice="TAGS_L" lang="en" useHT="false"><%=parm.getTesto()%></acx:parm>]
