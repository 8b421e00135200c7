package it.quamezo.db;

import it.quamezo.common.DescTxtLang;
import it.quamezo.common.DescTxtLangKey;
import it.quamezo.log.Log;
import it.quamezo.reg.EcDc;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.Vectumerator;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {

	
	private final static Hashtable<Character, String> htmlReplaceCodes = new Hashtable<>();

	
	private final static Hashtable<Character, String> stringReplaceCodes;

	private final static Hashtable<Character, String> accentatiReplaceCodes;

	static {
		htmlReplaceCodes.put('&', "");
		htmlReplaceCodes.put('"', "&quot;");
		htmlReplaceCodes.put('<', "");
		htmlReplaceCodes.put('>', "");
		htmlReplaceCodes.put('\u00e0', "&agrave;");
		htmlReplaceCodes.put('\u00e1', "&aacute;");
		htmlReplaceCodes.put('\u00e8', "&egrave;");
		htmlReplaceCodes.put('\u00e9', "&eacute;");
		htmlReplaceCodes.put('\u00ec', "&igrave;");
		htmlReplaceCodes.put('\u00ed', "&iacute;");
		htmlReplaceCodes.put('\u00f2', "&ograve;");
		htmlReplaceCodes.put('\u00f3', "&oacute;");
		htmlReplaceCodes.put('\u00f9', "&ugrave;");
		htmlReplaceCodes.put('\u00fa', "&uacute;");
		htmlReplaceCodes.put('\u00e7', "&ccedil;");
		htmlReplaceCodes.put('\u00c7', "&Ccedil;");
		htmlReplaceCodes.put('\u0153', "&oelig;");
		htmlReplaceCodes.put('\u0152', "&OElig;");
		htmlReplaceCodes.put('\u00f1', "&ntilde;");
		htmlReplaceCodes.put('\u00a1', "&iexcl;");
		htmlReplaceCodes.put('\u00bf', "&iquest;");
		htmlReplaceCodes.put('\u20ac', "&euro;");
	}

	static {

		stringReplaceCodes = new Hashtable<Character, String>();

		stringReplaceCodes.put('"', "&quot;");
		stringReplaceCodes.put('\'', "&rsquo;");
		stringReplaceCodes.put('&', "");
		stringReplaceCodes.put('<', "");
		stringReplaceCodes.put('>', "");
		stringReplaceCodes.put('\u00e0', "&agrave;");
		stringReplaceCodes.put('\u00e1', "&aacute;");
		stringReplaceCodes.put('\u00e8', "&egrave;");
		stringReplaceCodes.put('\u00e9', "&eacute;");
		stringReplaceCodes.put('\u00ec', "&igrave;");
		stringReplaceCodes.put('\u00f2', "&ograve;");
		stringReplaceCodes.put('\u00f3', "&oacute;");
		stringReplaceCodes.put('\u00f9', "&ugrave;");
		stringReplaceCodes.put('\u00fa', "&uacute;");
		stringReplaceCodes.put('\u20ac', "&euro;");

		stringReplaceCodes.put('\u00ab', "");

		stringReplaceCodes.put('\u00ae', "&reg;"); // register
		stringReplaceCodes.put('\u00b0', ""); // degree
		stringReplaceCodes.put('\u00b1', "&plusmn;"); // piu' o meno

		stringReplaceCodes.put('\u00bb', "");

		stringReplaceCodes.put('\u0020', ""); // spazio

	}

	static {
		accentatiReplaceCodes = new Hashtable<Character, String>();

		accentatiReplaceCodes.put('\u00a7', " ");
		accentatiReplaceCodes.put('\u00b0', " ");

		accentatiReplaceCodes.put('\u00c0', "");
		accentatiReplaceCodes.put('\u00c1', "");
		accentatiReplaceCodes.put('\u00c2', "");
		accentatiReplaceCodes.put('\u00c3', "");
		accentatiReplaceCodes.put('\u00c4', "");
		accentatiReplaceCodes.put('\u00c5', "");
		accentatiReplaceCodes.put('\u00c6', "");
		accentatiReplaceCodes.put('\u00c7', "");
		accentatiReplaceCodes.put('\u00c8', "");
		accentatiReplaceCodes.put('\u00c9', "");
		accentatiReplaceCodes.put('\u00ca', "");
		accentatiReplaceCodes.put('\u00cb', "");
		accentatiReplaceCodes.put('\u00cc', "");
		accentatiReplaceCodes.put('\u00cd', "");
		accentatiReplaceCodes.put('\u00ce', "");
		accentatiReplaceCodes.put('\u00cf', "");
		accentatiReplaceCodes.put('\u00d0', "");
		accentatiReplaceCodes.put('\u00d1', "");
		accentatiReplaceCodes.put('\u00d2', "");
		accentatiReplaceCodes.put('\u00d3', "");
		accentatiReplaceCodes.put('\u00d4', "");
		accentatiReplaceCodes.put('\u00d5', "");
		accentatiReplaceCodes.put('\u00d6', "");
		accentatiReplaceCodes.put('\u00d9', "");
		accentatiReplaceCodes.put('\u00da', "");
		accentatiReplaceCodes.put('\u00db', "");

		accentatiReplaceCodes.put('\u00e0', "");
		accentatiReplaceCodes.put('\u00e1', "");
		accentatiReplaceCodes.put('\u00e2', "");
		accentatiReplaceCodes.put('\u00e3', "");
		accentatiReplaceCodes.put('\u00e4', "");
		accentatiReplaceCodes.put('\u00e5', "");
		accentatiReplaceCodes.put('\u00e6', "");
		accentatiReplaceCodes.put('\u00e7', "");
		accentatiReplaceCodes.put('\u00e8', "");
		accentatiReplaceCodes.put('\u00e9', "");
		accentatiReplaceCodes.put('\u00ea', "");
		accentatiReplaceCodes.put('\u00eb', "");
		accentatiReplaceCodes.put('\u00ec', "");
		accentatiReplaceCodes.put('\u00ed', "");
		accentatiReplaceCodes.put('\u00ee', "");
		accentatiReplaceCodes.put('\u00ee', "");

		accentatiReplaceCodes.put('\u00f1', "");
		accentatiReplaceCodes.put('\u00f2', "");
		accentatiReplaceCodes.put('\u00f3', "");
		accentatiReplaceCodes.put('\u00f4', "");
		accentatiReplaceCodes.put('\u00f5', "");
		accentatiReplaceCodes.put('\u00f8', "");
		accentatiReplaceCodes.put('\u00f9', "");
		accentatiReplaceCodes.put('\u00fa', "");
		accentatiReplaceCodes.put('\u00fb', "");
		accentatiReplaceCodes.put('\u00fc', "");
		accentatiReplaceCodes.put('\u20ac', "");
		accentatiReplaceCodes.put('\u00fd', "");
		accentatiReplaceCodes.put('\u00ff', "");
	}

	public static final String[] MONTH_DES = { "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", // 4
			"", "Luglio", // 6
			"Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre" };

	public static final String[] DAY_DES = { "Domenica", "Lunedi", "Martedi", // 2
			"Mercoledi", "Giovedi", "Venerdi", "Sabato" };
	public static final String[] DAY_DES_short = { "", "", "", "", "", "", "", };

	public static final Vectumerator<? extends DBAdapter> AB_EMPTY_VECTUMERATOR = new Vectumerator<>();

	private static final char[] LIC_SERVER_C = {};

	private static final String LIC_SERVER_E = new String(LIC_SERVER_C);

	protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb = new ConcurrentHashMap<>();
	private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk = new Hashtable<>();
	private static Hashtable<String, Boolean> initTableSafeUpdate = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbFindAll = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbFindPk = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbLogicDelete = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbDelete = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbMysqlFindRows = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbInsert = new Hashtable<>();
	private static Hashtable<String, String> initSqlStringDbUpdate = new Hashtable<>();
	
	public static final Time TIME_00 = new Time(-3600000L);

	public DBAdapter() {
		super();
	}

	public DBAdapter(ApplParmFull newApplParmFull) {
		super();
		setApFull(newApplParmFull);
		if (this.getApFull() != null) {
			this.setLastUpdId_user(getApFull().getLastUpdId_user());
			this.setReqIpAddress(getApFull().getReqIpAddress());
			this.setReqUrl(getApFull().getReqUrl());
		}
	}

	/**
	 * Ritorna true se la classe indicata e' presente nel classpath.
	 */
	public static final boolean isClassExist(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private void activateRegKey() {
	}

	/**
	 * Set the HAVING clause for the where query used in the find object method.
	 * 
	 * parameter wc = represent the where clause parameter sc = represent the sub clause
	 * 
	 * @return where query to insert into the query builder
	 */

	protected String buildHavingWc(String wc, String sc) {
		if (wc.isEmpty()) {
			wc = " HAVING " + sc;
		} else {
			wc = wc + " AND " + sc;
		}
		return wc;
	}

	/**
	 * Set the basic where clause for the where query used in the find object method.
	 * 
	 * parameter wc = represent the where clause parameter sc = represent the sub clause
	 * 
	 * @return where query to insert into the query builder
	 */

	@Deprecated
	protected String buildWc(String wc, String sc) {
		if (wc.isEmpty()) {
			if (!sc.trim().isEmpty()) {
				wc = " WHERE " + sc;
			}
		} else {
			if (!sc.trim().isEmpty()) {
				wc = wc + " AND " + sc;
			}
		}
		return wc;
	}

	/**
	 * Verifica i vincoli di integrita' referenziale prima della cancellazione.
	 * 
	 * @return esito del controllo; se non ok la cancellazione non viene eseguita
	 */
	protected abstract ResParm checkDeleteCascade() throws DBAdapterException, SQLException;

	private final void checkLic() {
	}

	/**
	 * Calcola la nuova PK come max(pkColumn) + 1; ritorna 1 se la tabella e' vuota o in caso di
	 * errore.
	 */
	protected long createPkwithSelMax(String table, String pkColumn) {
		long myPK = 1;
		boolean forceRemove = false;
		String S_Sql = "Select max(" + pkColumn + ") as id from " + table;
		ResultSet rst = null;
		PreparedStatement ps = null;
		acquireConnection();
		ResParm rp = new ResParm(true);
		try {
			ps = getConn().prepareStatement(S_Sql);
			rst = ps.executeQuery();
			if (rst.next()) {
				myPK = rst.getLong(1) + 1;
			}
		} catch (SQLException e) {
			rp = gestisciSQLException(e);
			forceRemove = !rp.isOk();
		} catch (Exception e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
		} finally {
			releaseConnection(rst, ps, forceRemove);
		}

		return myPK;
	}

	private final String dcd(String theString) {
		return EcDc.decodeIntKey(theString, 19);
	}

	/**
	 * Rimuove il record corrente (logicamente se previsto). A cancellazione avvenuta i campi
	 * vengono reinizializzati e DBState diventa FREE.
	 * 
	 * @return esito della cancellazione
	 */
	@Override
	public ResParm delete() {
	    ResParm rp = new ResParm();
	    PreparedStatement ps = null;
	    boolean forceRemove = false;
	    long pkValue = getPkValue(); // salva valore PK prima della delete

	    beginTransaction();

	    try {
	        // 1. Check vincoli integrità
	        rp = this.checkDeleteCascade();
	        if (!rp.isOk()) {
	            if (rp.getMsg().isEmpty()) {
	                rp.setMsg(AbMessages.getMessage(this.getCurrentLocale(), "DELETE_FAIL") + " "
	                        + AbMessages.getMessage(this.getCurrentLocale(), "REF_INTEGRITY_FAIL"));
	            }
	            handleDebug(rp.getMsg(), 5);
	            getCpc().setTxFailed(true);
	            return rp;
	        }

	        // 2. Cancellazione logica
	        if (isDeleteLogic()) {
	            rp = logicDelete();
	            if (!rp.isOk()) {
	                getCpc().setTxFailed(true);
	            }
	            return rp;
	        }

	        // 3. Cancellazioni a cascata
	        this.deleteCascade();

	        // 4. Verifica stato DB
	        if (this.getDBState() != 1) {
	            return rp; // nessuna cancellazione fisica se stato non valido
	        }

	        // 5. Esegui la cancellazione fisica
	        ps = getConn().prepareStatement(this.sqlStringDelete());
	        prepareDeleteKeyField(ps);
	        setSqlQuery(ps.toString());

	        int affectedRows = ps.executeUpdate();

	        // 6. Gestione concorrenza e log
	        if (affectedRows != 1) {
	            StringBuilder msg = new StringBuilder(
	                    AbMessages.getMessage(this.getCurrentLocale(), "DELETE_FAIL"));
	            Log.addCancellazioneRecordFallita(this, msg.toString());

	            if (isSafeUpdateOn()) {
	                msg.append(AbMessages.getMessage(this.getCurrentLocale(), "ALREADY_SAVED"));
	                if (getLastUpdId_user() != 0) {
	                    msg.append(" - ").append(getLastUpdUser().getLogin());
	                }
	            }

	            rp.setStatus(false);
	            rp.setMsg(msg.toString());
	            handleDebug(rp.getMsg(), 3);
	            getCpc().setTxFailed(true);
	            return rp;
	        }

	        // 7. Cancellazione descrizioni multilingua se necessario
	        this.deleteDescLangIfNeeded(pkValue);

	        // 8. Log e messaggio finale
	        this.logCancellazione();
	        this.afterDelete();
	        this.initFields();
	        this.setDBState(0);
	        rp.setStatus(true);
	        rp.setMsg(AbMessages.getMessage(this.getCurrentLocale(), "DELETE_OK"));
	        handleDebug(rp.getMsg(), 5);

	    } catch (SQLException sqle) {
	        rp = gestisciSQLException(sqle);
	        forceRemove = !rp.isOk();
	        if ("".equals(sqle.getSQLState())) {
	            forceRemove = true;
	        }
	        getCpc().setTxFailed(true);
	        Log.addCancellazioneRecordFallita(this, sqle.getMessage());
	        rp.setStatus(false);
	        return rp;
	    } catch (Exception e) {
	        rp = gestisciEccezioneGenerica(e);
	        forceRemove = !rp.isOk();
	        getCpc().setTxFailed(true);
	        Log.addCancellazioneRecordFallita(this, e.getMessage());
	        return rp;
	    } finally {
	        endTransaction(null, ps, forceRemove, rp);
	    }

	    return rp;
	}

	public ResParm delete(PreparedStatement ps) {
		return update(ps);
	}

	public ResParm delete(String sqlString) {
		return update(sqlString);
	}

	/**
	 * Cancella i record delle tabelle collegate a questa.
	 */
	protected abstract void deleteCascade();

	private Vector<String> rstColums;

	/*
	 * Return true if columnName is one of the result set columns (cached until resetRstColumns()).
	 */
	protected boolean isColumnInResultSet(ResultSet rst, String columnName) {
		if (rst == null || columnName == null) {
			return false;
		}
		if (rstColums == null) {
			try {
				rstColums = new Vector<String>();
				for (int i = 1; i <= rst.getMetaData().getColumnCount(); i++) {
					rstColums.add(rst.getMetaData().getColumnName(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (rstColums.contains(columnName)) {
			return true;
		} else {
			return false;
		}
	}
	
	protected void resetRstColumns() {
		rstColums = null;
	}

	/**
	 * Riempe questo oggetto con i valori passati nell'hashMap sotto forma di chiave/valore.
	 * 
	 * @param htable hashmap contenente chiave parametro,valore parametro
	 */
	@Deprecated
	protected void fillObjectGPT(Hashtable<String, Object> htable) {
		Enumeration<String> parms = htable.keys();
		String parmName = "";
		String setMethodName = "";
		Method mth = null;
		Object[] args = { null };
		Class<?>[] param = { null };
		Object obj = this;
		while (parms.hasMoreElements()) {
			parmName = parms.nextElement();
			Object parmValue = htable.get(parmName);
			try {
				Field field = getField(obj, parmName);
				param[0] = field.getType();
				setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
				mth = obj.getClass().getMethod(setMethodName, param);
				args[0] = parmValue;
				mth.invoke(obj, args);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	
	/**
	 * Riempie l'oggetto corrente con i valori della Hashtable.
	 * Effettua il cast automatico dei valori se necessario.
	 */
	protected void fillObject(Hashtable<String, Object> htable) {
	    for (String parmName : htable.keySet()) {
	        Object parmValue = htable.get(parmName);
	        try {
	            // Ottieni campo e tipo
	            Field field = getField(this, parmName);
	            if (field == null) {
	                continue;
	            }
	            Class<?> fieldType = field.getType();

	            // Costruisci il nome del metodo "set" corretto
	            String setMethodName = "set" + Character.toUpperCase(parmName.charAt(0)) + parmName.substring(1);
	            Method setter = this.getClass().getMethod(setMethodName, fieldType);

	            // Conversione valore
	            Object valueToSet = convertValueIfNeeded(parmValue, fieldType);

	            // Invoca setter
	            setter.invoke(this, valueToSet);

	        } catch (Exception e) {
	            handleDebug("Errore durante il set del campo '" + parmName + "': " + e.getMessage(), 2);
	        }
	    }
	}

	
	/**
	 * Converte il valore se necessario, per adattarlo al tipo del campo.
	 */
	private Object convertValueIfNeeded(Object value, Class<?> targetType) {
		if(value == null)return null;
	    if (targetType.isAssignableFrom(value.getClass())) {
	        return value;
	    }

	    // Conversione da String a tipo specifico
	    if (value instanceof String) {
	        String strVal = (String) value;
	        try {
	        	if (targetType == Integer.class || targetType == int.class) {
	                return Integer.parseInt(strVal);
	            } else if (targetType == Long.class || targetType == long.class) {
	                return Long.parseLong(strVal);
	            } else if (targetType == Double.class || targetType == double.class) {
	                return Double.parseDouble(strVal);
	            } else if (targetType == Boolean.class || targetType == boolean.class) {
	                return Boolean.parseBoolean(strVal);
	            } else if (targetType == Timestamp.class) {
	                return Timestamp.valueOf(strVal); // Formato: "yyyy-[m]m-[d]d hh:mm:ss[.f...]"
	            } else if (targetType == Date.class) {
	                return Date.valueOf(strVal); // Formato: "yyyy-[m]m-[d]d"
	            }
	        } catch (Exception e) {
	            handleDebug("Errore conversione valore '" + strVal + "" + targetType.getName(), 2);
	        }
	    }

	    // negli altri casi il valore resta invariato
	    return value;
	}

	
	/**
	 * Riempe l'oggetto corrente con i valori recuperati, tramite i getter, da un oggetto passato
	 * come parametro.
	 * 
	 * @param sourceObj oggetto sorgente
	 */
	protected void fillObject(Object sourceObj) {
		String parmName = "";
		String setMethodName = "";
		String getMethodName = "";
		Method mth = null;
		Object[] args = { null };
		Class<?>[] param = { null };
		Object obj = this;
		Field[] srcField = sourceObj.getClass().getDeclaredFields();

		for (Field element : srcField) {
			try {
				parmName = element.getName();
				// obtain the object parameter value
				getMethodName = "get" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
				mth = sourceObj.getClass().getMethod(getMethodName, (Class[]) null);
				Object parmValue = mth.invoke(sourceObj, (Object[]) null);
				// recupero il field ed il suo tipo
				Field field = getField(obj, parmName);
				param[0] = field.getType();
				// ora il set per il field di questo oggetto
				setMethodName = "set" + parmName.substring(0, 1).toUpperCase() + parmName.substring(1);
				mth = obj.getClass().getMethod(setMethodName, param);
				args[0] = parmValue;
				mth.invoke(obj, args);
			} catch (Exception e) {
				handleDebug(e, 4);
				handleDebug("fillObject(Object): error on source filed " + parmName, 4);
			}
		}
	}

	

	/**
	 * Esegue la select all per la sola tabella del bean corrente, senza paginazione.
	 */
	@Override
	public Vectumerator<? extends DBAdapter> findAll() {

		return findAll(0, 0);
	}

	/**
	 * Legge il record con la PK indicata e ne riempe il bean stesso. La PK puo' essere un Object
	 * o un builtin type.
	 * <p>
	 * qualora sul db non esista nessun elemento con quella PK:
	 * <ul>
	 * &nbsp;&nbsp;&nbsp;&nbsp;i valori del bean si inizializzano
	 * &nbsp;&nbsp;&nbsp;&nbsp;DB_STATE diventa FREE
	 * <ul>
	 * 
	 * @param pk Chiave primaria dell'elemento da cercare
	 */
	@Override
	public void findByPrimaryKey(Object pk) {
		// apro la connessione
		acquireConnection();

		ResultSet rst = null;
		PreparedStatement ps = null;
		boolean forceRemove = false;

		ResParm rp = new ResParm(true);

		try {
			// controllo sul permesso
			if (checkProfile(getTableBeanName()) > 0) {
				checkLic();
			} else {
				handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
				return;
			}

			ps = getConn().prepareStatement(sqlStringfindByPrimaryKey());
			prepareKeyField(ps, pk);
			setSqlQuery(ps.toString());
			rst = ps.executeQuery();
			if (!rst.next()) {
				handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_FAIL"), 5);
				setDBState(0);
				initFields();
			} else {
				// solo per il bean DescTxtLang forzo la chiave con i valori della PK passata
				if (this.getClassName().equals(DescTxtLang.class.getName())) {
					DescTxtLang bean = (DescTxtLang) this;
					DescTxtLangKey beanPk = (DescTxtLangKey) pk;
					bean.setIdTabella(beanPk.getIdTabella());
					bean.setCampo(beanPk.getCampo());
					bean.setTabella(beanPk.getTabella());
					bean.setLang(beanPk.getLang());
				}
				fillFields(rst);
				handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
				setDBState(1);
			}

		} catch (SQLException sqle) {
			rp = gestisciSQLException(sqle);
			forceRemove = !rp.isOk();
			handleDebug("findByPrimaryKey" + "\n" + "sqlstring: " + sqlStringfindByPrimaryKey() + "\n"
					+ "SqlException:" + "\n" + createDebugMessage(0, null, sqle, getApFull()),
					0);
			return;

		} catch (Exception e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
			handleDebug("findByPrimaryKey" + "\n" + "sqlstring: " + sqlStringfindByPrimaryKey() + "\n"
					+ "Exception:" + "\n" + createDebugMessage(0, null, e, getApFull()),
					0);
			return;
		} finally {
			releaseConnection(rst, ps, forceRemove);
		}
	}
	
}
