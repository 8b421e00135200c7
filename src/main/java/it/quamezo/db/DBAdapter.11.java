package it.quamezo.db;

import it.quamezo.common.Access;
import it.quamezo.util.Debug;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {

	private static Hashtable<String, Boolean> initTableSafeUpdate;


	private static Hashtable<String, String> initSqlStringDbFindAll;

	private static Hashtable<String, String> initSqlStringDbFindPk;

	private static Hashtable<String, String> initSqlStringDbLogicDelete;

	private static Hashtable<String, String> initSqlStringDbDelete;

	private static Hashtable<String, String> initSqlStringDbInsert;

	private static Hashtable<String, String> initSqlStringDbUpdate;

	private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk;

	private Hashtable<String, ColumnDescriptor> buildTableDescriptor(String catalog, String tableName, boolean debug)
			throws SQLException, NoSuchMethodException {
		Hashtable<String, ColumnDescriptor> columnDescriptorHT = new Hashtable<>();
		Hashtable<String, Integer> columnDescCaseHT = new Hashtable<>();
		LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptorsHt = new LinkedHashMap<>();
		LinkedHashSet<String> pkColumns = new java.util.LinkedHashSet<>();
		Set<String> fkColumns = new HashSet<>();

		boolean l_safeUpdateOn= false;

		// ----------- ACCESS -------------------

		ResultSet rstColumns = null;
		Access access = null;

		if (tableName.equalsIgnoreCase("foto")) {
		}
		// La tabella access posso utilizzarla solo se non sono all'interno del
		// suo
		// init di inizializzazione!
		try {
			// For ACCESS and the LOG tables, access stays null, so safe update is off and no case,
			// encoding or compression is read. The comment above says ACCESS cannot be used inside
			// its own init.
			if (!tableName.equalsIgnoreCase("ACCESS")
					&& !tableName.equalsIgnoreCase("LOG")
					&& !tableName.equalsIgnoreCase("LOG_MAIL")
					&& !tableName.equalsIgnoreCase("LOG_MAIL_ATTACH")) {
				// ACCESS is queried only if the table exists in this catalog; otherwise access
				// stays null.
				rstColumns = getConn().getMetaData().getTables(catalog, null, "ACCESS", null);

				if (rstColumns.next()) {
					access = new Access(getApFull());
					access.findByPrimaryKey(tableName);
					l_safeUpdateOn= (access.getFlgSafeUpdate()==1L);
				}
				rstColumns.close();
			}
		} catch (Exception e) {
			handleDebug(e, 2);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog
					+ " table="
					+ tableName
					+ "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		}
		finally {
			if (rstColumns!=null) {try {rstColumns.close();} catch (Exception e) {handleDebug(e, 0);printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog
								+ " table="
								+ tableName
								+ "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());}}
		}

		// apCode is the key shared by every static cache below; each build overwrites the entries
		// for that key.
		String apCode= getApFull().getAp().getApCode(this);
		initTableSafeUpdate.put(apCode, l_safeUpdateOn);

		// Runs before any metadata is read, so the lastUpdTmst, lastUpdId_user, createTmst and
		// encodedFields columns it may add already show up in the column and primary key lists
		// below.
		ensureStandardColumns(catalog, tableName, debug);

		printDebug(debug,"buildTableDescriptor "+tableName+" foreignKey");
		fkColumns= this.loadForeignKeys(catalog, tableName, debug);

		printDebug(debug,"buildTableDescriptor "+tableName+" primaryKey");
		pkColumns = this.loadPrimaryKeys(catalog, tableName, debug);

		printDebug(debug,"buildTableDescriptor "+tableName+" column descriptors");
		this.loadColumnDescriptors(catalog, tableName, pkColumns, fkColumns, access, debug, columnDescriptorHT, primaryKeyDescriptorsHt, columnDescCaseHT);

		initTableDescriptorDbPk.put(apCode,primaryKeyDescriptorsHt);

		printDebug(debug,"buildTableDescriptor "+tableName+" buildSqlStatements");
		// ----------- Creo le stringhe di SQL per INSERT, UPDATE, DELETE,
		// DELETE logica e SELECT
		this.buildSqlStatements(tableName, primaryKeyDescriptorsHt.keySet(), columnDescriptorHT, l_safeUpdateOn, apCode);

		return columnDescriptorHT;

	}

	private void loadColumnDescriptors(String catalog, String tableName, LinkedHashSet<String> pkColumns,
			Set<String> fkColumns, Access access, boolean debug, Map<String, ColumnDescriptor> columnDescriptorHT,
			LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptorsHt, Map<String, Integer> columnDescCaseHT)
			throws SQLException, NoSuchMethodException {
		Connection conn = getConn();
		ResultSet rstColumns = null;
		try {
			rstColumns = conn.getMetaData().getColumns(catalog, null,
					tableName, null);
			// No rows for the name as given; retry with the lowercased name for catalogs that
			// store names in lower case.
			if (!rstColumns.isBeforeFirst()) {
				rstColumns.close();
				rstColumns = conn.getMetaData().getColumns(catalog, null,
						tableName.toLowerCase(), null);
			}

			while (rstColumns.next()) {
				short dataType = rstColumns.getShort("DATA_TYPE"); //$NON-NLS-1$
				String columnName = rstColumns.getString("COLUMN_NAME"); //$NON-NLS-1$
				int columnSize = rstColumns.getInt("COLUMN_SIZE"); //$NON-NLS-1$
				String realColumnName = getRealColumnName(this.getClass(),
						columnName);

				int col_case = 0;
				boolean isTextCompressed = false;
				EncodedField encodedField = new EncodedField();

				// Case, encoding and compression apply only to character columns, only when an
				// ACCESS row was loaded, and never for DESC_TXT_LANG.
				if ((access != null) && !tableName.toUpperCase().equals("DESC_TXT_LANG")
						&& ((dataType == Types.VARCHAR)
						|| (dataType == Types.CHAR)
						|| (dataType == Types.LONGNVARCHAR)
						|| (dataType == Types.LONGVARCHAR)
						|| (dataType == Types.NCHAR)
						|| (dataType == Types.NVARCHAR))
				) {
					col_case = access
							.getTableColumnStringValueCase(realColumnName);
					encodedField = access
							.getTableColumnEncodedField(realColumnName);
					isTextCompressed = access
							.isTableColumnStringCompressed(realColumnName);
				}
				// Columns with no matching bean property get no descriptor. Only lastUpdTmst is
				// skipped without a warning.
				if (realColumnName != null) {
					// Ho trovato la proprieta'. Creo il ColumnDescriptor
					boolean isPk = pkColumns.contains(columnName);
					boolean isFk = fkColumns.contains(columnName);
					Field declaredField = getDeclaredField(realColumnName);
					// Compression is never applied to primary key or foreign key columns.
					boolean z=(!isPk && !isFk) && isTextCompressed;
					ColumnDescriptor cd = new ColumnDescriptor(realColumnName,
							dataType, columnSize, isPk, declaredField, col_case, encodedField, z);
					if (isPk) {
						/********************************************
						 * COLONNE PRIMARY KEY di TIPO INTEGER * CON UNA SOLA PK e inizia per id_ * DICO CHE
						 * LA COLONNA E' AUTO-INCREMENT  ********************************************/
						if ((dataType == Types.INTEGER) && pkColumns.size() == 1 && realColumnName.startsWith("id_")) {
							cd.setAutoIncrement(true);
						}
						if (isFk) {
							cd.setFk(true);
							if ((dataType == Types.INTEGER) || (dataType == Types.SMALLINT)) {
								cd.setFkNum(true);
							}
						}

						// Getter e setter
						setGetterSetter(cd, realColumnName, dataType);

						// Put method/field in the columnDescriptor HT.
						primaryKeyDescriptorsHt.put(columnName, cd);
					} else {
						// E' una colonna normale. Faccio l'introspection per
						// trovare i miei getter setter
						if (isFk) {
							cd.setFk(true);
							if ((dataType == Types.INTEGER) || (dataType == Types.SMALLINT)) {
								cd.setFkNum(true);
							}
						}
						// Getter e setter
						setGetterSetter(cd, realColumnName, dataType);
					}
					// Regardless of whether it is a primary key, I add the
					// descriptor anyway to the hashtable
					columnDescriptorHT.put(columnName, cd);
					columnDescCaseHT.put(columnName, col_case);
				} else if (!columnName.equals("lastUpdTmst")){
					handleDebug("WARNING!!! NO PROPERTY FOUND FOR COLUMN " + columnName);
				}
			} // while
		} catch (Exception e) {
			handleDebug(e, 0);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog
					+ " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                "
					+ e.getMessage());
		} finally {
			try {
				if (rstColumns != null) {
					rstColumns.close();
				}
			} catch (Exception ex) {
				handleDebug(ex, 0);
			}
		}

	}

	private void setGetterSetter(ColumnDescriptor cd, String realColumnName, short dataType) throws NoSuchMethodException {
		// BIT columns use an isX getter, all other types getX; a missing getter throws
		// NoSuchMethodException.
		if (dataType == Types.BIT) {
			cd.setGetMethod(this
					.getClass()
					.getMethod("is" + capitalize(realColumnName),
							(Class[]) null)); //$NON-NLS-1$
		} else {
			cd.setGetMethod(this
					.getClass()
					.getMethod("get" + capitalize(realColumnName),
							(Class[]) null)); //$NON-NLS-1$
		}

		// Per i dbType 13 e 14 il setter di una colonna TIMESTAMP puo' accettare Timestamp, Date o Time
		if (dataType == Types.TIMESTAMP && (getApFull().getAp().getDbType() == 13 || (getApFull().getAp().getDbType() == 14))) {
			Method mth = null;
			try {mth = this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType((short) Types.TIMESTAMP));} catch (Exception ignored) {}

			if (mth == null) {
				try {
					mth = this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType((short) Types.DATE));
					cd.setDataType((short) Types.DATE);
				} catch (Exception ignored) {}
			}

			if (mth == null) {
				try {
					mth = this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType((short) Types.TIME));
					cd.setDataType((short) Types.TIME);
				} catch (Exception ignored) {}
			}

			cd.setSetMethod(mth);
		} else {
			cd.setSetMethod(this.getClass().getMethod("set" + capitalize(realColumnName), this.getClassParamByDataType(dataType)));
		}
	}

	// ***********
	// Uppercase first letter
	// ***********
	private String capitalize(String name) {
		// "id_cliente" becomes "Id_cliente". An empty name throws StringIndexOutOfBoundsException.
		return name.substring(0, 1).toUpperCase()
				+ name.substring(1);
	}

	/**
	 * Example: table cliente with key id_cliente (auto-increment) and descrizione gives UPDATE
	 * cliente SET descrizione=? WHERE id_cliente=?, and find-all gives SELECT * FROM cliente ORDER
	 * BY descrizione.
	 */
	private void buildSqlStatements(String tableName, Set<String> pkColumns, Map<String, ColumnDescriptor> columnDescriptorHT,
			boolean safeUpdate, String apCode) {
		// ----------- Creo le stringhe di SQL per INSERT, UPDATE, DELETE,
		// DELETE logica e SELECT

		StringBuilder sqlInsert = new StringBuilder();
		StringBuilder sqlInsertValue = new StringBuilder();
		StringBuilder sqlUpdate = new StringBuilder();
		StringBuilder whereCondition = new StringBuilder();
		String orderBy = ""; //$NON-NLS-1$
		String whereFindAll = ""; //$NON-NLS-1$

		try {
			for (String pk: pkColumns)
			{
				// With no primary key descriptors this stays empty, so the UPDATE, DELETE and
				// find-by-PK strings carry no condition.
				if (whereCondition.length() == 0) {
					whereCondition.append(" WHERE ").append(pk) //$NON-NLS-1$
							.append("=?"); //$NON-NLS-1$
				} else {
					whereCondition.append(" AND ").append(pk) //$NON-NLS-1$
							.append("=?"); //$NON-NLS-1$
				}
			}

			// columnDescriptorHT is a Hashtable, so the INSERT column list and the UPDATE SET list
			// follow its iteration order, not the table's column order. Parameters must be bound
			// in that same order.
			for (ColumnDescriptor cd: columnDescriptorHT.values()) {
				String columnName = cd.getColumnName();

				// --- INSERT ---
				// la colonna auto-increment non va inserita per i dbType 4, 13 e 14
				if (!cd.isAutoIncrement()
						|| ((getApFull().getAp().getDbType() != 4)
								&& (getApFull().getAp().getDbType() != 13) &&
						getApFull().getAp().getDbType() != 14))
				{

					if (sqlInsert.length() == 0) {
						sqlInsert.append("INSERT INTO ").append(tableName) //$NON-NLS-1$
								.append(" (").append(columnName); //$NON-NLS-1$
						sqlInsertValue.append(") VALUES(?"); //$NON-NLS-1$
					} else {
						sqlInsert.append(", ").append(columnName); //$NON-NLS-1$
						sqlInsertValue.append(",?"); //$NON-NLS-1$
					}
				}

				// --- UPDATE ---
				if (!cd.isAutoIncrement()) {
					if (sqlUpdate.length() == 0) {
						sqlUpdate.append("UPDATE ").append(tableName) //$NON-NLS-1$
								.append(" SET ").append(columnName).append("=?");
					} else {
						sqlUpdate.append(", ").append(columnName).append("=?"); //$NON-NLS-1$
					}
				}

				// - Order by -
				if (orderBy.isEmpty()) {
					if (columnName.equals("descrizione") || columnName.equals("description") || columnName.equals("nominativo") || columnName.equals("cognome")) {
						orderBy = " ORDER BY " + columnName;
					}
				}
				// - where FindAll -
				if (whereFindAll.isEmpty()) {
					// With a dataFineVld column, find-all returns only rows not logically deleted
					// (dataFineVld null).
					if (columnName.equals("dataFineVld")) {
						whereFindAll = " WHERE dataFineVld is null ";
					}
				}

			}
			sqlInsertValue.append(")"); //$NON-NLS-1$
			sqlInsert.append(sqlInsertValue);
			sqlUpdate.append(whereCondition);

			String sqlFindAll = "SELECT * FROM " + tableName + whereFindAll + orderBy;
			String sqlFindByPk = "SELECT * FROM " + tableName + whereCondition;
			String sqlDelete = "DELETE FROM " + tableName + whereCondition;
			String sqlLogicDelete = "UPDATE " + tableName + " SET dataFineVld=?" + whereCondition;

			// Optimistic check: the lastUpdTmst placeholder comes after all primary key
			// placeholders, so it is bound last. In the logical delete the order is dataFineVld,
			// then the keys, then lastUpdTmst, and the stored lastUpdTmst is reset to null.
			if (safeUpdate) {
				sqlUpdate.append(" and lastUpdTmst=?");
				sqlDelete+= " and lastUpdTmst=?";
				sqlLogicDelete = "UPDATE " + tableName + " SET dataFineVld=?, lastUpdTmst=null " + whereCondition + " and lastUpdTmst=?";
			}

			initSqlStringDbInsert.put(apCode, sqlInsert.toString());
			initSqlStringDbUpdate.put(apCode, sqlUpdate.toString());
			initSqlStringDbFindAll.put(apCode, sqlFindAll);
			initSqlStringDbFindPk.put(apCode, sqlFindByPk);
			initSqlStringDbDelete.put(apCode, sqlDelete);
			initSqlStringDbLogicDelete.put(apCode, sqlLogicDelete);

			handleDebug("\n------------- INIT SQL STRINGS for " + tableName + " -------------\n" + //
					"Insert: " + sqlInsert + "\n" + //
					"Update: " + sqlUpdate + "\n" + //
					"Delete: " + sqlDelete + "\n" + //
					"Logic Delete: " + sqlLogicDelete+ "\n" + //
					"Find All: " + sqlFindAll+ "\n" + //
					"Find by PK: " + sqlFindByPk + "\n"
					, 5);

		} catch (Exception e) {
			handleDebug(e, 0);
			printDebug(true, "initBean ===> ERRORE!! table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		}

	}

	/**
	 * Looks up only the exact table name, with no lowercase retry. On error it returns whatever
	 * keys were read so far.
	 */
	private LinkedHashSet<String> loadPrimaryKeys(String catalog, String tableName, boolean debug) throws SQLException {
		LinkedHashSet<String> pkColumns = new LinkedHashSet<>();
		ResultSet rstPk = null;

		try {
			rstPk = getConn().getMetaData().getPrimaryKeys(catalog, null, tableName);
			while (rstPk.next()) {
				String columnName = rstPk.getString("COLUMN_NAME"); //$NON-NLS-1$
				pkColumns.add(columnName);
				printDebug(debug,"initBean "+tableName+" primaryKey : " + columnName);
			}
			if (pkColumns.isEmpty()) {
				handleDebug("WARNING!!!! Table "+ tableName + " without a primary key.");
			}
		} catch (Exception e) {
			handleDebug(e, 0);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		}
		finally {
			if (rstPk!=null) {try {rstPk.close();} catch (Exception e) {handleDebug(e, 0);}}
		}
		return pkColumns;

	}

	private void ensureStandardColumns(String catalog, String tableName, boolean debug) throws SQLException {
		int dbType = getApFull().getAp().getDbType();

		// dbType 3, 5 and 17 use the MySQL-style DDL, 13 and 14 the SQL Server path. Other types
		// get no schema changes.
		if (dbType == 3 || dbType == 5 || dbType == 17) {
			this.ensureMySqlColumns(catalog, tableName, debug);
		} else if (dbType == 13 || dbType == 14) {
			this.ensureSqlServerColumns(catalog, tableName, debug);
		}
	}

	private void ensureMySqlColumns(String catalog, String tableName, boolean debug) throws SQLException {
		Connection conn = getConn();
		PreparedStatement ps = null;
		ResultSet rstColumns = null;

		try {
			printDebug(debug,"initBean "+tableName+" lastUpdTmst ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				// ON UPDATE CURRENT_TIMESTAMP makes the database refresh lastUpdTmst on every
				// update, which is the value the safe-update conditions compare against. Existing
				// rows are then stamped with now(); if that fails, it is only logged.
				ps = conn.prepareStatement ("ALTER TABLE "+tableName+" ADD COLUMN lastUpdTmst TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP " );
				ps.execute();
				ps.close();
				ps= null;

				ps = conn.prepareStatement ("UPDATE "+tableName+" SET lastUpdTmst=now()" );
				try { ps.execute(); } catch (Exception e) { handleDebug(e, 2); printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());}
				ps.close();
				ps= null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" lastUpdId_user ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName,"lastUpdId_user");

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				ps = conn.prepareStatement ("ALTER TABLE "+tableName+" ADD COLUMN lastUpdId_user INTEGER" );
				ps.execute();
				ps.close();
				ps= null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" createTmst ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "createTmst"); //$NON-NLS-1$

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				// Zero timestamps are repaired only in the run that adds createTmst, so this
				// backfill happens once per table.
				ps= conn.prepareStatement( "UPDATE "+tableName+" SET lastUpdTmst=now() where lastUpdTmst=0 "); //$NON-NLS-1$ //$NON-NLS-2$
				ps.execute();
				ps.close();
				ps= null;
				ps= conn.prepareStatement( "ALTER TABLE "+tableName+" ADD COLUMN createTmst DATETIME"); //$NON-NLS-1$ //$NON-NLS-2$
				ps.execute();
				ps.close();
				ps= null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" encodedFields ");
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "encodedFields");

			if (rstColumns.next()) {
				rstColumns.close();
			} else {
				rstColumns.close();
				ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD COLUMN encodedFields varchar(1000)");
				ps.execute();
				ps.close();
				ps = null;
			}

			rstColumns = null;
			printDebug(debug,"initBean "+tableName+" idx_safeupdate ");
			// The index is named idx_safeupdate_<lowercase table> and covers (id_<table>,
			// lastUpdTmst), the shape of a safe-update WHERE clause. It is created only when both
			// columns exist and no index with that name, compared without case, is found.
			String idColumnName = "id_" + tableName.toLowerCase();
			boolean idExists = false;
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, idColumnName);
			idExists = rstColumns.next();
			rstColumns.close();

			rstColumns = null;
			boolean lastUpdExists = false;
			rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");
			lastUpdExists = rstColumns.next();
			rstColumns.close();
			rstColumns = null;

			if (idExists && lastUpdExists) {
				ResultSet rstIndex = conn.getMetaData().getIndexInfo(catalog, null, tableName, false, false);
				boolean found = false;
				while (rstIndex.next()) {
					String indexName = rstIndex.getString("INDEX_NAME");
					if (("idx_safeupdate_" + tableName.toLowerCase()).equalsIgnoreCase(indexName)) {
						found = true;
						break;
					}
				}
				rstIndex.close();
				if (!found) {
					String createIndex = "CREATE INDEX idx_safeupdate_" + tableName.toLowerCase() + " ON " + tableName + " (" + idColumnName + ", lastUpdTmst)";
					ps = conn.prepareStatement(createIndex);
					ps.execute();
					ps.close();
					ps = null;
				}
			}
		} catch (Exception e) {
			handleDebug(e, 2);
			printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
		} finally {
			try {if (rstColumns!=null) rstColumns.close();} catch (Exception e) {handleDebug(e, 0);printDebug(true, "ERRORE!! catalog="+catalog+" table="+tableName+"                                                                                                                                                                                                                                                                                                                                                                                                                "+e.getMessage());}
			try {if (ps!=null) ps.close();} catch (Exception e) {handleDebug(e, 0);printDebug(true, "ERRORE!! catalog="+catalog+" table="+tableName+"                                                                                                                                                                                                                                                                                                                                                                                                                "+e.getMessage());}
		}

	}

} //end of DBAdapter class
