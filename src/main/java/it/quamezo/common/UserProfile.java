package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Persistent user profile. Its policy is a comma separated list of profile ids, where "*" stands
 * for all and "#" for none.
 */
public class UserProfile extends DBAdapter implements Serializable {
	private static final long serialVersionUID = 7761376941380158250L;
	public final static long TIPO_CLIENTE = 10;
	public final static long TIPO_FORNITORE = 20;

	private long id_userProfile;
	private String descrizione;
	private String policy;

public UserProfile() {
	super();
}
/**
 * UserProfile constructor comment.
 * @param newApplParmFull ApplParmFull
 */
public UserProfile(ApplParmFull newApplParmFull) {
	super(newApplParmFull);
}
/**
 * Method to check object and session parms before deleting record.
 * @return ResParm
 */
@Override
protected ResParm checkDeleteCascade() {
	return new ResParm(true);
}
/**
 * Checks whether the given profile id is allowed by this profile's policy.
 * @param l_id_profiloUtente long
 * @return boolean
 */
public boolean checkRights(long l_id_profiloUtente) {

	// getPolicy always reports "*" for profile 1, so profile 1 passes every check.
	if (getPolicy().equals("*"))
		return true;
	if (getPolicy().equals("#"))
		return false;

	StringTokenizer st =
		new StringTokenizer(getPolicy(), ",");

	while (st.hasMoreTokens()) {
		// Tokens are not trimmed. A token that is not a plain number, including one with spaces
		// around it, makes Long.parseLong throw to the caller.
		if (l_id_profiloUtente == Long.parseLong(st.nextToken())) {
			return true;
		}
	}
	return false;
}
/**
 * Method to delete Cascade for current object.
 */
@Override
protected void deleteCascade() {
}
/**
 * @param htable java.util.Hashtable
 */
@Override
public void fillObject(Hashtable htable) {
}
/**
 * Finds the profiles listed in a comma separated list;
 * "#" finds none, "*" finds all.
 * @return it.quamezo.util.Vectumerator
 * @param l_listaProfili java.lang.String
 */
public Vectumerator findProfiles(String l_listaProfili) {

	String s_Sql_Find = "select  A.* from USER_PROFILE  AS A";
	String wc = "";

	try {

		// "#" becomes an is-null test on the id, so no profile that has an id is found.
		if (l_listaProfili.equals("#")) {
			wc = " where id_userProfile is  null";
		} else if (!l_listaProfili.equals("*")) {
			StringTokenizer st =
				new StringTokenizer(l_listaProfili, ",");
			while (st.hasMoreTokens()) {
				// Ids pass through Long.parseLong before being concatenated, so only numbers reach
				// the SQL text. A bad token falls into the catch and returns the empty result. "3,
				// 5" gives " where id_userProfile=3 or id_userProfile=5".
				long l_id = Long.parseLong(st.nextToken().trim());
				if (!wc.isEmpty()) {
					wc = wc + " or id_userProfile=" + l_id;
				} else {
					wc = " where id_userProfile=" + l_id;
				}
			}
		}

		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
		return findRows(stmt);

	} catch (Exception e) {
		handleDebug(e);
	}

	return AB_EMPTY_VECTUMERATOR;
}
/**
 * Return all the profiles except profile 1.
 * @return Vectumerator
 */
public Vectumerator findUserProfiles() {

	String s_Sql_Find = "select  A.* from USER_PROFILE  AS A";
	// Profile 1, which getPolicy forces to "*", is left out here.
	String wc = "  where id_userProfile !=1";

	try {

		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
		return findRows(stmt);

	} catch (Exception e) {
		handleDebug(e);
	}

	return AB_EMPTY_VECTUMERATOR;
}
/**
 * Filtra i profili secondo la policy.
 * @param policy java.lang.String
 */
public Vectumerator findUserProfiles(String policy) {
	String s_Sql_Find = "select  A.* from USER_PROFILE  AS A";
	String wc = "";
	try {
		// A null policy throws NullPointerException in managePolicyFind; the catch below turns it
		// into the empty result.
		wc = managePolicyFind(policy, wc);
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
		return findRows(stmt);
	} catch (Exception e) {
		handleDebug(e);
	}

	return AB_EMPTY_VECTUMERATOR;
}
/**
 * @return java.lang.String
 */
@Override
public String getDescrizione() {
	return descrizione == null ? "" : descrizione;
}
/**
 * @return long
 */
public long getId_userProfile() {
	return id_userProfile;
}
/**
 * @return java.lang.String
 */
public String getPolicy() {
	// profile 1 always has policy "*"
	if (getId_userProfile()==1)
		return "*";
	// An unset policy reads as "#", which means no profiles.
	return policy == null ? "#" : policy;
}
/**
 * Adds to the where clause the condition for the given policy.
 * @param policy java.lang.String
 * @param l_wc java.lang.String
 * @return java.lang.String
 */
protected String managePolicyFind(String policy, String l_wc) {

	// An empty policy is treated the same as "#".
	if (policy.equals("#") || policy.isEmpty()) {

		l_wc = buildWc(l_wc, "A.id_userProfile is null");

	} else if (policy.equals("*")) {
		// no filter
	} else {
		StringTokenizer st =
			new StringTokenizer(policy, ",");

		String l_wcOr = "";

		while (st.hasMoreTokens()) {
			// Tokens are trimmed and then parsed; a non-numeric token throws NumberFormatException
			// to the caller.
			long l_id = Long.parseLong(st.nextToken().trim());
			if (!l_wcOr.isEmpty()) {
				l_wcOr = l_wcOr + " or id_userProfile=" + l_id;
			} else {
				l_wcOr = " id_userProfile=" + l_id;
			}
		}

		// The parentheses keep the or-list from binding with conditions already in l_wc. "2,4"
		// adds "( id_userProfile=2 or id_userProfile=4)".
		l_wc = buildWc(l_wc, "(" + l_wcOr + ")");
	}

	return l_wc;
}
/**
 * @param newDescrizione java.lang.String
 */
@Override
public void setDescrizione(String newDescrizione) {
	descrizione = newDescrizione;
}
/**
 * @param newId_profiloUtente long
 */
public void setId_userProfile(long newId_profiloUtente) {
	id_userProfile = newId_profiloUtente;
}
/**
 * @param newPolicy java.lang.String
 */
public void setPolicy(String newPolicy) {
	policy = newPolicy;
}
/**
 * @param newPrimaryKey long
 */
protected void setPrimaryKey(long newPrimaryKey) {
	setId_userProfile(newPrimaryKey);
}
/**
 * Method to set all the checking upon DB to previous value. default is true.
 * @return boolean
 */
@Override
protected boolean isUseSafeUpdate() {
	return true;
}
/**
 * Returns all the profiles; the criteria are not applied.
 */
public Vectumerator findByCR(UserProfileCR CR, int pageNumber, int pageRows) {
	// The criteria and paging arguments are ignored, and every row is returned.
	return findAll();
}

}
