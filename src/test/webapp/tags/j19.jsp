<%@ taglib prefix="acx" uri="http://quamezo.it/acx"%>
<acx:if wherecondition="<%=1 > 2%>">no1</acx:if><acx:else>else1</acx:else>
