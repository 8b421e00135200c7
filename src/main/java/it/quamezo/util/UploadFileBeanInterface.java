/*
 * Lets the object attached to an UploadFileCallable add a follow-up result after each transfer.
 */
package it.quamezo.util;

import it.quamezo.db.ResParm;

public interface UploadFileBeanInterface
{
	
	public ResParm impostaFileInviato();

}
