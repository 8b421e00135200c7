/*
 * Maps integer driver codes (0 to 17) to three kinds of text: the JDBC URL prefix, a hint of the
 * URL format that follows it, and the driver class name to load. Each lookup method fills its own
 * array on its first call and then only indexes it, so the three tables are built separately and
 * can be read in any order. Alongside them sit fixed SQLSTATE codes, a connection-parameter suffix
 * and queries that read back a generated key after an insert.
 */
package it.quamezo.db;

import java.io.Serializable;

public class DriversJdbc implements Serializable{

	private static final long serialVersionUID = -6271689236194338969L;
	/**
	 * SQLSTATE values as returned by SQLException.getSQLState(); comparing against them tells a
	 * dropped link, a lock timeout and a constraint violation apart.
	 */
	public static final String SLQSTATE_COMMUNICATION_ERROR = "08S01";
	public static final String SLQSTATE_SQLSERVER_LOCK_REQUEST_TIME_EXEDEED = "S0003";
	public static final String SLQSTATE_INTEGRITY_CONSTRAINT_VIOLATION = "23000";
	
	/**
	 * Begins with '?', so it must follow the database name directly as the first query parameter;
	 * any further parameters go after it with '&'.
	 */
	public static final String MYSQL_UTF8_CONNECTION_STRING = "?useUnicode=true&characterEncoding=UTF-8";
	
	/**
	 * Length of all three lookup arrays; it must stay one more than the highest code below, or the
	 * last entry would not fit.
	 */
	private static final int TOT_NUMBER_OF_DRIVERS = 18;
	/**
	 * Codes double as array indexes, so they must stay dense and start at 0; a code below 0 or at
	 * or above TOT_NUMBER_OF_DRIVERS makes every getter throw ArrayIndexOutOfBoundsException.
	 */
	public static final int JDBC_ODBC = 0;
	public static final int ORACLE = 1;
	public static final int HSQLDB = 2;
	public static final int MYSQL_CONNECTORJ = 3;
	public static final int POSTGRES = 4;
	public static final int MARIA_DB = 5;
	public static final int SYBASE = 6;
	public static final int INTERBASE = 7;
	public static final int DB2 = 8;
	public static final int INFORMIX = 9;
	public static final int ZYH_DBF = 10;
	public static final int ATINAV_ACCESS = 11;
	public static final int EASY_JDBC = 12;
	public static final int MS_SQL_SERVER_2000 = 13;
	public static final int MS_SQL_SERVER_2005_2008 = 14;
	public static final int PERVASIVE_PSQL_JDBC = 15;
	public static final int UCANACCESS = 16;
	public static final int MYSQL8_CONNECTORJ = 17;
	
	/**
	 * Each array stays null until its own getter first runs; the getters share no setup, so
	 * filling one leaves the others null.
	 */
	private static String[] driverDescription, driverManager, connectionString;
	/**
	 * This and LAST_INSERT_ID_MS_SQL_SERVER both alias the generated key as id, so a caller reads
	 * it by that column label whichever query it runs.
	 */
	public static final String LAST_INSERT_ID_MYSQL = "Select LAST_INSERT_ID() as id ";
	public static final String LAST_INSERT_ID_MS_SQL_SERVER = "SELECT @@IDENTITY AS id ";
	/**
	 * Ends in "from " with no table, so the caller must append a table name before running it; it
	 * uses the same id alias as the other two.
	 */
	public static final String LAST_INSERT_ID_INFORMIX = "Select dbinfo('sqlca.sqlerrd1') as id from ";
	
	/**
	 * Returns the URL prefix for a code, with no trailing colon, e.g. POSTGRES (4) gives
	 * "jdbc:postgresql".
	 */
	public static String getConnectionString(int index){
		if (connectionString == null){
			connectionString = new String[TOT_NUMBER_OF_DRIVERS];
			connectionString[JDBC_ODBC] = "jdbc:odbc";
			connectionString[ORACLE] = "jdbc:oracle";
			connectionString[HSQLDB] = "jdbc:hsqldb";
			connectionString[MYSQL_CONNECTORJ] = "jdbc:mysql";
			connectionString[POSTGRES] = "jdbc:postgresql";
			connectionString[MARIA_DB] = "jdbc:mariadb";
			connectionString[SYBASE] = "jdbc:sybase:Tds";
			connectionString[INTERBASE] = "jdbc:interbase";
			connectionString[DB2] = "jdbc:db2";
			connectionString[INFORMIX] = "jdbc:informix-sqli";
			connectionString[ZYH_DBF] = "jdbc:DBF";
			connectionString[ATINAV_ACCESS] = "jdbc:atinav";
			connectionString[EASY_JDBC] = "jdbc:easysoft";
			connectionString[MS_SQL_SERVER_2000] = "jdbc:microsoft:sqlserver";
			connectionString[MS_SQL_SERVER_2005_2008] = "jdbc:sqlserver";
			connectionString[PERVASIVE_PSQL_JDBC] = "jdbc:pervasive";
			connectionString[UCANACCESS] = "jdbc:ucanaccess";
			// Same prefix as MYSQL_CONNECTORJ; the two codes differ only in the class name that
			// getDriverManager returns.
			connectionString[MYSQL8_CONNECTORJ] = "jdbc:mysql";
		}
		return connectionString[index];
	}
	
