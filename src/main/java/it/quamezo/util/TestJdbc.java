/*
 * Interactive console tool: getDb asks for a driver index, resource, login and password, then
 * builds an ApplParm and a JdbcStub and caches it. main calls queryDb in a loop. Each call reads
 * one SQL line, runs it, and prints either a padded result table or an update count.
 */
package it.quamezo.util;

import it.quamezo.db.ApplParm;
import it.quamezo.db.DriversJdbc;
import it.quamezo.db.JdbcStub;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Permette di utilizzare le classi JdbcStub per l'interrogazione di banche dati nota una JdbcUrl
 *
 * 
 */
class TestJdbc {
	private JdbcStub db;
	private ConsoleInput ci;
	private String sqlStr = "";


	private ConsoleInput getCi() {
		if (ci == null)
			ci = new ConsoleInput();
		return ci;
	}

	public JdbcStub getDb() {
		// The connection is built on the first call only. On any failure the stack trace goes to
		// stdout and null is returned, so the next call prompts again.
		if (db == null) {
			try {
				System.out.println("Connessione jdbc_odbc.....");
				System.out.println("Inserire driver Jdbc:");
				for (int i = 0; i < DriversJdbc.getTotNumberOfDrivers(); i++) {
					System.out.println("(" + i + ") " + DriversJdbc.getDriverDescription(i));
				}
				String driver = getCi().readLine("Driver=");

				String resource = getCi().readLine("Inserire risorsa dati jdbc: ");

				String login = getCi().readLine("Login: ");
				String password = getCi().readLine("Password: ");
				String dbPassword = "";
				// The input "11" asks for an extra database password and "17" asks for a catalog.
				// Other choices leave both empty.
				if (driver.equals("11")) {
					dbPassword = getCi().readLine("DBPassword: ");
				}

				String catalog = "";
				if (driver.equals("17")) {
					catalog = getCi().readLine("Catalog: ");
				}

				System.out.println(driver);
				// The driver text must parse as an int. Otherwise the exception lands in the catch
				// and null is returned.
				ApplParm applParm = new ApplParm(Integer.parseInt(driver), resource, catalog, login, password);

				if (driver.equals("11")) {
					applParm.setDbAtinavpasswd(dbPassword);
				}
				applParm.setDebug(true);// true per un debug avanzato
				db = new JdbcStub(applParm);

			} catch (Exception ex) {
				ex.printStackTrace(System.out);
				return null;
			}
		}
		return db;
	}

	public static void main(String[] args) {
		TestJdbc t = new TestJdbc();
		// Repeats until queryDb returns false, when "quit" is typed or the input ends.
		while (t.queryDb())
			;
		System.out.println("bye");
	}

	public  boolean  queryDb() {
		byte maxSize = 30;
		Statement stmt = null;
		String lastSqlStr = "";
		Object o;
		try {
			// When getDb returns null, this throws, the catch prints the message and true is
			// returned, so the loop prompts again.
			stmt = getDb().getConn().createStatement();
			lastSqlStr = getCi().readLine("Inserire query sql(" + sqlStr + "):");

			if (lastSqlStr == null || lastSqlStr.equals("quit"))
				return false;

			// An empty line reruns the previous query shown in the prompt, because sqlStr is kept
			// across calls.
			if (!lastSqlStr.isEmpty()) {
				sqlStr = lastSqlStr;
			}

			if (stmt.execute(sqlStr)) {
				// sono stati restituiti dati da una query
				ResultSet rs = stmt.getResultSet();
				ResultSetMetaData rsm = rs.getMetaData();

				int colonne = rsm.getColumnCount();
				// The array is sized colonne + 1 so its indexes match the 1-based JDBC column
				// numbers. Slot 0 stays unused.
				int[] columnLength = new int[colonne + 1];

				String str;

				System.out.println("Numero Colonne: " + colonne);
				// Width is the display size clamped between the name length and maxSize. A column
				// "ID" with display size 1 gets 2, and a display size of 255 gets 30.
				for (int i = 1; i <= colonne; i++) {
					// ampiezza compresa tra la lunghezza del nome colonna e maxSize
					if (rsm.getColumnDisplaySize(i) < rsm.getColumnName(i).length())
						columnLength[i] = rsm.getColumnName(i).length();
					else if (rsm.getColumnDisplaySize(i) > maxSize)
						columnLength[i] = maxSize;
					else
						columnLength[i] = rsm.getColumnDisplaySize(i);

					str = rsm.getColumnName(i) + spaces(columnLength[i] - rsm.getColumnName(i).length()) + " | ";
					System.out.print(str);
				}
				System.out.println();

				int totrecords = 0;
				while (rs.next()) {
					totrecords++;
					for (int i = 1; i <= colonne; i++) {
						if ((o = rs.getObject(i)) == null)
							str = "null";
						else
							str = (o.toString());
						// Values are padded to the column width and then cut at maxSize, so a
						// 40-character value prints as its first 30 characters.
						str += spaces(columnLength[i] - str.length());

						if (str.length() > maxSize)
							str = str.substring(0, maxSize);
						System.out.print(str + " | ");
					}
					System.out.println();
				}
				System.out.println("Numero di record; " + totrecords + "\n");
			} else {
				System.out.println("Numero di record aggiornati: " + stmt.getUpdateCount());
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
		// Every path except "quit" or end of input returns true, errors included, so main keeps
		// looping.
		return true;
	}

	/**
	 * A zero or negative count gives an empty string, which happens when a value is longer than
	 * its column.
	 */
	public String spaces(int qi) {
		String spaces = "";
		for (int i = 0; i < qi; i++) {
			spaces += " ";
		}
		return spaces;
	}

}
