/*
 * Holds search criteria for logged mails: id, send date, text, result, To, Cc and Bcc, subject and
 * two user ids. The text getters trim their values and return an empty string when a field is
 * null. Users is loaded from id_users on first use, and changing that id clears it.
 */
package it.quamezo.log;

import it.quamezo.common.Users;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

import java.sql.Date;

public class LogMailCR extends CRAdapter {
	 private long id_logMail ;
	 private Date dataInvio ;
	 private String testoMessaggio ;
	 private String result ;
	private String lmBcc ;
	private String lmCc ;
	private String lmTo ;
	private long id_users;
	private Users  users;
	private String oggetto;
	private long id_logonUsers;




public LogMailCR(ApplParmFull newApplParmFull){
	super(newApplParmFull);
}
public LogMailCR(){
	super();
}
/**  id_logMail   */

public void setId_logMail(long newId_logMail){

	this.id_logMail = newId_logMail;	
}

/**  dataInvio   */

public void setDataInvio(Date newDataInvio){

	this.dataInvio = newDataInvio;	
}

/**  testoMessaggio			**/
public void setTestoMessaggio(String newTestoMessaggio){

	this.testoMessaggio = newTestoMessaggio;	
}



public void setResult(String newResult){

	this.result = newResult;	
}


public long getId_logMail(){
	return id_logMail;
}


public Date getDataInvio(){
	return dataInvio;
}


public String getTestoMessaggio(){
	return testoMessaggio == null ? "" : testoMessaggio.trim() ;
}


public String getResult(){
	return result == null ? "" : result.trim() ;
}



public String getLmBcc(){
	return lmBcc == null ? "" : lmBcc.trim() ;
}


public String getLmCc(){
	return lmCc == null ? "" : lmCc.trim() ;
}


public String getLmTo(){
	return lmTo == null ? "" : lmTo.trim() ;
}
public void setLmBcc(String newBcc) {
	this.lmBcc = newBcc;
	
}
public void setLmCc(String newCc) {
	this.lmCc = newCc;
	
}
public void setLmTo(String newTo) {
	this.lmTo = newTo;
	
}
public Users getUsers() {
	// A lookup happens only when nothing is cached and the id is positive, so an id of 0 never
	// reaches the database.
	if(users == null && getId_users() > 0){
		users = new Users(getApFull());
		users.findByPrimaryKey(getId_users());
	}
	// When no user is cached, a new, empty Users is returned each call, never null.
	return users == null ? new Users(getApFull()) : users;
}

public void setUsers(Users newUsers) {
	this.users = newUsers;
}
@Override
public long getId_users() {
	
	return this.id_users;
}
/**  id_users   */
@Override
public void setId_users(long newId_users) {
	this.id_users = newId_users;
	// Clears the cached Users so getUsers reloads it for the new id.
	this.setUsers(null);
	}
public String getOggetto() {
	return oggetto == null ?  AB_EMPTY_STRING : oggetto.trim() ;
}
public void setOggetto(String oggetto) {
	this.oggetto = oggetto;
}
public long getId_logonUsers() {
	return id_logonUsers;
}
public void setId_logonUsers(long id_logonUsers) {
	this.id_logonUsers = id_logonUsers;
}


}
