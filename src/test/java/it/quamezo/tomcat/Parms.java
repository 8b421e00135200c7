package it.quamezo.tomcat;

import it.quamezo.db.ApplParm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Application parameters (PARM rows) for one test on test.db: set() updates or adds a row,
 * close() puts every row back as it was; after each, the parameters are loaded again.
 */
public class Parms implements AutoCloseable {

	private final List<Object[]> undo = new ArrayList<>();

	public Parms set(String codice, String testo, double numero) throws Exception {
		try (Connection c = TestApp.db();
				PreparedStatement sel = c.prepareStatement("SELECT id_parm, testo, numero FROM PARM WHERE codice=?")) {
			sel.setString(1, codice);
			ResultSet rs = sel.executeQuery();
			if (rs.next()) {
				undo.add(new Object[] { "UPDATE PARM SET testo=?, numero=? WHERE id_parm=?", rs.getString(2), rs.getObject(3), rs.getInt(1) });
				exec(c, "UPDATE PARM SET testo=?, numero=? WHERE id_parm=?", testo, numero, rs.getInt(1));
			} else {
				undo.add(new Object[] { "DELETE FROM PARM WHERE codice=?", codice });
				exec(c, "INSERT INTO PARM (codice, descrizione, tipoParm, flgTipo, flgAdmin, testo, numero) VALUES (?,?,'TEST',0,1,?,?)", codice, codice, testo, numero);
			}
		}
		reload();
		return this;
	}

	/**
	 * Drops the cached parameters and loads them again, as a running application has them: until
	 * they are loaded, ApplParm.getParm answers built-in defaults for some keys (LOG_USERS_UPDATES, DEBUG).
	 */
	private static void reload() {
		ApplParm.resetHashtable();
		TestApp.ap().getParm("SMTP");
	}

	public static int exec(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			return ps.executeUpdate();
		}
	}

	@Override
	public void close() throws Exception {
		try (Connection c = TestApp.db()) {
			for (int i = undo.size() - 1; i >= 0; i--) {
				Object[] u = undo.get(i);
				exec(c, (String) u[0], java.util.Arrays.copyOfRange(u, 1, u.length));
			}
		}
		reload();
	}
}
