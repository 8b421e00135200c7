/*
 * Holds search criteria for attachment rows: attachment id, file name, owning log mail id and a
 * LogMail loaded only when first asked for.
 */
package it.quamezo.log;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class LogMailAttachCR extends CRAdapter {

public LogMailAttachCR(ApplParmFull newApplParmFull){
	super(newApplParmFull);
}
public LogMailAttachCR(){
	super();
}
	/**  id_logMailAttach   */
	private long id_logMailAttach ;
	
	/**  nomeFile   */
	private String nomeFile ;
	
	/**  id_logMail   */
	private long id_logMail ;
	
	/**  Class LogMail logMail   */
	private LogMail logMail ;
//----------------------------------------------------------------------------------------------------------------- 

public void setId_logMailAttach(long newId_logMailAttach){
	this.id_logMailAttach = newId_logMailAttach;	
}




	public void setNomeFile(String newNomeFile){
		this.nomeFile = newNomeFile;
	}



	public void setId_logMail(long newId_logMail){
		this.id_logMail = newId_logMail;
		// Clears the cached LogMail so the next getLogMail loads it for the new id.
		setLogMail(null);
	}



	public void setLogMail(LogMail newLogMail){
		this.logMail = newLogMail;	
	}




	public long getId_logMailAttach(){
		return id_logMailAttach;
	}


	public String getNomeFile(){
		return nomeFile == null ? "" : nomeFile.trim() ;
	}


	public long getId_logMail(){
		return id_logMail;
	}


public LogMail getLogMail(){
	// getSecondaryObject receives the cached object and the id, and its result replaces the cache.
	logMail = (LogMail)getSecondaryObject(logMail ,LogMail.class , getId_logMail());
	return logMail;
}

}
