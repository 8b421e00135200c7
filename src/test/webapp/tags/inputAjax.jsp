<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
<% it.quamezo.common.Parm bean = new it.quamezo.common.Parm(); bean.setId_parm(5); request.setAttribute("bean", bean); %>
[aj:<acx:inputajax boundcolumn="id_parm" action="Parm.abl?cmd=aj" returndata="x"><input type="text" name="codice" value="C5"/></acx:inputajax>]
[blank:<acx:inputajax boundcolumn="id_parm" action="Parm.abl"> </acx:inputajax>]
[bs4:<acx:inputajaxbs4 bean="bean" boundcolumn="id_parm" action="Parm.abl?cmd=aj"><input type="text" name="codice"/></acx:inputajaxbs4>]
[nobound:<acx:inputajax action="Parm.abl" resultboundcolumn="id_parm"><input type="text" name="codice"/></acx:inputajax>]
[bs4nobound:<acx:inputajaxbs4 action="Parm.abl" resultboundcolumn="id_parm"><input type="text" name="codice"/></acx:inputajaxbs4>]
[bs4blank:<acx:inputajaxbs4 boundcolumn="id_parm" action="Parm.abl"> </acx:inputajaxbs4>]
