/*
 * Stores and queries audit rows of the LOG table: each row holds a movement code, date and time,
 * IP, user, an optional blacklist entry and, for record changes, the table, key name and key
 * value. The static add* methods build a Log from their arguments or from a DBAdapter bean and
 * save it through one private addLog, which stamps the date and time and caps the description
 * length. findByCR turns a LogCR filter into a where clause with placeholders and then binds them
 * in the same order, adding a TOP limit on SQL Server for paging. Bulk removal runs by age through
 * deleteLogs from the crontab job, by filter through deleteByCR, or in a background thread guarded
 * by a shared static flag.
 */
package it.quamezo.log;

import it.quamezo.common.Blacklist;
import it.quamezo.common.CrontabInterface;
import it.quamezo.common.Users;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DriversJdbc;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

@SuppressWarnings("serial")
public class Log extends _LogAdapter implements Serializable, CrontabInterface {


	// SERIALIZABLE ID
	private static final long serialVersionUID = 5384159915688831912L;

	// CRONTAB
	// m h dayOfM. mon dayOfW.
	public static final String CRONTAB_DAILY_JOB = "it.quamezo.common.Log 0 0 * * * ";
	public static final String CROBTAB_DAILY_JOB_NAME = "Pulizia Log giornaliera";

	// FLAG MOVIMENTI
	public static final long MOV_ALTRO = 0;
	public static final long MOV_LOGIN = 1;										// L'utente e' connesso
	public static final long MOV_LOGOUT = 2;									// L'utente e' disconnesso
	public static final long MOV_LOGIN_ERRATO = 3;								// Login errato
	public static final long MOV_LOGIN_NON_VALIDO = 4;							// Login non valido
	public static final long MOV_LOGIN_CANCELLATO = 5;							// Login cancellato
	public static final long MOV_LOGIN_BLACKLISTED = 10;						// Login in blacklist
	public static final long MOV_LOGIN_IP_NON_CONSENTITO = 15;					// Login da ip non consentito
	public static final long MOV_IP_BLACKLISTED = 16;							// Ip in blacklist
	public static final long MOV_CANCELLAZIONE_RECORD = 20;
	public static final long MOV_CANCELLAZIONE_RECORD_LOGICA = 21;
	public static final long MOV_CANCELLAZIONE_RECORD_FALLITA = 22;
	public static final long MOV_CREAZIONE_RECORD = 30;
	public static final long MOV_AGGIORNAMENTO_RECORD = 31;
	public static final long MOV_AGGIORNAMENTO_RECORD_FALLITO = 32;
	public static final long MOV_INITIAL_UPDATE_DB = 40;
	public static final long MOV_FATAL = 99;
	public static final long MOV_TUTTI = -1;

	// LABEL DESCRIZIONE
	public static final String LABEL_REQUEST_URL = "<B>REQUEST URL</B>";
	public static final String LABEL_SQL_QUERY = "<B>SQL QUERY</B>";
	public static final String LABEL_PK = "PK: ";
	public static final String LABEL_DASH_SEPARATOR = "---------------------------";
	public static final String LABEL_DESC_RECORD = "<B>BEAN DESCRIPTION</B>";
	public static final String LABEL_REQUEST_IP_ADDRESS = "REQUEST IP: ";


	/**
	 * Lazily loaded by getBlacklist; it is reset to null whenever id_blacklist changes, so a
	 * cached entry never outlives its id.
	 */
	private Blacklist blacklist;
	private Date dataLog;
	private Time oraLog;
	private String descrizione;
	private long flgMovimento;
	/**
	 * Zero means no blacklist entry: getBlacklist loads only for values above 0, and addLog passes
	 * 0 for every movement but MOV_LOGIN_BLACKLISTED.
	 */
	private long id_blacklist;
	private long id_log;
	private long id_users;
	private String ipAddress;
	/**
	 * For record movements these three hold the bean's table name, key column name and key value;
	 * other movements store empty strings.
	 */
	private String tabella;
	private String pk;
	private String pkValue;

	/**
	 * Lazily loaded by getUsers and cleared by setId_users, as with blacklist.
	 */
	private Users users;



	public Log() {
		super();
	}

