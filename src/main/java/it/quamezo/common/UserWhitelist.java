/*
 * Maps a USER_WHITELIST row that links a whitelist entry to a user, holding both ids and a cached
 * copy of each linked object. Each id setter clears its cached object, and each getter passes the
 * field, the class and the id to getSecondaryObject and keeps the result. findByCR returns a page
 * of link rows joined to USERS and narrowed by the criteria's search words.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Link row in USER_WHITELIST between a Whitelist entry and a Users record.
 */
public class UserWhitelist extends DBAdapter implements Serializable{
	private long id_userWhitelist;
	private long id_whitelist;
	private long id_users;
	private Whitelist whitelist;
	private Users users;
	
	public UserWhitelist(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public UserWhitelist() {
		super();
	}
	public void setId_userWhitelist(long newId_usersWhitelist) {
		id_userWhitelist = newId_usersWhitelist;
	}
	/**
	 * Clearing the cached Whitelist makes the next getWhitelist call pass null with the new id,
	 * not the object loaded for the old id.
	 */
	public void setId_whitelist(long newId_whitelist) {
		id_whitelist = newId_whitelist;
		setWhitelist(null);
	}
	public void setId_users(long newId_users) {
		id_users = newId_users;
		setUsers(null);
	}
	public long getId_userWhitelist() {
		return id_userWhitelist;
	}
	public long getId_whitelist() {
		return id_whitelist;
	}
	public long getId_users() {
		return id_users;
	}
	public void setWhitelist(Whitelist newWhitelist) {
		whitelist = newWhitelist;
	}
	public Whitelist getWhitelist() {
		whitelist = (Whitelist) getSecondaryObject(whitelist, Whitelist.class, getId_whitelist());
		return whitelist;
	}
	public void setUsers(Users newUsers) {
		users = newUsers;
	}
	public Users getUsers() {
		users = (Users) getSecondaryObject(users, Users.class, getId_users());
		return users;
	}
	/* (non-Javadoc)
	 * @see it.quamezo.db.DBAdapter#checkDeleteCascade()
	 */
	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}
	/* (non-Javadoc)
	 * @see it.quamezo.db.DBAdapter#deleteCascade()
	 */
	@Override
	protected void deleteCascade() {
	}

	/**
	 * @return it.quamezo.util.Vectumerator
	 * @param CR UserWhitelistCR
	 */
	public Vectumerator findByCR(UserWhitelistCR CR,int pageNumber,int pageRows) {
		String s_Sql_Find = "select  A.* from USER_WHITELIST AS A, USERS AS B";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		// Keeps only link rows whose id_users has a matching USERS row; the search condition, if
		// any, is added after this one.
		wc.addWc("A.id_users = B.id_users");
		java.util.List<String> params = new java.util.ArrayList<String>();
	
		// Every space separated word must match the user's surname or name, and the words are joined with
		// and. "ro bi" gives two bracketed pairs with the parameters %ro%, %ro%, %bi%, %bi%.
		if (!CR.getSearchTxt().trim().isEmpty()) {
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");			
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				txt.append("(B.cognome like ? or B.nome like ?)");
				params.add("%" + token + "%");
				params.add("%" + token + "%");
				if (st.hasMoreTokens()) txt.append(" and ");
			}
			txt.append(")");
			wc.addWc(txt.toString());						
		}
		try	{
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// Values are bound in the order they were added, which matches the order of the
			// placeholders; JDBC indexes start at 1, hence i + 1.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			return findRows(stmt,  pageNumber,pageRows );
		} catch (SQLException e) {
			// The pooled connection is dropped and the method falls through to the empty result,
			// which looks the same as no match.
			removeCPConnection();
			handleDebug(e);
		}
		return AB_EMPTY_VECTUMERATOR;
	}	

	
}
