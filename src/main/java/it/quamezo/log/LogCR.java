/*
 * Holds search criteria for log queries. Its string getters return a trimmed value, or an empty
 * string in place of null. Two ids each back a related entity, Users and Blacklist, which is
 * loaded lazily by primary key through the constructor's ApplParmFull. Setting either id clears
 * the cached entity, so the next getter call reloads it for the new id. The remaining fields are
 * plain holders with matching setters and getters.
 */
package it.quamezo.log;

import it.quamezo.common.Blacklist;
import it.quamezo.common.Users;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

import java.sql.Date;
import java.sql.Time;

/**
********************************************************************************
*
* LOG COLLECTION RETRIVER 
*
********************************************************************************
*/


public class LogCR extends CRAdapter {
//TABLE FIELDS

//PRIMARY FIELDS
private long id_log;
/**
 * Date and time bounds are kept as separate java.sql Date and Time values and are never combined
 * here.
 */
private Date dataLogDa;
private Time oraLogDa;
private Time oraLogA;
private Date dataLogA;

		private String descUser;
private String descLog;
private String descBlacklist;
private long id_users;
private long id_logonUsers;

private String ipAddress;
private Users users;
		private Blacklist blacklist;
		private long id_blacklist;
		/**
		 * Starts at -1 rather than 0, so a fresh criteria object holds -1 until setFlgMovimento is
		 * called.
		 */
		private long flgMovimento=-1;
		private String tabella;
		private String pk;
		private String pkValue;

public LogCR(ApplParmFull newApplParmFull) {super(newApplParmFull);}
public LogCR(){}
///////////////////
// PRIMARY FIELD //
///////////////////

	public void setId_log(long newId_log) { id_log = newId_log; }
	public void setDataLogDa(Date newDataLog) { dataLogDa = newDataLog; }
	public void setDescLog(String newDescrizione) { descLog = newDescrizione; }

/**
 * Clearing the cached Users here keeps getUsers from returning the entity of a previous id.
 */
@Override
public void setId_users(long newId_users) {id_users = newId_users; setUsers(null);}

	public void setIpAddress(String newIpAddress) { ipAddress = newIpAddress; }


public long getId_log() {return id_log;}
	public Date getDataLogDa() { return dataLogDa; } 
/**
 * Unlike getIpAddress, this getter trims the stored value as well as replacing null.
 */
public String getDescLog() {return descLog==null?"":descLog.trim(); } 
@Override
public long getId_users() {return id_users;}
public String getIpAddress() {return ipAddress==null?"":ipAddress; } 

//////////////////////
// FOREIGNER FIELDS //
//////////////////////

public void setUsers(Users newUsers) {users = newUsers;}

public Users getUsers() {

    // Loads only for a positive id; the loaded Users is cached until setId_users or setUsers
    // changes it.
    if (users==null && getId_users()>0) {
        users=new Users(getApFull());
        users.findByPrimaryKey(getId_users());
    }
    // For an id of 0 or less nothing is cached, so each call returns a new, empty Users.
    return users==null?new Users(getApFull()):users;
}




////////////
// TOOLS //
//////////


	public Blacklist getBlacklist() {
		// Same lazy pattern as getUsers: a positive id triggers one primary-key lookup, and the
		// result is kept for later calls.
		if (blacklist==null && getId_blacklist()>0) {
			blacklist=new Blacklist(getApFull());
			blacklist.findByPrimaryKey(getId_blacklist());
		}
		// With no positive id, each call builds a new empty Blacklist instead of returning null.
		return blacklist==null?new Blacklist(getApFull()):blacklist;
	}

	public long getId_blacklist() {
		return id_blacklist;
	}

	public void setBlacklist(Blacklist blacklist) {
		this.blacklist = blacklist;
	}

	public void setId_blacklist(long id_blacklist) {
		this.id_blacklist = id_blacklist;
		// Dropping the cached Blacklist forces getBlacklist to look up the new id on its next
		// call.
		setBlacklist(null);
	}

	public String getDescBlacklist() {
		return descBlacklist==null? AB_EMPTY_STRING : descBlacklist.trim();
	}

	public void setDescBlacklist(String descBlacklist) {
		this.descBlacklist = descBlacklist;
	}

	public Date getDataLogA() {
		return dataLogA;
	}

	public void setDataLogA(Date dataLogA) {
		this.dataLogA = dataLogA;
	}

	/**
	 * Static pass-through to Log.getMovimento, so a flag value such as getFlgMovimento() can be
	 * turned into text without a Log instance.
	 */
	public static final String getMovimento(long l_flgIngressoUscita) {
		return Log.getMovimento(l_flgIngressoUscita);
	}
	
		public long getFlgMovimento() {
			return flgMovimento;
		}

		public void setFlgMovimento(long flgMovimento) {
			this.flgMovimento = flgMovimento;
		}

		public String getDescUser() {
			return descUser==null?AB_EMPTY_STRING:descUser.trim();
		}

		public void setDescUser(String descUser) {
			this.descUser = descUser;
		}

		public long getId_logonUsers() {
			return id_logonUsers;
		}

		public void setId_logonUsers(long id_logonUsers) {
			this.id_logonUsers = id_logonUsers;
		}

		public String getTabella() {
			return tabella==null?AB_EMPTY_STRING:tabella.trim();
		}

		public void setTabella(String tabella) {
			this.tabella = tabella;
		}

		public Time getOraLogDa() {
			return oraLogDa;
		}

		public void setOraLogDa(Time oraLogDa) {
			this.oraLogDa = oraLogDa;
		}

		public Time getOraLogA() {
			return oraLogA;
		}

		public void setOraLogA(Time oraLogA) {
			this.oraLogA = oraLogA;
		}

		public String getPk() {
			return pk==null?AB_EMPTY_STRING:pk.trim();
		}

		public void setPk(String pk) {
			this.pk = pk;
		}

		public String getPkValue() {
			return pkValue==null?AB_EMPTY_STRING:pkValue.trim();
		}

		public void setPkValue(String pkValue) {
			this.pkValue = pkValue;
		}

	
}
