package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * I command-row mi servono per le ricerche, evito di passare direttamente l'oggetto del db e gestisco tutta la logica
 * di gestione dei parametri per la query
 */
public class UsersCR extends CRAdapter{

	private String flgValido; 
	private boolean code1 = false;
	/**
	 * 0 means no profile, and getUserProfile skips the lookup for it.
	 */
	private long id_userProfile =0;
	private String policy;
	private UserProfile userProfile;
	private String txtRicerca;
	private String cognome;
	private String eMail;
	private String login;
	private String nome;
	/**
	 * These flags start at -1 rather than 0, so 0 is a value a caller has to set explicitly.
	 */
	private long flgPresenza = -1;
	private String codFisc;
	private long flgMl=-1;
	private long flgControlCode=-1;
	private long id_usersS;
	
	public UsersCR() {
		super();
	}
	
	public UsersCR(Users theUser) {
		super();
		// The policy is copied from the user's profile, so theUser and its profile must not be
		// null. Profile 1 yields "*".
		setPolicy(theUser.getUserProfile().getPolicy());
	}

	public UsersCR(ApplParmFull newAp) {
		super();
		setApFull(newAp);
	}
	public UsersCR(ApplParmFull newAp,Users theUser) {
		super();
		setApFull(newAp);
		setPolicy(theUser.getUserProfile().getPolicy());
	}
	
	
	public String getFlgValido() {
		return flgValido == null ? "" : flgValido;
	}
	public long getId_userProfile() {
		return id_userProfile;
	}

	/**
	 * @return java.lang.String
	 */
	public String getPolicy() {
		// An unset policy reads as the empty string, not "#"; UserProfile.managePolicyFind treats
		// both the same way.
		return policy == null ? AB_EMPTY_STRING : policy;
	}

	public UserProfile getUserProfile() {

		// The lookup runs only while nothing is cached and the id is nonzero. Any failure is
		// ignored and leaves the field null.
		if ((userProfile == null) && (getId_userProfile()!=0) ){
			try {

				userProfile = new UserProfile(getApFull());
				userProfile.findByPrimaryKey(new Long(getId_userProfile()));
				if (userProfile.getDBState()!=1) userProfile = null;
				
			} catch (Exception e) {
				userProfile = null;
			}
		}

		// Never returns null. With no id or a failed lookup, a new unbound UserProfile is returned
		// and not cached; its getPolicy gives "#" because its id is 0 and its policy is null.
		return userProfile == null ? new UserProfile() : userProfile;
	}
	public void setFlgValido(String newFlgValido) {
		flgValido = newFlgValido;
	}
	
	/**
	 * A profile already cached by getUserProfile is kept; setUserProfile(null) is needed before it
	 * loads the new id.
	 */
	public void setId_userProfile(long newId_profiloUtente) {
		id_userProfile = newId_profiloUtente;
	}

	public void setPolicy(String newPolicy) {
		policy = newPolicy;
	}

	public void setUserProfile(UserProfile newProfiloUtente) {
		userProfile = newProfiloUtente;
	}

	/**
	 * @return the txtRicerca
	 */
	public String getTxtRicerca() {
		return txtRicerca == null ? "" : txtRicerca;
	}

	/**
	 * @param txtRicerca the txtRicerca to set
	 */
	public void setTxtRicerca(String txtRicerca) {
		this.txtRicerca = txtRicerca;
	}

	/**
	 * @return the code1
	 */
	public boolean isCode1() {
		return code1;
	}

	/**
	 * @param code1 the code1 to set
	 */
	public void setCode1(boolean code1) {
		this.code1 = code1;
	}

	/**
	 * @return the cognome
	 */
	public String getCognome() {
		return cognome == null ? AB_EMPTY_STRING : cognome;
	}

	/**
	 * @param cognome the cognome to set
	 */
	public void setCognome(String cognome) {
		this.cognome = cognome;
	}

	/**
	 * @return the email
	 */
	public String getEMail() {
		return eMail == null ? AB_EMPTY_STRING : eMail;
	}

	/**
	 * @param mail the email to set
	 */
	public void setEMail(String mail) {
		this.eMail = mail;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return login == null ? AB_EMPTY_STRING : login;
	}

	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * @return the nome
	 */
	public String getNome() {
		return nome == null ? AB_EMPTY_STRING : nome;
	}

	/**
	 * @param nome the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @return the flgPresenza
	 */
	public long getFlgPresenza() {
		return flgPresenza;
	}

	/**
	 * @param flgPresenza the flgPresenza to set
	 */
	public void setFlgPresenza(long flgPresenza) {
		this.flgPresenza = flgPresenza;
	}

	/**
	 * @return the codFisc
	 */
	public String getCodFisc() {
		// Trimmed, and null reads as empty.
		return codFisc == null ? AB_EMPTY_STRING : codFisc.trim();
	}

	/**
	 * @param codFisc the codFisc to set
	 */
	public void setCodFisc(String codFisc) {
		this.codFisc = codFisc;
	}

	/**
	 * @return the flgMl
	 */
	public long getFlgMl() {
		return flgMl;
	}

	/**
	 * @param flgMl the flgMl to set
	 */
	public void setFlgMl(long flgMl) {
		this.flgMl = flgMl;
	}

	/**
	 * @return the flgControlCode
	 */
	public long getFlgControlCode() {
		return flgControlCode;
	}

	/**
	 * @param flgControlCode the flgControlCode to set
	 */
	public void setFlgControlCode(long flgControlCode) {
		this.flgControlCode = flgControlCode;
	}

	/**
	 * @return the id_usersS
	 */
	public long getId_usersS() {
		return id_usersS;
	}

	/**
	 * @param id_usersS the id_usersS to set
	 */
	public void setId_usersS(long id_usersS) {
		this.id_usersS = id_usersS;
	}	
	
}
