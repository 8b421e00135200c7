package it.quamezo.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A bean as an application extends one of the shipped ones (same table TIPO_POSTAZIONE): a
 * workstation type that a workstation still uses is not deleted.
 */
public class TipoPostazione extends it.quamezo.common.TipoPostazione {

	public TipoPostazione(ApplParmFull ap) {
		super(ap);
	}

	@Override
	protected ResParm checkDeleteCascade() {
		try {
			PreparedStatement ps = getConn().prepareStatement("select count(*) from POSTAZIONE where id_tipoPostazione=?");
			ps.setLong(1, getId_tipoPostazione());
			return new ResParm(getTots(ps) == 0);
		} catch (SQLException e) {
			return new ResParm(false);
		}
	}
}