	public Log(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);		// per ora non eseguo il controllo
	}

	@Override
	public ResParm delete() {
		// Runs the delete only when getDBState() returns 1; in any other state no SQL is sent and
		// a default ResParm comes back.
		if (this.getDBState() == 1) {
			final String s_sql_delete = "delete from LOG where id_log=";
			return delete(s_sql_delete + this.getId_log());
		} else {
			return new ResParm();
		}
	}

	/**
	 * Deletes every row matching CR one at a time, stopping at the first failed delete and
	 * returning that result. The message reports how many rows were removed before the end.
	 */
	public ResParm deleteByCR(LogCR CR) {

		ResParm rp = new ResParm(true);

		Log bean = new Log (this.getApFull());

		// Page 1 is always requested: rows deleted in one pass drop out of the next query, so page
		// 1 moves forward until the query comes back empty, which ends the outer loop; a query
		// error also ends it, since findByCR then returns the empty Vectumerator.
		int nrighe = 100;

		int count = 0;
		Vectumerator vec;
		while ((vec = bean.findByCR(CR, 1, nrighe)).hasMoreElements()) {
			while (vec.hasMoreElements()) {
				Log row = (Log) vec.nextElement();
				ResParm rpDel = row.delete();
				if (!rpDel.getStatus()) return rpDel;
				count++;
			}
		}
		rp.setMsg("Cancellazione Massiva: n. log cancellati: "+count);

		return rp;

	}

	@Override
	protected void deleteCascade() {
	}

	/**
	 * Builds and runs the filtered query, newest lastUpdTmst first. The where clause and its bound
	 * values come from findByCRCreateWC and findByCRCreateStmtDate, which must add placeholders in
	 * the same order. On a SQL Server database the select is capped with TOP so the server returns
	 * only the rows up to the end of the requested page.
	 */
	public Vectumerator<Log> findByCR(LogCR CR, int pageNumber, int pageRows) {

		boolean flgOttimizzo=true;
		int start=0;
		int stop=0;
		if (flgOttimizzo) {
			// Page 0 is treated as page 1. With pageNumber=3 and pageRows=20, stop is 40+20=60, so
			// SQL Server is asked for TOP 60 and findRows picks rows 41 to 60.
			if (pageNumber==0) pageNumber=1;
			start=(pageNumber-1)*pageRows;
			stop=start + pageRows;
		}

		StringBuffer s_Sql_Find = new StringBuffer("select A.* from LOG AS A");
		if (flgOttimizzo) {
			// db types using the TOP syntax
			if (this.getApFull().getDbType()==DriversJdbc.MS_SQL_SERVER_2005_2008 || this.getApFull().getDbType()==DriversJdbc.MS_SQL_SERVER_2000) {
				// This replacement has to happen before findByCRCreateWC runs, because that method
				// appends joined tables to s_Sql_Find; swapping the buffer afterwards would lose
				// the USERS or blacklist join.
				s_Sql_Find = new StringBuffer("select  TOP " + stop +" A.* from LOG AS A");
			}
		}
		final String s_Sql_Order = " order by A.lastUpdTmst desc";

		WcString wc = new WcString();
		findByCRCreateWC(CR, s_Sql_Find, wc);

		try {
			PreparedStatement stmt;

			if ((pageNumber==0 && pageRows==0) || (!flgOttimizzo) ) {

				stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);

			} else {

				// Both database families prepare the same text here; the TOP limit, when needed,
				// is already inside s_Sql_Find.
				if (this.getApFull().getDbType()!=DriversJdbc.MS_SQL_SERVER_2005_2008 && this.getApFull().getDbType()!=DriversJdbc.MS_SQL_SERVER_2000) {

					stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order );

				} else {

					stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order );

				}

			}
			findByCRCreateStmtDate(CR, stmt);


			if ((pageNumber==0 && pageRows==0) || (!flgOttimizzo) ) {

				return (Vectumerator<Log>) findRows(stmt, pageNumber, pageRows);

			} else {

				if (this.getApFull().getDbType()==DriversJdbc.MS_SQL_SERVER_2005_2008 || this.getApFull().getDbType()==DriversJdbc.MS_SQL_SERVER_2000) {


					Vectumerator<Log> vec = (Vectumerator<Log>) findRows(stmt, pageNumber, pageRows);
					vec.setPageNumber(pageNumber);
					// Because TOP caps the result at stop rows, the total held by vec may fall
					// short of the real count; when the page reaches that cap a count(*) with the
					// same filter sets the true total.
					if ((stop) >= vec.getTotNumberOfRecords()-1) {
						vec.setTotNumberOfRecords(findByCRTotRecord(CR));
					}

					return vec;

				} else {

					Vectumerator<Log> vec = (Vectumerator<Log>) findRows(stmt,pageNumber,pageRows);
					return vec;

				}


			}


		} catch (SQLException e) {
			handleDebug(e);
		}
		// Reached only after an SQLException, so a query error looks like an empty result to
		// callers such as deleteByCR.
		return (Vectumerator<Log>) AB_EMPTY_VECTUMERATOR;	// Vectumerator with nothing...


	}

	// binds the parameters of the where clause built by findByCRCreateWC, in the same order
	private void findByCRCreateStmtDate(LogCR CR, PreparedStatement stmt) {
		// Placeholder order must follow findByCRCreateWC exactly: description tokens, user tokens,
		// blacklist tokens, then tabella, pk, pkValue, start date and end date. With descLog
		// "mario rossi" and tabella set, "%mario%" goes to 1 and 2, "%rossi%" to 3 and 4, and the
		// table name to 5.
		try
		{
			int dataCount=1;
			dataCount = findByCRBindTokens(CR.getDescLog(), stmt, dataCount);
			dataCount = findByCRBindTokens(CR.getDescUser(), stmt, dataCount);
			dataCount = findByCRBindTokens(CR.getDescBlacklist(), stmt, dataCount);
			if (!CR.getTabella().isEmpty()) {
				stmt.setString(dataCount, CR.getTabella());
				dataCount++;
			}
			if (!CR.getPk().isEmpty()) {
				stmt.setString(dataCount, CR.getPk());
				dataCount++;
			}
			if (!CR.getPkValue().isEmpty()) {
				stmt.setString(dataCount, CR.getPkValue());
				dataCount++;
			}
			if (CR.getDataLogDa()!=null) {
				stmt.setDate(dataCount,CR.getDataLogDa());
				dataCount++;
			}
			if (CR.getDataLogA()!=null) {
				stmt.setDate(dataCount,CR.getDataLogA());
				dataCount++;
			}
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	// binds each blank separated token as "%token%" to the two placeholders of its clause
	private int findByCRBindTokens(String text, PreparedStatement stmt, int paramIndex) throws SQLException {
		// Each token has two placeholders in its clause (description or IP, surname or name,
		// e-mail or IP), so the same pattern is bound twice and the index moves on by two per
		// token. It uses the same tokenizer and separator as findByCRCreateWC, so the counts
		// match.
		if (!text.trim().equals("")) {
			final StringTokenizer st = new StringTokenizer(text.trim()," ");
			while (st.hasMoreTokens()) {
				final String pattern = "%"+st.nextToken()+"%";
				stmt.setString(paramIndex++, pattern);
				stmt.setString(paramIndex++, pattern);
			}
		}
		return paramIndex;
	}

	/**
	 * Adds one condition per filled field of CR; the user id and movement code are long values
	 * joined into the text, while every string and date gets a placeholder bound later in
	 * findByCRCreateStmtDate.
	 */
	private void findByCRCreateWC(LogCR CR, StringBuffer s_Sql_Find, WcString wc) {

		// Only logon user 1 sees failed logins. The "is null" part keeps rows with no code, since
		// in SQL a comparison with null is neither true nor false and would drop them.
		if (CR.getId_logonUsers()!=1) {
			wc.addWc("(A.flgMovimento!="+MOV_LOGIN_ERRATO+" or A.flgMovimento is null)");		// non faccio vedere gli errori di autenticazione se non sono "system"
		}

		if (CR.getId_users()!=0) {
			wc.addWc("A.id_users="+CR.getId_users());
		}

		// Every token must match: "a b" becomes ((descrizione like ? or ipAddress like ?) and
		// (descrizione like ? or ipAddress like ?)).
		if (!CR.getDescLog().trim().equals("")) {
			final StringTokenizer st = new StringTokenizer(CR.getDescLog().trim()," ");
			final StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				st.nextToken();
				txt.append("(A.descrizione like ? or A.ipAddress like ?)");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		if (!CR.getDescUser().trim().equals("")) {
			// Searching by user name joins USERS on id_users, so rows with no matching user drop
			// out of the result.
			s_Sql_Find.append(", USERS AS C");
			wc.addWc("A.id_users=C.id_users");

			final StringTokenizer st = new StringTokenizer(CR.getDescUser().trim()," ");
			final StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				st.nextToken();
				txt.append("(C.cognome like ? or C.nome like ?)");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());

		}

		if (!CR.getDescBlacklist().trim().equals("")) {
			// The join on the blacklist table limits the result to rows linked to a blacklist
			// entry whose e-mail or IP matches every token.
			s_Sql_Find.append(", BLASCKLIT AS B");
			wc.addWc("A.id_blacklist=B.id_blascklist");

			final StringTokenizer st = new StringTokenizer(CR.getDescBlacklist().trim()," ");
			final StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				st.nextToken();
				txt.append("(B.eMail like ? or B.ipAddress like ?)");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());

		}

		// Code 0 also matches rows with a null code, a positive code matches exactly, and a
		// negative one such as MOV_TUTTI adds no condition.
		if (CR.getFlgMovimento()==0) {
			wc.addWc("(A.flgMovimento is null or A.flgMovimento=0)");
		} else if (CR.getFlgMovimento()>0) {
			wc.addWc("A.flgMovimento="+CR.getFlgMovimento());
		}

		if (!CR.getTabella().isEmpty()) {
			wc.addWc("A.tabella=?");
		}

		if (!CR.getPk().isEmpty()) {
			wc.addWc("A.pk=?");
		}

		if (!CR.getPkValue().isEmpty()) {
			wc.addWc("A.pkValue=?");
		}

		if (CR.getDataLogDa()!=null) {
			wc.addWc("A.dataLog>=?");
		}

		if (CR.getDataLogA()!=null) {
			wc.addWc("A.dataLog<=?");
		}

	}

	/**
	 * Counts rows with the same where clause and bindings as findByCR, with no TOP or order. On
	 * any error it logs and returns 0.
	 */
	private int findByCRTotRecord(LogCR CR) {
		StringBuffer s_Sql_Find = new StringBuffer("select count(*) as tot from LOG AS A ");
		WcString wc = new WcString();
		findByCRCreateWC(CR, s_Sql_Find, wc);

		try
		{
			PreparedStatement stmt;
			stmt = getConn().prepareStatement(s_Sql_Find + wc.toString());
			findByCRCreateStmtDate(CR, stmt);
			return (int) getTots(stmt);
		} catch (Exception e) {
			handleDebug(e);
		}
		return 0;
	}

	/**
	 * Lists one user's rows newest first; the id is a long joined into the text, and paging is
	 * left to findRows without a TOP limit.
	 */
	public Vectumerator<Log> findByUser(long l_id_users, int pageNumber, int pageRows) {
		String s_Sql_Find = "select  A.* from LOG AS A";
		String s_Sql_Order = " order by lastUpdTmst desc";

		WcString wc = new WcString();
		wc.addWc("A.id_users="+l_id_users);
		try
		{
			PreparedStatement stmt;

			stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return (Vectumerator<Log>) findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
		}
		return (Vectumerator<Log>) AB_EMPTY_VECTUMERATOR;	// Vectumerator with nothing...
	}

	public Blacklist getBlacklist() {
		// Loads the entry once when the id is positive and keeps it; with no id a new empty
		// Blacklist is returned on every call and nothing is cached.
		if (blacklist==null && getId_blacklist()>0) {
			blacklist= new Blacklist(getApOrig());
			blacklist.findByPrimaryKey(getId_blacklist());
		}
		return (blacklist==null)?new Blacklist(getApOrig()):this.blacklist;
	}

	public Date getDataLog() {
		return dataLog;
	}

	@Override
	public String getDescrizione() {
		return (descrizione==null)?"":descrizione.trim();
	}

	/**
	 * Builds HTML for display: a bold movement label, then for most codes a three-column table
	 * made from the description's bean, request URL and SQL sections, plus the blacklist details
	 * when there is an entry.
	 */
	public String getDescrizioneCompleta() {
		final StringBuilder sb = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SS");
		sb.append("<b>Mov.: "+this.getMovimento()+"</b> <br>");
		// MOV_ALTRO and MOV_INITIAL_UPDATE_DB rows hold free text without section markers, so the
		// whole description is converted as it is.
		if (this.getFlgMovimento()!=MOV_ALTRO && this.getFlgMovimento()!=MOV_INITIAL_UPDATE_DB) {
			if (!getDescrizione().isEmpty() && ! getDescrizione().isEmpty()) {
				try {
					// If either marker is absent, indexOf gives -1 and substring throws; the empty
					// catch then leaves only the movement header and any blacklist part.
					String beanDescription = getDescrizione().substring(0,getDescrizione().indexOf(LABEL_DASH_SEPARATOR+LABEL_REQUEST_URL));
					String requestUrl = getDescrizione().substring(getDescrizione().indexOf(LABEL_DASH_SEPARATOR+LABEL_REQUEST_URL),getDescrizione().indexOf(LABEL_DASH_SEPARATOR+LABEL_SQL_QUERY));
					String sqlQuery = getDescrizione().substring(getDescrizione().indexOf(LABEL_DASH_SEPARATOR+LABEL_SQL_QUERY),getDescrizione().length());
					sb.append("<table width=\"100%\"><tr>");

					sb.append("<td style=\"vertical-align:top\">");
					sb.append(convertStringToHtml(beanDescription));
					sb.append("</td>");

					sb.append("<td style=\"vertical-align:top\">");
					sb.append(convertStringToHtml(requestUrl));
					sb.append("</td>");

					sb.append("<td style=\"vertical-align:top\">");
					sb.append(convertStringToHtml(sqlQuery));
					sb.append("</td>");

					sb.append("</tr></table>");
				} catch (Exception exception) {
				}
			}
			if (getId_blacklist()>0) {
				sb.append(getBlacklist().getDescrizioneCompleta());
			}
			return sb.toString();
		} else {
			return convertStringToHtml(getDescrizione());
		}
	}

	public long getFlgMovimento() {
		return flgMovimento;
	}

	public long getId_blacklist() {
		return id_blacklist;
	}

	public long getId_log() {
		return id_log;
	}

	public long getId_users() {
		return id_users;
	}

	public String getIpAddress() {
		return (ipAddress==null)?"":ipAddress;
	}

	public String getMovimento() {
		return getMovimento(this.getFlgMovimento());
	}

	public Users getUsers() {
		// Same lazy load as getBlacklist: a positive id loads and caches the user, otherwise a
		// fresh empty Users comes back each time.
		if (users==null && getId_users()>0) {
			users= new Users(getApOrig());
			users.findByPrimaryKey(getId_users());
		}
		return (users==null)?new Users(getApOrig()):this.users;
	}

	public void setBlacklist(Blacklist blacklist) {
		this.blacklist = blacklist;
	}

	public void setDataLog(Date timeStampLog) {
		this.dataLog = timeStampLog;
	}

	@Override
	public void setDescrizione(String newDescrizione) {
		this.descrizione = newDescrizione;
	}

	public void setFlgMovimento(long flgLog) {
		this.flgMovimento = flgLog;
	}

	public void setId_blacklist(long id_blacklist) {
		this.id_blacklist = id_blacklist;
		// Clearing the cached entry makes the next getBlacklist load the one for the new id.
		this.setBlacklist(null);
	}

	public void setId_log(long newId_log) {
		this.id_log = newId_log;
	}

	public void setId_users(long newId_users) {
		this.id_users = newId_users;
		// Clearing the cached user makes the next getUsers load the one for the new id.
		this.setUsers(null);
	}

	public void setIpAddress(String newIpAddress) {
		this.ipAddress = newIpAddress;
	}

	public void setUsers(Users newUsers) {
		this.users = newUsers;
	}

	/**
	 * Deletes every row whose dataLog is on or before today minus days. With days=30 the cutoff is
	 * the current date moved back 30 days; days=0 is raised to 1, so the current day's rows are
	 * never removed by a zero value.
	 */
	public ResParm deleteLogs(int days) {
		String s_Sql_Delete= "delete from LOG";
		WcString wc = new WcString();
		wc.addWc("dataLog<=?");
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Delete + wc.toString() );
			if (days==0) {
				days=1;
			}
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -days);
			java.sql.Date dataLimite = new java.sql.Date(cal.getTimeInMillis());
			stmt.setDate(1, dataLimite );
			ResParm rp = delete(stmt);
			if (rp.getStatus()) {
				// The message is set only on success; a failed delete returns the ResParm from
				// delete(stmt) as it came.
				rp.setMsg("Cancellazione Log "+this.getApFull().getDatabase()+" di giorni "+days+" fino alla data "+dataLimite+" effettuata.");
			}
			return rp;
		} catch (SQLException e) {
			handleDebug(e);
			return new ResParm(false, e);
		}
	}

	/**
	 * The record helpers log a DBAdapter bean: its description, request IP, last updating user,
	 * table name, key name and key value, with no blacklist entry.
	 */
	public static final ResParm addCancellazioneRecord(DBAdapter theBean) {
		return addLog(theBean.getApFull(), MOV_CANCELLAZIONE_RECORD, theBean.getDescRecord(), theBean.getReqIpAddress(), theBean.getLastUpdId_user(),0,theBean.getTableBeanName(), theBean.get_IdName(), theBean.get_Id());
	}

	public static final ResParm addCancellazioneRecordLogico(DBAdapter theBean) {
		return addLog(theBean.getApFull(), MOV_CANCELLAZIONE_RECORD_LOGICA, theBean.getDescRecord(), theBean.getReqIpAddress(), theBean.getLastUpdId_user(),0,theBean.getTableBeanName(), theBean.get_IdName(), theBean.get_Id());
	}

	public static final ResParm addCancellazioneRecordFallita(DBAdapter theBean, String reason) {
		return addLog(theBean.getApFull(), MOV_CANCELLAZIONE_RECORD_FALLITA, reason+"<br>"+ theBean.getDescRecord(), theBean.getReqIpAddress(), theBean.getLastUpdId_user(),0,theBean.getTableBeanName(), theBean.get_IdName(), theBean.get_Id());
	}

	public static final ResParm addAggiornamentoRecordFallito(DBAdapter theBean, String reason) {
		return addLog(theBean.getApFull(), MOV_AGGIORNAMENTO_RECORD_FALLITO, reason+"<br>"+  theBean.getDescRecord(), theBean.getReqIpAddress(), theBean.getLastUpdId_user(),0,theBean.getTableBeanName(), theBean.get_IdName(), theBean.get_Id());
	}

	public static final ResParm addAggiornamentoRecord(DBAdapter theBean) {
		return addLog(theBean.getApFull(), MOV_AGGIORNAMENTO_RECORD, theBean.getDescRecord(), theBean.getReqIpAddress(), theBean.getLastUpdId_user(),0,theBean.getTableBeanName(), theBean.get_IdName(), theBean.get_Id());
	}

	public static final ResParm addAltro(ApplParmFull ap, String l_ip, long l_id_users, String l_descrizione) {
		return addLog(ap, Log.MOV_ALTRO, l_descrizione, l_ip, l_id_users,0);
	}

	public static final ResParm addCreazioneRecord(DBAdapter theBean) {
		return addLog(theBean.getApFull(), MOV_CREAZIONE_RECORD, theBean.getDescRecord(), theBean.getReqIpAddress(), theBean.getLastUpdId_user(),0,theBean.getTableBeanName(), theBean.get_IdName(), theBean.get_Id());
	}

	public static final ResParm addInitialUpdateDb(ApplParmFull ap, String l_ip, long l_id_users, String l_descrizione) {
		return addLog(ap, Log.MOV_INITIAL_UPDATE_DB, l_descrizione, l_ip, l_id_users,0);
	}

	/**
	 * Used by the login and free-text movements, which have no table or key, so those three fields
	 * are stored as empty strings.
	 */
	private static final ResParm addLog (ApplParmFull ap, long l_flgMov, String l_descrizione, String l_ip, long l_id_users,  long l_id_blacklist) {
		return addLog(ap, l_flgMov, l_descrizione, l_ip, l_id_users, l_id_blacklist,"","","");
	}

	/**
	 * Fills a new Log with the current date and time and saves it, returning save's result. A null
	 * ap gives a failure ResParm without touching the database.
	 */
	private static final ResParm addLog (ApplParmFull ap, long l_flgMov, String l_descrizione, String l_ip, long l_id_users, long l_id_blacklist, String l_tabella, String l_pk, String l_pk_value) {
		if (ap!=null) {
			Log log = new Log (ap);
			log.setFlgMovimento(l_flgMov);
			log.setIpAddress(l_ip);
			log.setDataLog(DBAdapter.getToday());
			log.setOraLog(DBAdapter.getNow());
			// A description of 70000 characters is stored as its first 65535; a null description
			// leaves the field null, which getDescrizione reads as an empty string.
			int maxlen=65535;
			if (l_descrizione!=null) {
				if (l_descrizione.length()<maxlen) {
					log.setDescrizione(l_descrizione);
				} else {
					log.setDescrizione(l_descrizione.substring(0,maxlen));
				}
			}
			log.setId_users(l_id_users);
			log.setId_blacklist(l_id_blacklist);

			log.setTabella(l_tabella);
			log.setPk(l_pk);
			log.setPkValue(l_pk_value);

			return log.save();
		} else {
			return new ResParm(false, "Error!. No Appl Parm defined. Could not save log");
		}
	}

	public static final ResParm addLogin (ApplParmFull ap, String l_ip, long l_id_users) {
		// User id 1 is never logged for these movements: a success ResParm is returned and no row
		// is written.
		if (l_id_users==1) {
			return new ResParm(true, "Log Override!");
		}
		return addLog(ap, Log.MOV_LOGIN, null, l_ip, l_id_users,0);
	}

	public static final ResParm addLoginBlacklisted (ApplParmFull ap, String l_ip, long l_id_users, long l_id_blacklist) {
		if (l_id_users==1) {
			return new ResParm(true, "Log Override!");
		}
		return addLog(ap, Log.MOV_LOGIN_BLACKLISTED, null, l_ip, l_id_users, l_id_blacklist);
	}

	public static final ResParm addLoginIpNonConsentito (ApplParmFull ap, String l_ip, long l_id_users) {
		if (l_id_users==1) {
			return new ResParm(true, "Log Override!");
		}
		return addLog(ap, Log.MOV_LOGIN_IP_NON_CONSENTITO, null, l_ip, l_id_users,0);
	}
	public static final ResParm addIpBlacklisted (ApplParmFull ap, String l_ip, long l_id_users, Blacklist bl) {
		if (l_id_users==1) {
			return new ResParm(true, "Log Override!");
		}
		// The blacklist entry is put into the description as text, and id_blacklist stays 0, so
		// getDescrizioneCompleta adds no blacklist section for this movement.
		return addLog(ap, Log.MOV_IP_BLACKLISTED,bl.getDescrizioneCompleta(), l_ip, l_id_users,0);
	}

	public static final ResParm addLoginCancellato (ApplParmFull ap, String l_ip, long l_id_users, Date l_dataFineVld) {
		if (l_id_users==1) {
			return new ResParm(true, "Log Override!");
		}
		SimpleDateFormat df = new SimpleDateFormat ("dd/MM/yyyy");
		String l_descrizione = "Data cancellazione: "+df.format(l_dataFineVld);
		return addLog(ap, Log.MOV_LOGIN_CANCELLATO, l_descrizione, l_ip, l_id_users,0);
	}

	public static final ResParm addLoginErrato (ApplParmFull ap, String l_ip, String l_descrizione) {
		// A failed login has no known user, so id_users is 0 and there is no id 1 check; findByCR
		// shows these rows only to logon user 1.
		return addLog(ap, Log.MOV_LOGIN_ERRATO, l_descrizione, l_ip, 0,0);
	}

	public static final ResParm addLoginNonValido (ApplParmFull ap, String l_ip, long l_id_users) {
		if (l_id_users==1) {
			return new ResParm(true, "Log Override!");
		}
		return addLog(ap, Log.MOV_LOGIN_NON_VALIDO, null, l_ip, l_id_users,0);
	}

	public static final ResParm addLogout (ApplParmFull ap, String l_ip, long l_id_users) {
		if (l_id_users==1) {
			return new ResParm(true, "Log Override!");
		}
		return addLog(ap, Log.MOV_LOGOUT, null, l_ip, l_id_users,0);
	}

	/**
	 * Maps a movement code to its label; any code not listed gives "??".
	 */
	public static final String getMovimento(long l_flgIngressoUscita) {

		if (l_flgIngressoUscita == MOV_ALTRO) {
			return "Altri mov." ;
		} else if (l_flgIngressoUscita == MOV_LOGIN) {
			return "Login" ;
		} else if (l_flgIngressoUscita == MOV_LOGOUT) {
			return "Logout" ;
		} else if (l_flgIngressoUscita == MOV_LOGIN_ERRATO) {
			return "Login Errato" ;
		} else if (l_flgIngressoUscita == MOV_LOGIN_NON_VALIDO) {
			return "Login non valido" ;
		} else if (l_flgIngressoUscita == MOV_LOGIN_CANCELLATO) {
			return "Login Cancellato" ;
		} else if (l_flgIngressoUscita == MOV_LOGIN_BLACKLISTED) {
			return "Login Blacklisted" ;
		} else if (l_flgIngressoUscita == MOV_LOGIN_IP_NON_CONSENTITO) {
			return "Login da ip non consentito" ;
		} else if (l_flgIngressoUscita == MOV_IP_BLACKLISTED) {
			return "Ip in blacklist" ;
		} else if (l_flgIngressoUscita == MOV_CANCELLAZIONE_RECORD) {
			return "Cancellazione record" ;
		} else if (l_flgIngressoUscita == MOV_CANCELLAZIONE_RECORD_FALLITA) {
			return "Cancellazione record FALLITA " ;
		} else if (l_flgIngressoUscita == MOV_CANCELLAZIONE_RECORD_LOGICA) {
			return "Canc. logica record " ;
		} else if (l_flgIngressoUscita == MOV_CREAZIONE_RECORD) {
			return "Creazione record " ;
		} else if (l_flgIngressoUscita == MOV_AGGIORNAMENTO_RECORD) {
			return "Aggiornamento record " ;
		} else if (l_flgIngressoUscita == MOV_AGGIORNAMENTO_RECORD_FALLITO) {
			return "Aggiornamento record FALLITA " ;
		} else if (l_flgIngressoUscita == MOV_INITIAL_UPDATE_DB) {
			return "Aggiornamento Database all'avvio " ;
		} else if (l_flgIngressoUscita == MOV_FATAL) {
			return "FATAL ERROR " ;
		} else if (l_flgIngressoUscita == MOV_TUTTI) {
			return "-- tutti --" ;
		} else {
			return "??" ;
		}

	}

	@Override
	public ResParm crontabJob(ApplParmFull ap) {
		ResParm rp = new ResParm(true);

		int dayLogs = ap.getParm("LOG_GG").getNumeroInt();
		int dayLogsMail = ap.getParm("LOG_MAIL_GG").getNumeroInt();



		if ( (dayLogs>0 || dayLogsMail>0))
		{
			// Skip!
		} else {
			rp = new ResParm(false, "Crontab LOG job not started. LOG_GG and LOG_GG set to 0 days. Shouldn't be here!");
			return rp;
		}

		if (dayLogs>0) {
			Log log = new Log(ap);
			// When LOG_GG is 0 rp keeps the initial success value, and only the mail log result is
			// appended to it.
			rp= log.deleteLogs(dayLogs);
		}

		// cancellazione dei log mail legati al tracciamento
		if (dayLogsMail>0) {
			LogMail logMail = new LogMail(ap);
			rp.append(logMail.deleteLogs(dayLogsMail));
		}

		return rp;
	}


	/**
	 * The lock on Log.class makes checking the flag and starting the thread one step, so two
	 * callers cannot both start a deletion; the thread constructor sets the flag before it
	 * returns, inside that lock.
	 */
	public final ResParm cancellazioneMassiva(LogCR CR) {

		synchronized (Log.class) {
			if (!isThreadAttivo()) {
				// esegui
				new ThreadCancellaLog(CR);
				return new ResParm (true, "Thread CANCELLAZIONE LOG avviato");
			} else {
				return new ResParm (false, "ATTENZIONE!! Thread in esecuzione!!!");
			}
		}
	}



	public static final ResParm addFatal(ApplParmFull ap, String l_ip, long l_id_users, String l_descrizione) {
		return addLog(ap, MOV_FATAL, l_descrizione, l_ip, l_id_users,0);
	}


	/**
	 * Inner class so it can use the enclosing Log's getApOrig and handleDebug. It runs the same
	 * page-1 delete loop as deleteByCR but stops by throwing on the first failed delete, and it
	 * always clears the shared flag when it ends.
	 */
	class ThreadCancellaLog extends Thread {

		private LogCR CR;

		public ThreadCancellaLog (LogCR CR) {
			this.CR = CR;
			// Sets the flag before start() so isThreadAttivo reports true as soon as the
			// constructor returns.
			if (!isThreadAttivo()) {
				threadCancellaLog = true;
				start();
			}
		}

		@Override
		public void run() {

			Timer timer = new Timer();
			timer.start();
			System.out.println("##############\nCANCELLAZIONE LOG\nSTART: "+timer.getTStart().toString());
			try {

				final Log bean = new Log (getApOrig());
				final int nrighe = 100;
				int count = 0;
				Vectumerator<Log> vec;
				while ((vec = bean.findByCR(this.CR, 1, nrighe)).hasMoreElements()) {
					while (vec.hasMoreElements()) {
						final Log row = vec.nextElement();
						ResParm rpDel = row.delete();
						if (!rpDel.getStatus()) throw new Exception("record id_log="+row.getId_log()+" non cancellato");
						count++;
						// Progress text that other threads can read while the deletion runs; it is
						// updated after each deleted row.
						threadCancellaLogMsg = "Attenzione! Thread CANCELLAZIONE LOG in esecuzione!!! Record processati:  "+count;
					}
				}
				Log.this.handleDebug("CANCELLAZIONE LOG. CANCELLATI " + count + " record.", 4);

				timer.stop();

				System.out.println("STOP: " + timer.getTStop().toString());
				System.out.println("DURATA: " + timer.getDurataHourMin() + "\nCANCELLAZIONE coda messaggi concluso\n****************");

			} catch (final Exception e) {
				Log.this.handleDebug(" ERRORE! CANCELLAZIONE LOG. "+e.getMessage()+"\n"+e.getStackTrace(), 0);
			} finally {
				// Cleared in finally so an error does not block later runs of
				// cancellazioneMassiva.
				threadCancellaLog = false;
			}

		}

	}

	/**
	 * Static and volatile, so every Log instance and thread sees the same state; only one bulk
	 * deletion thread runs at a time.
	 */
	public static volatile boolean threadCancellaLog = false;
	public static String threadCancellaLogMsg = "";
	public static boolean isThreadAttivo() {
		return threadCancellaLog;
	}

	public String getTabella() {
		return (tabella==null)?"":tabella.trim();
	}

	public void setTabella(String tabella) {
		this.tabella = tabella;
	}

	public Time getOraLog() {
		return oraLog;
	}

	public void setOraLog(Time oraLog) {
		this.oraLog = oraLog;
	}

	public String getPk() {
		return (pk==null)?"":pk.trim();
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getPkValue() {
		return (pkValue==null)?"":pkValue.trim();
	}

	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}
	/**
	 * Removes every log row of one user in a single statement; the id is a long, so only a number
	 * is joined into the text.
	 */
	public static final ResParm delUserLog(ApplParmFull ap, long l_id_users) {
		Log log = new Log(ap);
		return log.update("delete from LOG where id_users="+l_id_users);
	}


}
