<%@ page contentType="text/html; charset=UTF-8" %>
<% String cp = request.getContextPath(); %>
<% if (request.getAttribute("javax.servlet.include.request_uri") == null) { %><p class="msg">${msg}</p><% } %>
<ul id="menu">
  <li><a href="<%=cp%>/admin/config/Users.abl">Utenti</a></li>
  <li><a href="<%=cp%>/admin/config/Parm.abl">Parametri</a></li>
  <li><a href="<%=cp%>/admin/config/Access.abl">Accessi</a></li>
  <li><a href="<%=cp%>/admin/config/AccessGroup.abl">Gruppi di accessi</a></li>
  <li><a href="<%=cp%>/admin/config/TableDesc.abl">Descrizione tabelle</a></li>
  <li><a href="<%=cp%>/admin/config/UserProfile.abl">Profili utente</a></li>
  <li><a href="<%=cp%>/admin/config/TipoPostazione.abl">Tipi postazione</a></li>
  <li><a href="<%=cp%>/admin/config/FieldCache.abl">Cache campi</a></li>
  <li><a href="<%=cp%>/admin/config/Blacklist.abl">Blacklist</a></li>
  <li><a href="<%=cp%>/admin/config/Log.abl">Log</a></li>
  <li><a href="<%=cp%>/admin/config/LogMail.abl">Log mail</a></li>
  <li><a href="<%=cp%>/admin/menu/StatusMsg.abl">Messaggi di stato</a></li>
  <li><a href="<%=cp%>/admin/help/HelpA.abl">Help</a></li>
  <li><a href="<%=cp%>/admin/help/ExcludeKeywords.abl">Parole escluse</a></li>
  <li><a href="<%=cp%>/Presenza.abl">Presenze</a></li>
  <li><a href="<%=cp%>/admin/config/ToolLte.abl">Strumenti</a></li>
  <li><a href="<%=cp%>/Lang.abl?lang=en&hrf=<%=cp%>/admin/menu/Index.abl">English</a>
      <a href="<%=cp%>/Lang.abl?lang=it&hrf=<%=cp%>/admin/menu/Index.abl">Italiano</a></li>
  <li><a href="<%=cp%>/Logon.abl?cmdIU=login">Logout</a></li>
</ul>
