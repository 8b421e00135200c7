<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Stato</title></head><body>
<h1>Stato dell'applicazione</h1>
<p class="msg">${msg}</p>
<table id="stats">
  <tr><th>Versione</th><td>${stats.version}</td></tr>
  <tr><th>Avvio</th><td>${stats.startTime}</td></tr>
  <tr><th>Ora</th><td>${stats.currentTime}</td></tr>
  <tr><th>Attivo da</th><td>${stats.uptime}</td></tr>
  <tr><th>Richieste</th><td>${stats.totalHits}</td></tr>
  <tr><th>Memoria</th><td>${stats.memory}</td></tr>
</table>
</body></html>
