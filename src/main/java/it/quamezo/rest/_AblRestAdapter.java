package it.quamezo.rest;

import it.quamezo.db.ApplParmFull;

/**
 * Supporto REST dell'applicazione.
 */
public class _AblRestAdapter {

	/**
	 * Ultimo passo di Parm.initMainParms: inizializza i parametri (tabella PARM) del supporto REST.
	 * Il package rest non legge alcun parametro, quindi non c'e' alcuna riga da inserire.
	 *
	 * @param ap applicazione
	 */
	public static void initApplicationParms(ApplParmFull ap) {
	}
}