	/**
	 * Returns a free-text hint for display; the texts are not uniform (some repeat the prefix,
	 * some end in ": "), so they cannot be parsed as a pattern.
	 */
	public static String getDriverDescription(int index){
		if (driverDescription==null){
			driverDescription = new String[TOT_NUMBER_OF_DRIVERS];
			driverDescription[JDBC_ODBC] = "JDBC-ODBC:\t<data-source-name>[;<attribute-name>=<attribute-value>] (es:UID=me;PWD=secret)";
			driverDescription[ORACLE] = "ORACLE THIN: ";
			driverDescription[HSQLDB] = "HSQLDB DRIVER:\thsql://[hostname] (Server Mode)\n\t\t[DatabasePath] (Stand alone)";
			driverDescription[MYSQL_CONNECTORJ] = "jdbc:mysql://[hostname][,failoverhost...][:port]/[dbname][?param1=value1][&param2=value2]";
			driverDescription[POSTGRES] = "POSTGRES:\t[//[hostname]/][dbname]:";
			driverDescription[MARIA_DB] = "MARIA DB:\t//[hostname][:port]/[DB?user=[dbuser]&password=[dbpassword]]: ";
			driverDescription[SYBASE] = "SYBASE: ";
			driverDescription[INTERBASE] = "INTERBASE: ";
			driverDescription[DB2] = "DB2: ";
			driverDescription[INFORMIX] = "INFORMIX IFX:\t[//][host]:[port]/[dbname]:INFORMIXSERVER=[dbservername]: ";
			driverDescription[ZYH_DBF] = "ZYH DBF-FOXPRO:\t/[path to dbf files] or [//][host][:port]/[DatabasePath]: ";
			driverDescription[ATINAV_ACCESS] = "ATINAV-ACCESS:\t[hostname]:[serverportno]:[databasepath] (port usually is 7227): ";
			driverDescription[EASY_JDBC] = "EasySoft JDBC-ODBC:\t//[hostname]/[DSN]: ";
			driverDescription[MS_SQL_SERVER_2000] = "MS Sql Server 2000 JDBC driver:\t//[hostname]:1433;databaseName=[dbname];user=[dbuser];password=[dbpassword];: ";
			driverDescription[MS_SQL_SERVER_2005_2008] = "MS Sql Server 2005/2008 JDBC driver:\t//[hostname]:1433;databaseName=[dbname];user=[dbuser];password=[dbpassword];: ";
			driverDescription[PERVASIVE_PSQL_JDBC] = "Pervasive PSQL 10 JDBC driver:\t//[hostname]:1583/[DATABASE][;encoding=;encrypt=;encryption=] ";
			driverDescription[UCANACCESS] = "UCanAccess JDBC driver:\t//db_or_accdb_file_path";
			driverDescription[MYSQL8_CONNECTORJ] = "MYSQL8 - jdbc:mysql://[hostname][,failoverhost...][:port]/[dbname][?param1=value1][&param2=value2]";
		}
		return driverDescription[index]; 
	}
	
	/**
	 * Returns the fully qualified driver class name for a code, in the form Class.forName takes,
	 * e.g. UCANACCESS (16) gives "net.ucanaccess.jdbc.UcanaccessDriver".
	 */
	public static String getDriverManager(int index){
		if (driverManager==null){
			driverManager = new String[TOT_NUMBER_OF_DRIVERS];
			driverManager[JDBC_ODBC] = "sun.jdbc.odbc.JdbcOdbcDriver";
			driverManager[ORACLE] = "oracle.jdbc.ddndlthin";
			driverManager[HSQLDB] = "org.hsqldb.jdbcDriver";
			driverManager[MYSQL_CONNECTORJ] = "com.mysql.jdbc.Driver";
			driverManager[POSTGRES] = "org.postgresql.Driver";
			driverManager[MARIA_DB] = "org.mariadb.jdbc.Driver";
			driverManager[SYBASE] = "com.sybase.jdbc.SybDriver";
			driverManager[INTERBASE] = "interbase.interclient.Driver";
			driverManager[DB2] = "COM.ibm.db2.jdbc.app.DB2Driver";
			driverManager[INFORMIX] = "com.informix.jdbc.IfxDriver";
			driverManager[ZYH_DBF] = "zyh.sql.dbf.DBFDriver";
			driverManager[ATINAV_ACCESS] = "acs.jdbc.Driver";
			driverManager[EASY_JDBC] = "easysoft.sql.jobDriver";
			driverManager[MS_SQL_SERVER_2000] = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
			driverManager[MS_SQL_SERVER_2005_2008] = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			driverManager[PERVASIVE_PSQL_JDBC] = "com.pervasive.jdbc.v2.Driver";
			driverManager[UCANACCESS] = "net.ucanaccess.jdbc.UcanaccessDriver";
			driverManager[MYSQL8_CONNECTORJ] = "com.mysql.cj.jdbc.Driver";
		}
		return driverManager[index];
	}

	/**
	 * Valid codes run from 0 to this value minus one, so callers can loop over it to list every
	 * driver.
	 */
	public static int getTotNumberOfDrivers() {
		return TOT_NUMBER_OF_DRIVERS;
	}

}
