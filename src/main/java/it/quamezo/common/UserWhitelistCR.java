/*
 * Carries criteria for searching USER_WHITELIST links, with the same ids and cached Whitelist and
 * Users objects as the link row itself; setting an id clears the matching cached object, and the
 * getters fetch it through getSecondaryObject.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class UserWhitelistCR extends CRAdapter {

	private long id_userWhitelist;
	private long id_whitelist;
	private long id_users;
	private Whitelist whitelist;
	private Users users;
	
	public UserWhitelistCR(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public UserWhitelistCR() {
		super();
	}
	public void setId_userWhitelist(long newId_usersWhitelist) {
		id_userWhitelist = newId_usersWhitelist;
	}
	public void setId_whitelist(long newId_whitelist) {
		id_whitelist = newId_whitelist;
		setWhitelist(null);
	}
	/**
	 * Overrides the CRAdapter setter so the users id lives in this class's own field, which the
	 * overriding getId_users reads back.
	 */
	@Override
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
	@Override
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

}
