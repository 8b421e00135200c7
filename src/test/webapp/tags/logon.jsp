<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
[logon:<acx:logon>in</acx:logon><acx:elselogon>out</acx:elselogon>]
[css:<acx:customcss><link href="css/colors/green/site.css"></acx:customcss>]
[nowc:<acx:logon wherecondition="<%=false%>">in</acx:logon><acx:elselogon>out</acx:elselogon>]
