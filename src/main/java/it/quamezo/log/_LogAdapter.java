package it.quamezo.log;

import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DBAdapterException;
import it.quamezo.db.DriversJdbc;
import it.quamezo.db.ResParm;
import it.quamezo.util.Debug;
import it.quamezo.util.StringTokenizer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Base for entities stored in a separate log database, named after the application database plus
 * "_log". The original ApplParmFull is kept so that parameters, locale, debug settings and users
 * still come from the application side.
 */
public abstract class _LogAdapter extends DBAdapter {
	private static final long serialVersionUID = -304608528508940820L;
	/**Suffisso database di log - si attacca alla fine del database vero e proprio*/
	public static final String LOG_DATABASE_SUFF = "_log";
	/**
	 * Nome classe blacklist sempre presente
	 */
	public final static String BLACKLIST_CLASS_NAME = "it.quamezo.common.Blacklist";
	/**  Nome file creazione database per i log  */
	private static final String CREATE_LOG_FILE = "createLog";
	
	private ApplParmFull apOrig;
	
	
	public _LogAdapter(){
		super();
	}
	public _LogAdapter(ApplParmFull newApplParmFull){
		super(newApplParmFull);
	}
	/**
	 * Nessun controllo di cancellazione per il database dei log.
	 * @see it.quamezo.db.DBAdapter#checkDeleteCascade()
	 */
	@Override
	protected ResParm checkDeleteCascade() throws DBAdapterException, SQLException {
		return null;
	}
	
	/**
	 * Nessuna cancellazione a cascata per il database dei log.
	 * @see it.quamezo.db.DBAdapter#deleteCascade()
	 */
	@Override
	protected void deleteCascade(){
	
	}
	
	@Override
	public void setApFull(ApplParmFull theAp) {
		// Imposta il valore originario, che memorizza i permessi dell'utente e la lingua selezionata
		setApOrig(theAp);
		
		String databaseLog = "";

		// 14 e 13: SQL Server
		if (theAp.getDbType() == DriversJdbc.MS_SQL_SERVER_2005_2008 || theAp.getDbType() == DriversJdbc.MS_SQL_SERVER_2000) {
			// The suffix must go before a trailing ";". For example "...;databaseName=app;"
			// becomes "...;databaseName=app_log;".
			if(theAp.getDatabase().endsWith(";")){
				databaseLog = theAp.getDatabase().substring(0,theAp.getDatabase().length()-1)+LOG_DATABASE_SUFF+";";
			} else {
				databaseLog = theAp.getDatabase()+LOG_DATABASE_SUFF;
			}
		} else {
			databaseLog = theAp.getDatabase()+LOG_DATABASE_SUFF;
		}
		String catalogLog = null;
		// The catalog gets the suffix only when it is non-empty; otherwise it stays null.
		if(theAp.getCatalog()!=null && !theAp.getCatalog().isEmpty()){
			catalogLog = theAp.getCatalog()+LOG_DATABASE_SUFF;
		}
		ApplParm apLog = new ApplParm(
				theAp.getDbType(),//tipo database
				databaseLog,//database
				catalogLog,//catalog
				theAp.getUser(),
				theAp.getPassword(),
				theAp.getInitialCons(),
				theAp.getMaxCons(),
				theAp.getTimeout());
		apLog.setLangCode(theAp.getLangCode());
		apLog.setMaxConnectionHits(theAp.getMaxConnectionHits());
		apLog.setConnectionLifeTime(theAp.getConnectionLifeTime());
		// Ciò fa si che l'utente che esegue le operazioni di salvataggio/cancellazione sul database di log sia lo stesso utente operante lato applicativo
		super.setApFull(new ApplParmFull(apLog, theAp.getLastUpdId_user(), theAp.getReqIpAddress(), theAp.getReqUrl()));
	}

	@Override
	public Parm getParm(String theKey){
		// Parameters are read through the original ApplParmFull, not the log connection. An empty
		// Parm is returned before setApFull has been called.
		if(getApOrig()!=null){
			return getApOrig().getParm(theKey);
		}else{
			return new Parm();
		}
	}
	/**
	 * Restituisce l'applparmfull originario dell'utente che sta lavorando col programma
	 */
	public ApplParmFull getApOrig() {
		return apOrig;
	}
	/**
	 * Imposta l'applparmfull originario dell'utente che sta lavorando col programma
	 */
	private void setApOrig(ApplParmFull apOrig) {
		this.apOrig = apOrig;
	}
	@Override
	protected Locale getCurrentLocale(){
		// Requires setApFull to have been called, since apOrig is used directly here.
		return getApOrig().getLocale();
	}
	/**
	 * Restituisce la domanda di debug del log.
	 */
	@Override
	public boolean getDebug() {
		if (getApOrig() != null) {
			return getApOrig().getDebug();
		} else {
			return super.getDebug();
		}	
	}
	
