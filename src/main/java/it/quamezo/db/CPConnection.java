/*
 * Holds one JDBC connection opened through DriverManager from the settings of an ApplParm. It also
 * tracks the connection's creation time, hit count, last call time and request context.
 * getInstance creates the object and opens the connection while locked on the ApplParm, then
 * stores the outcome in rp; callers check getRp before using getConn. Transaction nesting is kept
 * as an owner depth: startTX turns off autocommit only at depth 0, acquire and
 * incrementTxOwnerDepth raise the depth, decrementTxOwnerDepth lowers it but not below zero, and
 * resetTxFlags clears it with txStarted and txFailed. close closes the connection and also drops
 * it from the ApplParm's thread-local slot when it is the one stored there.
 */
package it.quamezo.db;

import it.quamezo.util.Debug;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class CPConnection extends Debug {

    private static final long serialVersionUID = -616911378329804676L;
    /**
     * Volatile so a release done by one thread is seen by others without locking; nothing shown
     * ever sets it back to false.
     */
    private volatile boolean released;
    private ApplParm ap;
    private Connection conn;
    /**
     * createTs is set once the connection opens; callTs is supplied by callers and drives the
     * call-time figures.
     */
    private Timestamp createTs,
            callTs;
    private int hits;
    private String lastCallingStackTrace;
    private String reqUrl;
    private long lastUpdId_user;
    private String reqIpAddress;
    private ResParm rp;

    // Aggiunti per gestire stato TX e depitto
    private boolean txFailed = false; // true se la transazione verra' rollbackata (gestione legacy!!)
    private int txOwnerDepth = 0; // 0=nessun owner, 1=primo owner, >1=owner nidificati
    private boolean txStarted = false; // false = Transaction not Started

    /**
     * Locks on the ApplParm so that threads creating connections for the same application open
     * them one at a time. If the connection fails to open, the object is still returned with conn
     * null and a false status in rp.
     */
    public static CPConnection getInstance(ApplParm ap) {
        CPConnection cpC = null;
        // sincronizzo application param per avere un solo
        // thread per applicazione in inizializzazione
        synchronized (ap) {
            cpC = new CPConnection(ap);
            cpC.setRp(cpC.initConn());
        }

        return cpC;
    }

    private CPConnection(ApplParm ap) {
        this.ap = ap;
    }

    public boolean isReleased() {
        return released;
    }

    public void markReleased() {
        released = true;
    }

    public boolean isTxStarted() {
        return txStarted;
    }

    public void setTxStarted(boolean txStarted) {
        this.txStarted = txStarted;
    }

    /**
     * Raises the depth like startTX but never touches autocommit, so it does not begin a database
     * transaction.
     */
    public synchronized void acquire() {
        txOwnerDepth++;
    }

    public boolean isTxActive() {
        return txOwnerDepth > 0;
    }

    /**
     * Depth 0 becomes 1, sets autocommit off and marks txStarted. At depth 2 the call only logs
     * and raises the depth to 3, so nested callers join the outer transaction.
     */
    public synchronized void startTX() throws SQLException {
        if (txOwnerDepth == 0) {
            DBAdapter.printDebug(false, "startTX: Avvio TX (Depth 0 -> 1), setAutoCommit(false)");
            getConn().setAutoCommit(false);
            txStarted = true;
        } else {
            DBAdapter.printDebug(false, "startTX: Incremento Depth TX (" + txOwnerDepth + " -> " + (txOwnerDepth + 1) + ")");
        }
        txOwnerDepth++;
    }

    public void addHit() {
        hits++;
    }

    /**
     * A close failure is logged at level 0 and swallowed, and the thread-local entry is removed
     * even then. The check compares identity, so a different CPConnection stored for the same code
     * is left alone.
     */
    public void close() {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        } catch (SQLException e) {
            handleDebug(e, 0);
        }
        // Se e' la connessione thread-local, rimuovila.
        if (this == DBAdapter.getThreadLocal(getApFull().getApCode()).get()) {
            DBAdapter.getThreadLocal(getApFull().getApCode()).remove();
        }
    }

    /**
     * Relies on close being harmless on an already closed or null connection, which the conn
     * checks in close allow.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        conn = null;
    }

    public ApplParm getApFull() {
        return this.ap;
    }

    public Connection getConn() {
        return conn;
    }

    public void setConnNul() {
        conn = null;
    }

    public Timestamp getCreateTs() {
        return createTs;
    }

    @Override
    public boolean getDebug() {
        if (getApFull() != null) {
            return getApFull().getDebug();
        } else {
            return super.getDebug();
        }
    }

    @Override
    public String getDebugFile() {
        if (getApFull() != null) {
            return getApFull().getDebugFile();
        } else {
            return getDebugFile();
        }
    }

    @Override
    public int getDebugLevel() {
        if (getApFull() != null) {
            return getApFull().getDebugLevel();
        } else {
            return getDebugLevel();
        }
    }

    public int getHits() {
        return hits;
    }

    public String getLastCallingStackTrace() {
        return (lastCallingStackTrace == null ? "" : lastCallingStackTrace.trim());
    }

    public Timestamp getCallTs() {
        return this.callTs;
    }

    /**
     * The URL is the connection string, a colon, then the database name. A property set, when
     * present, replaces the user and password pair. A second call on an instance whose conn is
     * already set reports a false status and does not reopen. The failure message masks both
     * passwords.
     */
    private ResParm initConn() {
        ResParm rp = new ResParm(true);

        if (conn == null) {
            try {
                if (ap.getDbEnvironProperty() != null) {
                    conn = DriverManager.getConnection(ap.getConnectionString() + ":" + ap.getDatabase(), ap.getDbEnvironProperty());
                } else {
                    conn = DriverManager.getConnection(ap.getConnectionString() + ":" + ap.getDatabase(), ap.getUser(), ap.getPassword());
                }

                createTs = new Timestamp(Calendar.getInstance().getTime().getTime());
                hits = 0;
                rp.setStatus(true);
            } catch (Exception e) {
                rp.setStatus(false);
                rp.setMsg("CPConnection.initConn: Error during connection.....: " + e.getMessage()
                        + "\nDatabase resource: " + ap.getDatabase()
                        + "\nDatabase catalog: " + ap.getCatalog()
                        + "\nDatabase type: " + ap.getDbType()
                        + "\nDatabase url: " + ap.getUrl()
                        + "\nUser: " + ap.getUser()
                        + "\nPassword: ****"
                        + "\nDbpasswd: ****"
                        + "\n" + e.getMessage());
            }
        } else {
            rp.setStatus(false);
            rp.setMsg("CPConnection.initConn: connessione nulla!!");
        }

        return rp;
    }

    /**
     * A null or closed connection is invalid for every database type. Other types are trusted once
     * open, and the driver check uses a timeout of 0, meaning no time limit. Any exception is
     * logged and counts as invalid.
     */
    public boolean isValid() {

        try {
            Connection c = getConn();
            if (c == null || c.isClosed()) {
                return false;
            }

            // la verifica con isValid si fa solo per il dbType 17
            if (getApFull().getDbType() != DriversJdbc.MYSQL8_CONNECTORJ) {
                return true;
            }
            return c.isValid(0);

        } catch (Exception e) {
            handleDebug(e, 0);
            return false;
        }
    }

    public void setLastCallingStackTrace(String lastCallingStackTrace) {
        this.lastCallingStackTrace = lastCallingStackTrace;
    }

    public void setCallTs(Timestamp callTs) {
        this.callTs = callTs;
    }

    /**
     * Needs createTs, which only a successful initConn sets. Integer division truncates, so 2999
     * ms gives 2.
     */
    public long getLifeTimeSeconds() {
        long mt1 = getCreateTs().getTime();
        long mt2 = Calendar.getInstance().getTimeInMillis();

        return ((mt2 - mt1) / 1000);
    }

    public String getLifeTime() {
        return DBAdapter.secToHourMinSec(getLifeTimeSeconds());
    }

    /**
     * Below 10 seconds it shows milliseconds, so 4567 ms gives "4,567 ms". From 10 seconds on it
     * shows whole seconds through DBAdapter, so 12345 ms is passed on as 12 seconds.
     */
    public String getCallTime() {
        long ctm = getCallTimeMilliSeconds();
        if (ctm < 10000) { //fino a 10 secondi mostro i millisecondi
            int sec = (int) (ctm) / 1000;
            int ms = (int) (ctm) - sec * 1000;
            return sec + "," + String.format("%03d", ms) + " ms";
        }

        return DBAdapter.secToHourMinSec(ctm / 1000);
    }

    /**
     * Returns 0 when no call time has been set, so getCallTime then shows "0,000 ms".
     */
    public long getCallTimeMilliSeconds() {
        if (getCallTs() != null) {
            long mt1 = getCallTs().getTime();
            long mt2 = Calendar.getInstance().getTimeInMillis();

            return (mt2 - mt1);
        }

        return 0;
    }

    public String getReqIpAddress() {
        return reqIpAddress == null ? "" : reqIpAddress;
    }

    public void setReqIpAddress(String reqIpAddress) {
        this.reqIpAddress = reqIpAddress;
    }

    public String getReqUrl() {
        return reqUrl == null ? "" : reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public long getLastUpdId_user() {
        return lastUpdId_user;
    }

    public void setLastUpdId_user(long lastUpdId_user) {
        this.lastUpdId_user = lastUpdId_user;
    }

    public ResParm getRp() {
        return rp;
    }

    public void setRp(ResParm rp) {
        this.rp = rp;
    }

    public void setTxFailed(boolean failed) {
        this.txFailed = failed;
    }

    public boolean isTxFailed() {
        return this.txFailed;
    }

    public void incrementTxOwnerDepth() {
        this.txOwnerDepth++;
    }

    public void setTxOwnerDepth(int depth) {
        this.txOwnerDepth = depth;
    }

    /**
     * Sets the depth to 1 whatever it was, so a single decrement then brings it to zero.
     */
    public void forceReleaseTransaction() {
        this.txOwnerDepth = 1;
    }

    /**
     * Stops at zero, so extra decrements cannot push the depth negative and make isTxActive wrong.
     */
    public void decrementTxOwnerDepth() {
        if (this.txOwnerDepth > 0) {
            this.txOwnerDepth--;
        }
    }

    public int getTxOwnerDepth() {
        return this.txOwnerDepth;
    }

    /**
     * Returns the three transaction fields to their initial values; autocommit on the connection
     * is not touched here.
     */
    public void resetTxFlags() {
        this.txFailed = false;
        this.txOwnerDepth = 0;
        this.txStarted = false;
    }

}
