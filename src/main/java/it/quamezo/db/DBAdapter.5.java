package it.quamezo.db;
import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.reg.EcDc;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for table beans. The descriptor and SQL caches are static, so every instance and
 * subclass shares them, each entry keyed by application code. The pool reference is transient, so
 * it is not serialized with the bean.
 */
public abstract class DBAdapter
        extends Debug
        implements DbInterface, Cloneable, Serializable {

    private java.sql.Timestamp lastUpdTmst;
    protected Users lastUpdUser;
    protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;
    private static Hashtable<String, String> initSqlStringDbFindAll;
    private static Hashtable<String, String> initSqlStringDbFindPk;
    private static Hashtable<String, String> initSqlStringDbDelete;
    private static Hashtable<String, String> initSqlStringDbInsert;
    private static Hashtable<String, String> initSqlStringDbUpdate;
    private static Hashtable<String, LinkedHashMap<String, ColumnDescriptor>> initTableDescriptorDbPk;

    private transient ConnectionPool cp;
    private Date dataFineVld;
    private int DBState;
    private long lastUpdId_user;
    private String encodedFields;

    /**
     * With a single key column, pk is the raw key value and is bound at parameter 1. With a
     * composite key, pk must be an object that has one getter per key column. Values are bound in
     * the iteration order of the key descriptor map.
     */
    protected void prepareKeyField(PreparedStatement ps, Object pk) throws SQLException, Exception {
        LinkedHashMap<String, ColumnDescriptor> primaryKeyDescriptors = initTableDescriptorDbPk.get(this.getApFull().getAp().getApCode(this));
        if (primaryKeyDescriptors == null) {
            // Fails fast when the bean was never initialised for this application code. Without
            // this check the lookup below would throw a NullPointerException.
            throw new SQLException("Primary key descriptors not initialized for " + this.getClassName() + " with apCode " + this.getApFull().getAp().getApCode(this));
        }

        if (primaryKeyDescriptors.size() == 1) {
            ColumnDescriptor cd = primaryKeyDescriptors.values().iterator().next();
            short dataType = cd.getDataType();
            setPSByDataType(ps, dataType, 1, pk);
        } else {
            int paramIndex = 1;
            for (ColumnDescriptor currentCd : primaryKeyDescriptors.values()) {
                short dataType = currentCd.getDataType();
                String columnName = currentCd.getColumnName();
                // The getter name is built from the column name. For example, column "idOrdine" is
                // read through getIdOrdine().
                Method mth = pk.getClass().getMethod("get"
                        + columnName.substring(0, 1).toUpperCase()
                        + columnName.substring(1), (Class[]) null);
                Object pkValue = mth.invoke(pk, (Object[]) null);
                setPSByDataType(ps, dataType, paramIndex, pkValue);
                paramIndex++;
            }
        }
    }

    protected void prepareLogicDeleteKeyField(PreparedStatement ps) throws SQLException, Exception {
        // data fine validità
        int numPk = 0;
        numPk++;
        ps.setDate(numPk, new java.sql.Date(new java.util.Date().getTime()));
        // Key fields start at parameter 2, right after the closing date.
        numPk = setPkFieldsFromBean(ps, numPk + 1);
        // Only an update (DBState 1) with safe update on takes the extra timestamp, one past the
        // last index returned for the key fields.
        if (isSafeUpdateOn() && getDBState() == 1) {
            ps.setTimestamp(numPk + 1, this.getLastUpdTmst());
        }
    }

    protected void preparePrimaryKeyBeforeInsert() {
    }

    /**
     * Binds every column of the cached descriptor table to ps. Parameters go by position in the
     * iteration order of that table, so this order must match the placeholder order of the
     * statement passed in. Any failure, including a ClassCastException from a mismatched value
     * type, is rethrown as SQLException.
     */
    protected void prepareSave(PreparedStatement ps) throws SQLException {
        if (ps.isClosed()) {
            throw new SQLException("prepareSave: PreparedStatement is closed");
        }
        try {
            // Ottenere i descrittori di colonna per questa tabella
            Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(this.getApFull().getAp().getApCode(this));

            // totCol starts as the number of descriptors. It drops by one for each key column left
            // out, so after the loop it equals the last bound column position.
            int totCol = columnDescriptor.size();
            int numCol = 0;
            int numColEncodedFields = 0;
            StringBuilder encodedFields = new StringBuilder();

            // FASE 1: Preparare i parametri delle colonne
            for (ColumnDescriptor cd : columnDescriptor.values()) {
                numCol++;
                printDebug(false, "Preparing save for numCol:" + numCol + " column: " + cd.getColumnName());

                // Gestione campi speciali
                if (cd.getColumnName().equals("lastUpdTmst")) {
                    // lastUpdTmst never comes from the bean's getter here. Its slot is filled by
                    // setTimestampForLastUpd.
                    setTimestampForLastUpd(ps, cd, numCol);
                    continue;
                }
                // A bean that already has a createTmst does not take this branch. Its value is
                // then bound through its getter like any other column.
                if (cd.getColumnName().equals("createTmst") && this.getCreateTmst() == null) {
                    ps.setTimestamp(numCol, new Timestamp(System.currentTimeMillis()));
                    continue;
                }
                if (cd.getColumnName().equals("encodedFields")) {
                    // The slot is taken with an empty string now. It is overwritten in the final
                    // phase, once every encoded column name is known.
                    numColEncodedFields = numCol;
                    setPSByDataType(ps, cd.getDataType(), numCol, "");
                    continue;
                }

                // Recupero e normalizzazione del valore
                Object value = cd.getGetMethod().invoke(this);
                // Empty strings become null here, before the key branch. normalizeNullValues
                // itself never nulls a key value.
                value = normalizeNullValues(cd, value);

                // Gestione speciale per le PK
                if (cd.isPk()) {
                    // A key column that is not bound gives up its slot. numCol and totCol both
                    // step back, so the next column reuses that position.
                    boolean includeInInsert = shouldIncludePkInInsert(cd);
                    if (includeInInsert) {
                        setPSByDataType(ps, cd.getDataType(), numCol, value);
                        if (shouldSetPostgresSequence(cd, value)) {
                            setPostgresSequence(value);
                        }
                        continue;
                    } else {
                        // PK non usata perché autoincrement
                        totCol--;
                        numCol--;
                        continue;
                    }
                }

                // Conversione per tipi speciali (es: compressione testo)
                value = handleSpecialTypes(cd, value);

                // Set normale con tipo dinamico
                setPSByDataType(ps, cd.getDataType(), numCol, value);

                // Costruzione encodedFields se prevista
                if (cd.getEncodedField().isCodifica()) {
                    // Builds "<prefix>col1,col2". For example, encoded columns nome and email give
                    // the prefix followed by "nome,email".
                    encodedFields.append(encodedFields.length() == 0 ? cd.getEncodedField().getEncodedFieldsPrefix() : ",")
                            .append(cd.getColumnName());
                }
            }

            // FASE 2: Parametri per UPDATE (WHERE PK)
            if (this.getDBState() == 1) {
                // In an update the key values follow all column parameters. With 4 bound columns
                // and one key, the key goes to position 5.
                totCol = setPkWhereCondition(ps, totCol);
            }

            // FASE 3: Gestione encodedFields finale
            if (encodedFields.length() > 0) {
                // Only written when at least one column is marked for encoding. Otherwise the
                // empty string bound in the loop stays.
                setPSByDataType(ps, Types.VARCHAR, numColEncodedFields,
                        EcDc.encodeAES(encodedFields.toString(), "AES_KEY_PLACEHOLDER"));
            }

            // FASE 4: Timestamp per safe update se richiesto
            if (isSafeUpdateOn() && this.getDBState() == 1) {
                // The timestamp comes after the key parameters. In the example above it is
                // position 6.
                setSafeUpdateTimestamp(ps, totCol + 1);
            }

        } catch (Exception e) {
            throw new SQLException("Errore nella preparazione dei parametri del PreparedStatement", e);
        }
    }

// ---------------- Metodi ausiliari -----------------
    private void setTimestampForLastUpd(PreparedStatement ps, ColumnDescriptor cd, int index) throws SQLException {
        // DB types 13 and 14 receive NULL in this column. All others receive the current time.
        if (this.getApFull().getAp().getDbType() == 13 || this.getApFull().getAp().getDbType() == 14) {
            ps.setTimestamp(index, null);
        } else {
            ps.setTimestamp(index, new java.sql.Timestamp(System.currentTimeMillis()));
        }

    }

    /**
     * A String is turned to null only when it is empty, the column is not a key, and
     * useNullForString() is on.
     */
    private Object normalizeNullValues(ColumnDescriptor cd, Object value) {
        if (value instanceof String && ((String) value).isEmpty() && !cd.isPk() && useNullForString()) {
            return null;
        }
        return value;
    }

    /**
     * A non-autoincrement key is always bound. An autoincrement key is bound only on insert
     * (DBState 0) and for DB types other than 4, 13 and 14.
     */
    private boolean shouldIncludePkInInsert(ColumnDescriptor cd) {
        return !cd.isAutoIncrement() || (getDBState() == 0
                && this.getApFull().getAp().getDbType() != 4
                && this.getApFull().getAp().getDbType() != 13
                && this.getApFull().getAp().getDbType() != 14);
    }

    /**
     * Applies only to an autoincrement Long id above 1 on insert with DB type 4. An id of 0 or 1
     * leaves the sequence untouched.
     */
    private boolean shouldSetPostgresSequence(ColumnDescriptor cd, Object value) {
        return cd.isAutoIncrement()
                && this.getApFull().getAp().getDbType() == 4
                && getDBState() == 0
                && value instanceof Long && (Long) value > 1;
    }

    private void setPostgresSequence(Object value) throws Exception {
        // Sets the sequence to one below the given id. For example, inserting id 100 runs
        // setval(..., 99). The statement runs on its own, before the main statement is executed.
        String seqSql = "SELECT setval('"
                + this.getPostgresSequenceName()
                + "'," + ((Long) value - 1) + ")";
        try (PreparedStatement pspg = this.getConn().prepareStatement(seqSql)) {
            pspg.execute();
        }
    }

    /**
     * Binds key values from the bean starting at baseIndex + 1 and returns the last position used.
     */
    private int setPkWhereCondition(PreparedStatement ps, int baseIndex) throws Exception {
        LinkedHashMap<String, ColumnDescriptor> pkDescriptors
                = initTableDescriptorDbPk.get(this.getApFull().getAp().getApCode(this));

        int currentColumn = baseIndex;
        for (ColumnDescriptor cd : pkDescriptors.values()) {
            Object value = cd.getGetMethod().invoke(this);
            currentColumn++;
            setPSByDataType(ps, cd.getDataType(), currentColumn, value);
        }
        return currentColumn;
    }

    /**
     * Zero values are sent as NULL when useNullFor0() is on. Each branch casts to a fixed boxed
     * type: Double for NUMERIC, DECIMAL and DOUBLE; Integer for TINYINT and SMALLINT; Float for
     * FLOAT and REAL; Long for INTEGER. A different boxed type throws ClassCastException.
     */
    private Object handleSpecialTypes(ColumnDescriptor cd, Object value) throws Exception {
        if (value == null) {
            return null;
        }
        switch (cd.getDataType()) {
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
                return useNullFor0() && (Double) value == 0 ? null : value;

            case Types.TINYINT:
            case Types.SMALLINT:
                return useNullFor0() && (Integer) value == 0 ? null : value;

            case Types.FLOAT:
            case Types.REAL:
                return useNullFor0() && (Float) value == 0 ? null : value;

            case Types.INTEGER:
                // A zero key or foreign key is always written as NULL, whatever useNullFor0()
                // returns.
                if ((Long) value == 0 && (cd.isPk() || cd.isFk() || useNullFor0())) {
                    return null;
                }
                return value;

            default:
                // Text compression is reached only for types not listed above.
                if (cd.isCompressedText()) {
                    return compressText((String) value);
                }
                return value;
        }
    }

    private void setSafeUpdateTimestamp(PreparedStatement ps, int index) throws SQLException {
        System.out.println("setSafeUpdateTimestamp:" + index
                + " column: LastUpdTmst");
        // Binds the timestamp the bean currently holds, not the current time.
        ps.setTimestamp(index, getLastUpdTmst());
    }

    /**
     * txOwnerDepth counts nested owners of the thread's transaction. Inner callers only decrement
     * it. Commit or rollback, restoring autocommit and returning the connection to the pool happen
     * only when the depth reaches 0.
     */
    protected final synchronized void releaseCPConnection() {
        CPConnection cpc = getCpc();
        if (cpc == null) {
            return;
        }

        if (cpc.getTxOwnerDepth() > 0) {
            cpc.decrementTxOwnerDepth();
            printDebug(false, "releaseCPConnection: decrement cpc.getTxOwnerDepth(): " + cpc.getTxOwnerDepth());
            if (cpc.getTxOwnerDepth() < 0) {
                String msg = "ATTENZIONE: txOwnerDepth negativo! "
                        + "Forse releaseCPConnection() chiamato troppe volte.";
                handleDebug(msg, 3);
                // Forza lo stato "libero"
                cpc.resetTxFlags();
                this.getThreadLocal(this.getApFull().getApCode()).remove();
                this.getCp().releaseCPConnection(cpc);
                return;
            }
            // A transaction marked failed by any owner is rolled back as a whole.
            if (cpc.getTxOwnerDepth() == 0) {
                printDebug(false, "releaseCPConnection: Depth \u00e8 0, finalizzo transazione.");
                // Left the TX, close ThreadLocal
                try {
                    if (cpc.isTxFailed()) {
                        cpc.getConn().rollback();
                        handleDebug("TX rollback", 5);
                        this.printDebug("=======================> ATTENZIONE! TX rollback");
                    } else {
                        cpc.getConn().commit();
                        handleDebug("TX commit", 5);
                        this.printDebug("TX commit");
                    }
                } catch (SQLException e) {
                    handleDebug(e, 0);
                    // The finally block still runs after this return, so the connection is
                    // released even when commit or rollback fails.
                    return;
                } finally {
                    try {
                        if (cpc.getConn() != null && !cpc.getConn().isClosed()) {
                            // Autocommit is restored before the connection goes back to the pool.
                            // The next borrower then gets it outside a transaction.
                            cpc.getConn().setAutoCommit(true);
                        }
                    } catch (SQLException e) {
                        handleDebug(e, 3);
                    }
                    cpc.resetTxFlags();
                    this.getThreadLocal(this.getApFull().getApCode()).remove();
                    this.getCp().releaseCPConnection(cpc);
                }
            }
        } else {
            // RELEASE effettivo dal pool
            handleDebug("RELEASE connection (fuori TX): " + cpc.getCreateTs(), 5);
            // Outside a transaction the ThreadLocal is cleared first, so this thread no longer
            // sees a connection that is back in the pool.
            this.getThreadLocal(this.getApFull().getApCode()).remove();
            this.getCp().releaseCPConnection(cpc);
        }
    }

    public void releaseConnection(ResultSet rst, PreparedStatement ps, boolean forceRemove) {
        _releaseOrFinalizeConnection(rst, ps, forceRemove, null); // Passa null per ResParm
    }

    /**
     * Discards pending work and drops the connection from the pool instead of returning it,
     * whatever the transaction depth.
     */
    protected final void removeCPConnection() {
        CPConnection cpc = getCpc();
        if (cpc == null) {
            return;
        }

        printDebug(false, "Connection removed FORZATAMENTE. (Depth era: " + cpc.getTxOwnerDepth() + ")");

        try {
            if (cpc.getConn() != null && !cpc.getConn().isClosed()) {
                cpc.getConn().rollback();
                cpc.getConn().setAutoCommit(true);
            }
        } catch (SQLException e) {
            handleDebug(e, 3);
            // The finally block still runs after this return, so the connection is removed even if
            // the rollback fails.
            return;
        } finally {
            // Forza la rimozione dal ThreadLocal
            cpc.resetTxFlags();
            this.getThreadLocal(this.getApFull().getApCode()).remove();
            this.getCp().removeCPConnection(cpc);
        }
    }

    protected void retrieveAutoIncrementID() throws SQLException {
        try {
            ColumnDescriptor cd = getPrimaryKeyDescriptor();
            if (cd == null) {
                handleDebug("Primary key descriptors not initialized", 2);
                return;
            }
            if (cd != null && cd.isAutoIncrement()) {
                // The getter must return a Long. An id other than 0 means it was set explicitly
                // and is kept.
                long currentId = (long) cd.getGetMethod().invoke(this, (Object[]) null);
                if (currentId == 0) {
                    long newId = this.getLastInsertId();
                    cd.getSetMethod().invoke(this, newId);
                }
            }
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            // Rilancia l'eccezione
            throw new RuntimeException("Errore nel metodo retrieveAutoIncrementID()", e);
        }
    }

    public void setApFull(ApplParmFull newFieldApFull) {
        this.apFull = newFieldApFull;
        // Dropping cp forces the pool to be resolved again for the new environment. initBean runs
        // only for a non-null value on a database table.
        cp = null;
        if (newFieldApFull != null && isDbTable()) {
            initBean();
        }
    }

    public void setDataFineVld(Date newDataFineVld) {
        this.dataFineVld = newDataFineVld;
    }

    public void setDBState(int newDBState) {
        DBState = newDBState;
    }

    public void setLastUpdUser(Users user) {
        this.lastUpdUser = user;
    }

    private String prepareStringForDb(String value, boolean isCompressed) {
        if (isCompressed) {
            return value;
        }

        int dbType = this.getApFull().getAp().getDbType();
        switch (dbType) {
            case 3:
            case 5:
            case 17:
                return prepareInputMySqlString(value, true);

            case 13:
            case 14:
                return prepareInputMSSqlString(value, true);

            default:
                return value;
        }
    }

    private void setPSByDataType(PreparedStatement ps, int dataType, int position, Object value) {
        setPSByDataType(ps, dataType, position, value, false);
    }

    /**
     * Null goes to setObject with no type for every dataType. Each other branch casts to one fixed
     * type: Integer for TINYINT and SMALLINT, Long for INTEGER, Double for NUMERIC, DECIMAL and
     * DOUBLE, Float for FLOAT and REAL, Boolean for BIT. A different type throws
     * ClassCastException.
     */
    private void setPSByDataType(PreparedStatement ps, int dataType, int position, Object value, boolean isCompressed) {
        try {
            boolean debug = false;
            // gestione null prima dello switch
            if (value == null) {
                ps.setObject(position, null);
                return;
            }

            switch (dataType) {
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.LONGNVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.OTHER:
                    if (isCompressed) {
                        ps.setString(position, (String) value);
                    } else {
                        int dbType = this.getApFull().getAp().getDbType();
                        String val = (String) value;
                        // Uncompressed strings are escaped per DB type: 3, 5 and 17 one way, 13
                        // and 14 the other. All other types are passed as is.
                        if (dbType == 3
                                || dbType == 5
                                || dbType == 17) {
                            ps.setString(position, prepareInputMySqlString(val, true));
                        } else if (dbType == 13
                                || dbType == 14) {
                            ps.setString(position, prepareInputMSSqlString(val, true));
                        } else {
                            ps.setString(position, val);
                        }
                    }
                    break;
                case Types.TINYINT:
                case Types.SMALLINT:
                    ps.setInt(position, (int) value);
                    break;
                case Types.INTEGER:
                    ps.setLong(position, (long) value);
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.DOUBLE:
                    ps.setDouble(position, (double) value);
                    break;
                case Types.FLOAT:
                case Types.REAL:
                    ps.setFloat(position, (float) value);
                    break;
                case Types.BIT:
                    ps.setBoolean(position, (boolean) value);
                    break;
                case Types.DATE:
                    if (value instanceof java.sql.Date) {
                        ps.setDate(position, (java.sql.Date) value);
                    } else if (value instanceof Time) {
                        ps.setTime(position, (java.sql.Time) value);
                    } else {
                        ps.setString(position, value.toString());
                    }
                    break;
                case Types.TIME:
                    if (value instanceof java.sql.Date) {
                        ps.setDate(position, (java.sql.Date) value);
                    } else if (value instanceof Time) {
                        ps.setTime(position, (java.sql.Time) value);
                    } else if (value instanceof java.sql.Timestamp) {
                        ps.setTimestamp(position, (java.sql.Timestamp) value);
                    } else {
                        ps.setString(position, value.toString());
                    }
                    break;
                case Types.TIMESTAMP:
                    printDebug(debug, "setPSByDataType: Setting TIMESTAMP at position " + position + " with value: " + value);
                    if (value instanceof java.sql.Timestamp) {
                        ps.setTimestamp(position, (java.sql.Timestamp) value);
                    } else if (value instanceof java.sql.Date) {
                        java.sql.Timestamp ts = new java.sql.Timestamp(((java.sql.Date) value).getTime());
                        ps.setTimestamp(position, ts);
                    } else if (value instanceof java.util.Date) {
                        // Convert java.util.Date to java.sql.Timestamp
                        java.sql.Timestamp ts = new java.sql.Timestamp(((java.util.Date) value).getTime());
                        ps.setTimestamp(position, ts);
                    } else if (value instanceof Time) {
                        java.sql.Timestamp ts = new java.sql.Timestamp(((java.sql.Time) value).getTime());
                        ps.setTimestamp(position, ts);
                    } else if (value instanceof String) {
                        String s = (String) value;
                        // A blank string or the text "null" in any case is stored as SQL NULL.
                        if (s.trim().isEmpty() || s.equalsIgnoreCase("null")) {
                            ps.setNull(position, Types.TIMESTAMP);
                        } else {
                            try {
                                // Replacing 'T' with a space lets the ISO form
                                // "yyyy-mm-ddThh:mm:ss" pass Timestamp.valueOf.
                                java.sql.Timestamp ts = java.sql.Timestamp.valueOf(s.replace('T', ' '));
                                ps.setTimestamp(position, ts);
                            } catch (IllegalArgumentException ex) {
                                printDebug(debug, "setPSByDataType: Setting TIMESTAMP at position " + position + " with value: " + value + " Formato timestamp non valido: " + s);
                                handleDebug("Formato timestamp non valido: " + s, 3);
                                // An unparseable timestamp is logged and stored as NULL. It does
                                // not fail the statement.
                                ps.setNull(position, Types.TIMESTAMP);
                            }
                        }
                    } else {
                        // fallback generico
                        handleDebug("Tipo non gestito in TIMESTAMP: " + value.getClass(), 3);
                        ps.setNull(position, Types.TIMESTAMP);
                    }
                    break;
                default:
                    ps.setObject(position, value);
            }
        } catch (SQLException e) {
            handleDebug("Errore durante il setPSByDataType: posizione=" + position
                    + ", tipo=" + dataType + ", valore=" + value, 2);
            // Callers get an unchecked exception. prepareSave catches it and rethrows it as
            // SQLException.
            throw new RuntimeException("Errore nel setPSByDataType", e);
        }
    }

// Helper method per gestire parametri di tipo data/ora
    private void setDateTimeParameter(PreparedStatement ps, int position, Object value) throws SQLException {
        if (value instanceof Timestamp) {
            ps.setTimestamp(position, (Timestamp) value);
        } else if (value instanceof Time) {
            ps.setTime(position, (Time) value);
        } else if (value instanceof java.sql.Date) {
            ps.setDate(position, (java.sql.Date) value);
        } else {
            ps.setString(position, value.toString());
        }
    }

    /**
     * The delete, findAll, insert and update caches are keyed by class name plus application code.
     * findByPrimaryKey uses getApCode(this). Each lookup returns null when the bean was never
     * initialised.
     */
    protected String sqlStringDelete() {
        return (String) initSqlStringDbDelete.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    protected String sqlStringfindAll() {
        return (String) initSqlStringDbFindAll.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    protected String sqlStringfindByPrimaryKey() {
        return (String) initSqlStringDbFindPk.get(this.getApFull().getAp().getApCode(this));
    }

    protected String sqlStringInsert() {
        return (String) initSqlStringDbInsert.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    protected String sqlStringUpdate() {
        return (String) initSqlStringDbUpdate.get(this.getClassName() + this.getApFull().getAp().getApCode());
    }

    private synchronized final void storeRegKeyFile() {
        try {
            String plainFile = "xcdfv";
            // Order matters: the registration key is first written in plain form, then encoded
            // into the licence file, then the plain file is deleted.
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(plainFile));
            out.writeObject(getRegKey());
            out.close();
            //cifra la registrazione
            new EcDc(plainFile, getLicFullFileName()).encodeFile();
            //cancella il file in chiaro
            new File(plainFile).delete();
        } catch (Exception fe) {
            handleDebug(fe);
        }
    }

    /**
     * Method to be used in case of unspecific dinamic queries using
     * concatenated strings without specifing any SQL query. Status: ok
     * without errore or KO with error (see {@link ResParm })
     *
     * @param sqlString query SQL da eseguire
     *
     * @return rp Return status & messages
     */
    public ResParm update(String sqlString) {
        ResParm rp = new ResParm();
        boolean forceRemove = false;
        // The connection is acquired before the statement is prepared, because prepareStatement
        // needs it.
        acquireConnection();
        try (PreparedStatement ps = getConn().prepareStatement(sqlString)) {
            setSqlQuery(ps.toString());
            checkLic();
            int numUpd = ps.executeUpdate();
            // Zero affected rows still counts as success. The caller tells it apart by error code
            // -1 and the UPDATE_0 message.
            if (numUpd == 0) {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "UPDATE_0"));
                rp.setErrorCode(-1L);
                handleDebug(rp.getMsg(), 3);
            } else {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "SAVE_OK"));
                handleDebug(rp.getMsg(), 5);
            }
            return rp;
        } catch (SQLException sqle) {
            rp = gestisciSQLException(sqle);
            forceRemove = !rp.isOk();
            // Marks the surrounding transaction failed, so it is rolled back when its depth
            // reaches 0.
            getCpc().setTxFailed(true);
            return rp;
        } catch (Exception e) {
            rp = gestisciEccezioneGenerica(e);
            forceRemove = !rp.isOk();
            getCpc().setTxFailed(true);
            return rp;
        } finally {
            // The statement was already closed by try-with-resources. forceRemove drops the
            // connection instead of returning it after a non-ok result.
            releaseConnection(null, null, forceRemove);
        }
    }

    /**
     * Method to be used in case of unspecific dinamic queries using a
     * PreparedStatement without specifing any SQL query. Status: ok without
     * errore or KO with error (see {@link ResParm })
     *
     * @param ps PreparedStatement with params set
     *
     * @return rp Return status & messages
     */
    public ResParm update(PreparedStatement ps) {
        setSqlQuery(ps.toString());
        ResParm rp = new ResParm();
        boolean forceRemove = false;
        acquireConnection();
        try {
            checkLic();
            int numUpd = ps.executeUpdate();
            if (numUpd == 0) {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "UPDATE_0"));
                rp.setErrorCode(-1L);
                handleDebug(rp.getMsg(), 3);
            } else {
                rp.setStatus(true);
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "SAVE_OK"));
                handleDebug(rp.getMsg(), 5);
            }
            return rp;
        } catch (SQLException sqle) {
            rp = gestisciSQLException(sqle);
            forceRemove = !rp.isOk();
            getCpc().setTxFailed(true);
            return rp;
        } catch (Exception e) {
            rp = gestisciEccezioneGenerica(e);
            forceRemove = !rp.isOk();
            getCpc().setTxFailed(true);
            return rp;
        } finally {
            // The caller's statement is passed to releaseConnection together with the connection.
            releaseConnection(null, ps, forceRemove);
        }
    }

    /**
     * Subclasses override this to keep numeric zeros instead of storing NULL.
     */
    protected boolean useNullFor0() {
        return true;
    }

    public final long getLastUpdId_user() {
        return lastUpdId_user;
    }

    public final java.sql.Timestamp getLastUpdTmst() {
        return lastUpdTmst;
    }

    public final void setLastUpdId_user(long l) {
        lastUpdId_user = l;
    }

    public final void setLastUpdTmst(Timestamp timestamp) {
        lastUpdTmst = timestamp;
    }

    /*    
    Legge il parametro con chiave theKey dal database

    @param theKey : chiave da leggere
    @return oggetto Parm letto con quella chiave
     */
    public Parm getParmDB(String theKey) {
        if (getApFull() != null) {
            Parm bean = new Parm(getApFull()); // get the current environment
            bean.findByCodice(theKey);
            if (bean.getDBState() == 1) {
                return bean;
            } else {

                // DEBUG and LOCALE get in-memory defaults when missing, so startup works without
                // them. Other missing keys are only logged. The returned bean then has DBState
                // other than 1.
                if (theKey.equals("DEBUG")) {
                    //METTI A TRUE IL DEBUG ALL'AVVIO DELL'APPLICAZIONE PER VEDERE I LOG DI AVVIO
                    bean.setCodice("DEBUG");
                    bean.setTesto("false");
                    bean.setNumero(1.0);
                } else if (theKey.equals("LOCALE")) {
                    bean.setCodice("LOCALE");
                    //METTI ITALIANO di Default in caso la parm NON esista
                    bean.setTesto("it");
                } else {
                    int logLevel = 2;
                    handleDebug("DBAdapter.getParmDB(theKey): codice NON PRESENTE: " + theKey, logLevel);
                }
            }
            return bean;
        }
        // Without an environment an empty Parm is returned, never null.
        return new Parm();
    }

    public Parm getParm(String theKey) {
        if (getApFull() != null) {
            return getApFull().getAp().getParm(theKey);
        }
        return new Parm();
    }

    public int getParmValue(String theKey, int defaultValue) {
        if (getApFull() != null) {
            return getApFull().getParmValue(theKey, defaultValue);
        }
        return defaultValue;
    }
}
