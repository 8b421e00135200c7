/*
 * Stores one attachment of a logged mail as a row of LOG_MAIL_ATTACH and keeps a copy of its file
 * on disk, in one folder for each log mail. save writes the row through the parent class first. If
 * a source path was set and that file exists, save then copies the file to getPathAllegato() plus
 * getNomeFileSuDisco(). delete removes the row first and removes the file only if that succeeds.
 * Because the folder is built from id_logMail, that id must be set before save or delete.
 */
package it.quamezo.log;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LogMailAttach extends _LogAdapter implements Serializable{

	private static final long serialVersionUID = 1448626122254L;

public LogMailAttach(ApplParmFull newApplParmFull){
	super(newApplParmFull);
}
public LogMailAttach(){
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

	/**
	 * Full path of a source file that save copies into the attachment folder; null or blank means
	 * save copies nothing.
	 */
	private String fileCompletoDaSalvare;
	
//----------------------------------------------------------------------------------------------------------------- 
public void setId_logMailAttach(long newId_logMailAttach){	
	this.id_logMailAttach = newId_logMailAttach;	
}


	public void setNomeFile(String newNomeFile){
		this.nomeFile = newNomeFile;
	}



	public void setId_logMail(long newId_logMail){
		this.id_logMail = newId_logMail;
		// Clears the cached LogMail so getLogMail loads the one for the new id.
		setLogMail(null);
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


public void setLogMail(LogMail newLogMail){
	this.logMail = newLogMail;	
}

public LogMail getLogMail(){
	// The cached object and the id go to getSecondaryObject, and its result replaces the cache.
	logMail = (LogMail)getSecondaryObject(logMail ,LogMail.class , getId_logMail());
	return logMail;
}

@Override
protected ResParm checkDeleteCascade(){
	ResParm resParm = new ResParm(true);
	// Da implementare a seconda dei casi
	return resParm;
}

public Vectumerator<LogMailAttach> findByCR(LogMailAttachCR CR, int pageNumber, int pageRows){

	String s_Sql_Find = "select A.* from LOG_MAIL_ATTACH AS A";
	String s_Sql_Order = "";

	WcString wc = new WcString();
	try{
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()  + s_Sql_Order);
		return (Vectumerator<LogMailAttach>) findRows(stmt,pageNumber,pageRows);
	}catch (SQLException e){
		// On an SQL error the pooled connection is dropped, the error goes to handleDebug, and the
		// shared empty Vectumerator is returned.
		removeCPConnection();
		handleDebug(e);
		return (Vectumerator<LogMailAttach>) AB_EMPTY_VECTUMERATOR;
	}
}
public String getNomeFileSuDisco(){
	return getNomeFile();
}

@Override
protected void deleteCascade() {
	// File.delete reports a missing file by returning false without throwing, and that result is
	// ignored here.
	new File(getPathAllegato()+getNomeFileSuDisco()).delete();
}

public String getPathAllegato() {
	// The parts are joined with no separator, so the parameter text must end with one: doc base
	// "/srv/app/" with text "attach/" and id 42 gives "/srv/app/attach/42/".
	return getDocBase() + 
			getParm("LOG_MAIL_ATTACH").getTesto() + 
			getId_logMail() + "/";
}


public void findByLogMailNomeFile(long l_id_logMail,String l_id_nomeFile){
	
	String s_Sql_Find = "select A.* from LOG_MAIL_ATTACH AS A";

	String s_Sql_Order = "";

	WcString wc = new WcString();
	// The id is a long, so it is put into the SQL text directly, while the file name is bound as
	// the single parameter.
	wc.addWc("A.id_logMail="+l_id_logMail);
	wc.addWc("A.nomeFile=?");
	try{
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()  + s_Sql_Order);
		stmt.setString(1, l_id_nomeFile);
		// Nothing is returned; the statement goes to findFirstRecord, and an SQL error only
		// reaches handleDebug.
		findFirstRecord(stmt);
	
	}catch (SQLException e){
		handleDebug(e);		

	}
}


public Vectumerator<LogMailAttach> findByLogMail(long l_id_logMail,int pageNumber, int pageRows){
	String s_Sql_Find = "select A.* from LOG_MAIL_ATTACH AS A";

	// Rows for one log mail come back sorted by file name and paged by pageNumber and pageRows.
	String s_Sql_Order = " order by A.nomeFile";

	WcString wc=new WcString();
	wc.addWc("A.id_logMail="+l_id_logMail);

	try{
		PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
		return (Vectumerator<LogMailAttach>) findRows(stmt,pageNumber,pageRows);
	}catch (SQLException e){
		handleDebug(e);		
	 return (Vectumerator<LogMailAttach>) AB_EMPTY_VECTUMERATOR;

	}
}


	public String getFileCompletoDaSalvare() {
		return fileCompletoDaSalvare == null ? "" : fileCompletoDaSalvare.trim() ;
	}
	public void setFileCompletoDaSalvare(String fileCompletoDaSalvare) {
		this.fileCompletoDaSalvare = fileCompletoDaSalvare;
	}

	@Override
	public ResParm save(){
		ResParm rp= super.save();
		
		// The copy happens only when the row was saved, a source path is set and that file exists.
		if(rp.getStatus() && !getFileCompletoDaSalvare().isEmpty() && isFileExist(getFileCompletoDaSalvare())){
			String targetFile = getPathAllegato() + getNomeFileSuDisco();
			(new File(targetFile)).delete();
			File pathAllegato = new File(getPathAllegato());
			if(!pathAllegato.exists()){
		        // mkdirs also creates any missing parent folders.
		        pathAllegato.mkdirs();    
		    }

			try{
				DBAdapter.copyFile(getFileCompletoDaSalvare(), targetFile);
			}catch(Exception e){
				handleDebug(e, 0);
				// A failed copy makes the result false even though the row is already saved.
				rp = new ResParm(false);
			}
		}
		
		return rp;
	}

	@Override
	public ResParm delete() {
	// The file on disk is removed only after the row is deleted successfully.

	if (getDBState() == 1){
		String s_sql_delete = "delete from" + " LOG_MAIL_ATTACH " + "where" + " id_logMailAttach=";
		ResParm rp = delete(s_sql_delete + getId_logMailAttach());
		if (rp.getStatus()){
			deleteCascade();
		}
		return rp;
	}

	return new ResParm();
}
}
