/*
 * Specialises DBAdapter with no cascade handling: the cascade check returns null, the cascade
 * delete does nothing, and isDatabaseBean reports false.
 */
package it.quamezo.db;

import java.sql.SQLException;

public class StringAdapter extends DBAdapter {

	public StringAdapter() {
		super();
	}
	public StringAdapter(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	@Override
	protected ResParm checkDeleteCascade() throws DBAdapterException,
			SQLException {
		return null;
	}
	@Override
	protected void deleteCascade() {
	}
	@Override
	protected boolean isDatabaseBean() {
		return false;
	}
}
