package it.quamezo.rest;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Centralizza la creazione dell'HttpClient Apache con impostazioni comuni: - timeout connessione - timeout lettura - gestione cookie disabilitata. Zero
 * dipendenze da Spring.
 */
public class HttpClientConfig {

	/**
	 * Crea e configura un nuovo CloseableHttpClient Apache.
	 */

	public CloseableHttpClient createHttpClient() {
		// Timeout sulla connessione (ms)
		int connectTimeout = 5000;

		// Timeout sulla risposta (ms)
		int socketTimeout = 30000;

		// Costruiamo le opzioni di richiesta
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectTimeout).setConnectionRequestTimeout(5000).setSocketTimeout(socketTimeout).build();

		// Costruiamo il client vero e proprio
		CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).disableCookieManagement().build();

		// Each call builds a new client that the caller must close. The 5000 ms connection request
		// timeout limits the wait for a pooled connection, apart from the connect and socket
		// timeouts.
		return client;
	}
}
