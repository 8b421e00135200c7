/*
 * Declares what the rest of the application reads from the user kept in the session object: ids,
 * names and their short forms, the profile, access grants looked up by class name, password
 * expiry, the change log, presence records, language and social account data. It extends
 * DbInterface, so implementations are also database objects.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DbInterface;
import it.quamezo.pre.Presenza;

import java.util.Hashtable;

/**
 * 
 Interfaccia dell' utente sull' applicazione
 per recuperare dati dall'oggetto sessione
 */
public interface UsersI extends DbInterface {
	String getChangeLog();

	long getId_userProfile();

	long getFlgPresenza();

	Presenza getUltimoMovimento();

	long getNextMovValido();

	String getCognomeNome();
	
	String getCognomeNomeSigla();
	
    String getDescrizione();
    
    String getCognome();

	String getCognomeSigla();
	
    String getNome();
    
    String getNomeSigla();

	UserProfile getUserProfile();

	void initApplicationParms(ApplParmFull AP);

	long getGrantType(String nomeClasse, boolean modByMainClass);

	long getGrantType(String nomeClasse);

	String translate(String str, String str2);

	long getId_users();

	long getFlgChangeLog();

	void resetChangeLog();

	PostazioneI getPostazione();

	String getScadenzaPasswordMessage();

	long getGiorniAScadenzaPassword();

	long getFlgSuper();
	
	Hashtable<String, Long> getHtAccess();

	String getImgFileName(int idFile);

	String getLogin();
	
	String getLang();

	boolean isSocialAccount();
	
	String getSocialIdType();

	boolean hasStatusMsg();

	String getCurrentHost();
	
}
