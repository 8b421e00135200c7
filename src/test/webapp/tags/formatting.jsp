<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
[num:<acx:numberformat maxfd="2" minfd="2">1234.5</acx:numberformat>][zero:<acx:numberformat>0</acx:numberformat>][bad:<acx:numberformat>abc</acx:numberformat>]
[nf:<acx:nf max="3" min="1"/><%=((java.text.NumberFormat) request.getAttribute("nf3")).format(2.5)%>]
[date:<acx:dateformat dataformat="yyyy">2026-03-01</acx:dateformat>][date2:<acx:dateformat>2026-03-01</acx:dateformat>][date3:<acx:dateformat>1/3</acx:dateformat>]
[time:<acx:timeformat>14:30:00</acx:timeformat>][short:<acx:timeformat>9:30</acx:timeformat>][null:<acx:timeformat>null</acx:timeformat>]
[html:<acx:htmltextformat>a<b & "c"
d</acx:htmltextformat>][nonl:<acx:htmltextformat changenl="false">a
d</acx:htmltextformat>]
[script:<acx:scripttextformat>it's "x"</acx:scripttextformat>]