	/**
	 * Restituisce il livello di debug.
	 */
	@Override
	public int getDebugLevel() {
		if (getApOrig() != null) {
			return getApOrig().getDebugLevel();
		} else {
			return super.getDebugLevel();
		}	
	}
	
	@Override
	public Users getLastUpdUser() {
		if (lastUpdUser == null && getLastUpdId_user() > 0) {
			// The user is looked up with the original ApplParmFull, not the log database
			// connection.
			lastUpdUser = new Users(getApOrig());
			lastUpdUser.findByPrimaryKey(getLastUpdId_user());
		}
		return lastUpdUser == null ? new Users(getApOrig()) : lastUpdUser;
	}

	/**
	 * Creates the log database if it is absent, then runs each '#'-separated statement of the
	 * bundled script against it. Returns false if either phase fails.
	 */
	public static final boolean createLogDatabase(ApplParmFull theAp){
		boolean result = true;
		try{
			String databaseLogFull = "";
			String databaseServer = "";
			String databaseLog = "";
			// SQL Server
			if (theAp.getDbType() == DriversJdbc.MS_SQL_SERVER_2005_2008 || theAp.getDbType() == DriversJdbc.MS_SQL_SERVER_2000) {
				String baseDb = theAp.getDatabase().endsWith(";") ?theAp.getDatabase().substring(0,theAp.getDatabase().length()-1):theAp.getDatabase();
				databaseLogFull = baseDb + LOG_DATABASE_SUFF;
				int idx = databaseLogFull.toLowerCase().indexOf("databasename=");
				if (idx == -1) {
				throw new IllegalArgumentException("Connessione SQL Server non valida: manca 'databaseName='");
				}
				// 	quello che sta prima (es. jdbc:sqlserver://localhost:1433;)
				databaseServer = databaseLogFull.substring(0, idx);
				databaseLog  = databaseLogFull.substring(idx + "databasename=".length());
			} else {
				databaseLogFull = theAp.getDatabase()+LOG_DATABASE_SUFF;
				// The search for '/' starts after the first three characters to pass a leading
				// "//". For "//host:3306/app" the server part is "//host:3306" and the log
				// database is "app_log".
				int idx = databaseLogFull.substring(3).indexOf('/') + 3;
				databaseServer = databaseLogFull.substring(0,idx);
				databaseLog = databaseLogFull.substring(databaseServer.length()+1);
			}
			try (Connection conn = DriverManager.getConnection(
					theAp.getConnectionString() + ":" + databaseServer,
					theAp.getUser(),
					theAp.getPassword());
					Statement stmt = conn.createStatement()) {
				if(theAp.getDbType() == DriversJdbc.MS_SQL_SERVER_2005_2008 || theAp.getDbType() == DriversJdbc.MS_SQL_SERVER_2000){
					String sql;
					sql = "IF NOT EXISTS (SELECT name FROM sys.databases WHERE name = N'" + databaseLog + "') " + "CREATE DATABASE [" + databaseLog + "];";
					stmt.executeUpdate(sql);
				} else {
					stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + databaseLog + "`;");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// 1801: il database esiste già
				if (e.getErrorCode() == 1801) {
					result = true;
				}else{
					result = false;
				}
			}
			// The script runs only if the database step succeeded, over a new connection to the
			// log database itself.
			if(result){
				try (Connection conn = DriverManager.getConnection(theAp.getConnectionString()+":"+databaseLogFull,theAp.getUser(),theAp.getPassword())) {
					StringTokenizer st = new StringTokenizer(getCreateLogString(theAp.getDbType()), "#");
					while (st.hasMoreTokens()) {
						String token = st.nextToken().trim();
						// A failing statement is skipped so that the remaining statements still
						// run.
						try (PreparedStatement ps = conn.prepareStatement(token)) {
							ps.execute();
						} catch (SQLException ps_ex) {
							// Ignora
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					result = false;
			    }
			}	
		}catch (Exception e) {
			e.printStackTrace();
			result = false;
	    }
		return result;
	} 
	
	/**  Restituisce il comando di creazione database  */
	private static final String getCreateLogString(int dbType){
		String packageName = "/it/quamezo/log/";
		StringBuilder fileName = new StringBuilder(CREATE_LOG_FILE);
		// Any other type gets the bare name "createLog" with no suffix.
		switch (dbType) {
			case 14: {
				fileName.append("MSsql.sql");
				break;
			}
			case 13: {
				fileName.append("MSsql.sql");
				break;
			}
			case 3: {
				fileName.append("Mysql.sql");
				break;
			}
			case 17: {
				fileName.append("Mysql8.sql");
				break;
			}
		}
		return Debug.getResourceAsString(packageName + fileName.toString());
	}

}
