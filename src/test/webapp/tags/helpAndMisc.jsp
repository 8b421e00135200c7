<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
[tree:<acx:helplisttree id_help="6100" solovisibili="true">.</acx:helplisttree>]
[jq:<acx:helplistjqtree id_help="6100" solovisibili="true">.</acx:helplistjqtree>]
[while:<acx:whilehelp id_HelpPadre="6100" id_HelpPadreSelected="6100"><%=rowBean.getCodice()%>;</acx:whilehelp>]
[notsel:<acx:whilehelp id_HelpPadre="6100">x</acx:whilehelp>]
[logo:<acx:productlogo width="20">.</acx:productlogo>]
[rnd:<acx:randomnumber startnumber="10" stopnumber="5"><%=rndNumber%></acx:randomnumber>][rnd0:<acx:randomnumber startnumber="3"><%=rndNumber%></acx:randomnumber>]
