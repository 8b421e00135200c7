/*
 * Wraps one JDBC Connection and runs plain SQL text through a single Statement that is replaced on
 * each call. The first constructor loads the driver class named by the parameters, builds the URL
 * as connection string, a colon and database name, and opens the connection with or without
 * credentials; the second adopts an existing connection. ExecuteQuery and ExecuteUpdate each close
 * the previous statement first, so at most one result set stays open at a time.
 */
package it.quamezo.db;

import it.quamezo.util.Debug;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcStub extends Debug {

	private boolean isRegistered = false;
	private Statement stmt;
	private ResultSet rst;
	private Connection conn;
	private ApplParm ap;

	public JdbcStub(ApplParm appParm) throws SQLException {
		ap = appParm;
		if (!isRegistered) {
			synchronized (this) {
				try {
					// A failure to load the driver is only printed; the connection attempt below
					// still runs and throws its own SQLException.
					Class.forName(ap.getDriverManager()).newInstance();
				} catch (Exception e) {
					System.err.println("Errore: " + e.getMessage());
				}
				isRegistered = true;
			}
		}
		String url = ap.getConnectionString() + ":" + ap.getDatabase();
		handleDebug("Connecting... with " + url + " user:" + ap.getUser());
		// An empty user selects the URL-only overload, so credentials can travel inside the URL
		// itself.
		if (ap.getUser().isEmpty()) {
			setConn(DriverManager.getConnection(url));
		}
		else {
			setConn(DriverManager.getConnection(url, ap.getUser(), ap.getPassword()));
		}

		handleDebug("Connessione ok");
	}

	public JdbcStub(Connection conn) {
		this.conn = conn;
	}

	public void Close() throws SQLException {
		if (stmt != null)
			stmt.close();
	}

	public ResultSet ExecuteQuery(String sql) throws SQLException {
		Close();
		try {
			// The statement stays open so the returned ResultSet stays readable; the next Close,
			// ExecuteQuery or ExecuteUpdate closes both.
			stmt = getConn().createStatement();
			rst = stmt.executeQuery(sql);
			return rst;
		}
		catch (SQLException ex) {
			throw ex;
		}
	}

	public int ExecuteUpdate(String sql) throws SQLException {
		Close();
		int rows = 0;
		try {
			stmt = getConn().createStatement();
			rows = stmt.executeUpdate(sql);
		}
		catch (SQLException ex) {
			ex.printStackTrace(System.out);
			// The original exception is printed, then a new SQLException without its message or
			// cause is thrown.
			throw new SQLException();
		}
		finally {
			stmt.close();
		}
		return rows;
	}

	@Override
	protected void finalize() throws SQLException {
		Close();
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

}
