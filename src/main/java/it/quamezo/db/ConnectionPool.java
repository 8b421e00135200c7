/*
 * Keeps one pool of CPConnection objects for each database, user and password combination, and
 * registers each pool in a static Hashtable under a key built from those three values. Each pool
 * moves connections between a free deque and a used deque. The freeCons and usedCons counters
 * mirror those deques: some methods adjust them by hand and others recompute them from the deque
 * sizes. getCPConnection takes a connection from the free deque, opening new ones up to the
 * ApplParm limit or waiting when blocking is configured. releaseCPConnection either puts a
 * connection back on the free deque or closes it when reuse is off or it has expired by hits or
 * lifetime. garbageCollection and resetOldUsed drop connections that are invalid or held too long,
 * and resetAll closes everything and clears the registry.
 */
package it.quamezo.db;

import it.quamezo.util.AsyncExecutor;
import it.quamezo.util.Debug;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Database Connection Pool
 */
public class ConnectionPool extends Debug {

	private static final long serialVersionUID = 4388984206513662169L;

	/**
	 * Registry of pools by key, created on first access; resetAll sets it to null so the next
	 * lookup starts from an empty table.
	 */
	private static Hashtable<String, ConnectionPool> ht_connectionPools;

    private static final String NO_CALLING_STACK_TRACE_MSG="<b>For full stack trace pls. set debug level to DEBUG (5) or INFO1 (1)</b>";

    /**
     * Creates the table on first use, so callers never see null.
     */
    private static Hashtable<String, ConnectionPool> getHt_connectionPools() {
	    if (ht_connectionPools == null) {
		ht_connectionPools = new Hashtable<>();
	    }
	    return ht_connectionPools;
    }

    public static Enumeration<ConnectionPool> getCpools() {
	Enumeration<ConnectionPool> e = getHt_connectionPools().elements();
	return e;
    }

    /**
     * getInstance
     *
     * @param ap ApplParm
     * @return ConnectionPool
     */
    public synchronized static ConnectionPool getInstance(ApplParm ap) {
	// For database "shop", user "app" and password "pw" the key is "shop_app_pw"; any later
	// ApplParm with the same three values gets this same pool, and the first one registered
	// decides its limits and timeouts.
	String cpKey = ap.getDatabase() + "_" + ap.getUser() + "_" + ap.getPassword();
	// Check if a connection pool with such parameters has been
	// created
	if (getHt_connectionPools().containsKey(cpKey)) {
	    // It did, use it
	    return getHt_connectionPools().get(cpKey);
	}
	// Otherwise, create a new pool
	// Save the reference in the hashtable
	ConnectionPool cp = new ConnectionPool(ap);
	// Initial connections are opened before registration; a connection failure only stops that
	// loop, so the pool is still registered with fewer free connections.
	cp.initCPConnection();
	getHt_connectionPools().put(cpKey, cp);

	return cp;
    }

    public synchronized static void resetAll() {
	Enumeration<ConnectionPool> enu = getCpools();
	while (enu.hasMoreElements()) {
	    ConnectionPool l_cp = enu.nextElement();
	    // Each pool closes its used and free connections under its own lock before the registry is
	    // dropped.
	    l_cp.resetAllConnection();
	}
	ht_connectionPools = null;
    }

    private ApplParm ap;

    /**
     * Free connections are taken from the head and new ones are appended at the tail; freeCons and
     * usedCons are kept alongside the deques rather than read from them.
     */
    private ConcurrentLinkedDeque<CPConnection> free = new ConcurrentLinkedDeque<>();
    private int freeCons;
    private ConcurrentLinkedDeque<CPConnection> used = new ConcurrentLinkedDeque<>();
    private int usedCons;
    private ApplParmFull apFull;

    private ConnectionPool(ApplParm newAp) {
	ap = newAp;

	// Driver loading failures are only printed, so the pool is still built and the problem shows
	// up later when connections are created.
	try {
	    // load the JDBC driver
	    Class.forName(ap.getDriverManager()).newInstance();
	} catch (ClassNotFoundException cnf) {
	    System.err.println("Connection Pool: " + cnf.getMessage());
	} catch (Exception e) {
	    System.err.println("Connection Pool: " + e.getMessage());
	}
    }

    private ConnectionPool(ApplParmFull newAp) {
	apFull = newAp;
	ap = apFull.getAp();

	try {
	    // load the JDBC driver
	    Class.forName(ap.getDriverManager()).newInstance();
	} catch (ClassNotFoundException cnf) {
	    System.err.println("Connection Pool: " + cnf.getMessage());
	} catch (Exception e) {
	    System.err.println("Connection Pool: " + e.getMessage());
	}
    }

    private ResParm addCPConnection() {

	// Only a successful CPConnection goes on the free deque and increments freeCons; a null
	// instance or a null JDBC connection yields a false status with a message instead.
	CPConnection cpConn = CPConnection.getInstance(getAp());
	ResParm rp = new ResParm();
	if (cpConn == null) {
	    rp.setStatus(false);
	    rp.setMsg("Errore! addCPConnection.getInstance() CPConnection null!");
	} else if (cpConn.getConn() == null) {
	    rp.setStatus(false);
	    rp.setMsg("Errore! addCPConnection.getInstance() Connection null! " + cpConn.getRp().getMsg());
	} else {
	    rp = cpConn.getRp();
	}
	if (rp.getStatus()) {
	    //add a new pool connection
	    getFree().add(cpConn);
	    freeCons++;
	    printDebugMsg("Add new connection...");
	}
	return rp;
    }

    private synchronized boolean checkFreeConnection() {

	// Iterates over a copy because removeFreeConnection changes the live deque; returns true only
	// when every free connection was valid.
	boolean test = true;
	// copio la lista prima di modificarla
	List<CPConnection> snapshot = new ArrayList<>(getFree());

	for (CPConnection con : snapshot) {
	    if (!con.isValid()) {
		removeFreeConnection(con);
		test = false;
	    }
	}
	// ricalcolo perche' il removeFreeConnection agisce sulla lista del pool
	// e non sulla copia su cui questo ciclo sta' agendo
	freeCons = getFree().size();

	return test;
    }

    private synchronized boolean checkUsedConnection() {

	// Invalid used connections go through removeCPConnection, which closes them and decrements
	// usedCons; the count is then resynced from the deque size.
	boolean test = true;
	// copio la lista prima di modificarla
	List<CPConnection> snapshot = new ArrayList<>(getUsed());
	for (CPConnection con : snapshot) {
	    if (!con.isValid()) {
		removeCPConnection(con);
		test = false;
	    }
	}

	// ricalcolo perche' il removeCPConnection agisce sulla lista del pool
	// e non sulla copia su cui questo ciclo sta' agendo
	usedCons = getUsed().size();

	return test;
    }

    private synchronized boolean resetAllConnection() {
	// Returns true if at least one connection was removed or closed; false means both deques were
	// already empty.
	boolean test = false;
	//used connections
	// copio la lista prima di modificarla
	List<CPConnection> uSnapshot = new ArrayList<>(getUsed());
	for (CPConnection usedCon : uSnapshot) {
	    // Only the calling thread's DBAdapter ThreadLocal can be checked here, so only that
	    // thread's binding is cleared; other threads keep theirs.
	    if (usedCon == DBAdapter.getThreadLocal(getAp().getApCode()).get()) {
	    DBAdapter.getThreadLocal(getAp().getApCode()).remove();
	    }
	    removeCPConnection(usedCon);
	    test = true;
	}
	// ricalcolo il conteggio dopo le rimozioni
	usedCons = getUsed()!= null ? getUsed().size() : 0;
	// The deques are set to null; getUsed and getFree recreate empty ones on their next call.
	used=null;
	//free connections
	// copio la lista prima di modificarla
	List<CPConnection> fSnapshot = new ArrayList<>(getFree());
	for (CPConnection freeCon : fSnapshot) {
	    freeCon.close();
	    getFree().remove(freeCon);
	    freeCon = null;
	    test = true;
	    printDebugMsg("Removed connection RESET ALL CONNECTIONS ...");
	}
	// ricalcolo il conteggio dopo le rimozioni
	freeCons = getFree().size();
	free=null;
	return test;
    }

    @Override
    protected void finalize() throws Throwable {
	// Closes every connection the pool still holds when the object is finalized.
	resetAllConnection();
    }

    /**
     *
     * @return String
     */
    public final synchronized String garbageCollection(int l_logLevel) {

	String msg = "\nConnection Pool Garbage Collection for:"+getAp().getUrl();
	try {
	    // Counts are captured before the checks so the report can show differences; with 5 used
	    // before and 2 invalid ones removed, it reports 3 after and 2 released.
	    int uc = getUsedCons();
	    int fc = getFreeCons();
	    checkUsedConnection();
	    checkFreeConnection();
	    msg += "\nUsed connections before gc: " + uc;
	    msg += "\nUsed connections after gc: " +getUsedCons();
	    msg += "\nReleased connections: " + (uc-getUsedCons());
	    msg += "\nFree connections before gc: " + fc;
	    msg += "\nFree connections after gc: " + getFreeCons();
	    msg += "\nDeleted connections: " + (fc-getFreeCons());
	    msg += "\n--------------------------------------------\n";
	    handleDebug(msg, l_logLevel);
	    // Loads the driver class again by name, as the constructor does; any exception is logged
	    // at level 0 and the message built so far is still returned.
	    Class.forName(ap.getDriverManager()).newInstance();
	} catch (Exception e) {
	    handleDebug(e, 0);
	}
	return msg;
    }

    /**
     * GetCPConnection
     *
     * @return Connection to a pool
     * @throws SQLException
     */
    public synchronized CPConnection getCPConnection() throws SQLException {

	// A negative counter, possible through setFreeCons or unmatched decrements, is treated as no
	// free connections.
	if (freeCons < 0) {
	    freeCons = 0;
	}

	ResParm rp = new ResParm(true);

	if (freeCons == 0) { // no free connections available

	    // A maxCons of 0 means no limit; with maxCons 10 and usedCons 10 the code falls through to
	    // the limit branch.
	    if (ap.getMaxCons() == 0 || usedCons < ap.getMaxCons()) {
		rp = addCPConnection();
		if (!rp.getStatus()) {
		    throw new SQLException("cp.getCPConnection() addCPConnection():"
			    + " cannot get a new connection ..." + "db:" +
			    getAp().getUrl() + "\nusername:" +
			    getAp().getUser() + "\npassword:****" +
			    "\nfree:" + freeCons +
			    " used:" + getUsedCons() + "\naddCPConnection Exception:\n" + rp.getMsg() +
			    "\n***************************\n");
		}

	    } else { // connections limit reached
		if (!ap.isBlock()) {
		    throw new SQLException("Max number of connections reached!\n***************************\n");
		} else {
		    // waiting for notifications
		    try {
			// wait releases this pool's lock so releaseCPConnection, removeFreeConnection and
			// resetOldUsedConnection can run and notify; a timeout of 0 waits until notified.
			wait(ap.getTimeout());
		    } catch (InterruptedException ie) {
			System.err.println("Interrupted Exception: " + ie.getMessage());
			Thread.currentThread().interrupt();
			throw new SQLException("Interrupted while waiting for a connection", ie);
		    }

		    //try again
		    if (freeCons == 0) {
			if (ap.getMaxCons() == 0 || usedCons < ap.getMaxCons()) {
			    rp = addCPConnection();

			} else {
			    // A true result means every used connection is still valid, so the pool is full of
			    // held connections; it is reset entirely and a fresh connection is opened. A false
			    // result means invalid ones were removed, which may have freed room.
			    if (checkUsedConnection()) {
				if (!resetAllConnection()) {
				    throw new SQLException("After timeout error resetting all connection..."+"db:" + getAp().getUrl() + " free:" + freeCons + " used:" + getUsedCons() +"\n***************************\n");
				}
				rp = addCPConnection();

				handleDebug("WARNING! CONNECTION POOL RESET. CHANGE TIMEOUT OR MAXCON PARMS OR CHECK FOR ERRORS ON YOU CODE db:"+getAp().getUrl(),0);

			    } else {
				// checkUsedConnection ha tolto almeno una connessione non valida
				if (ap.getMaxCons() == 0 || usedCons < ap.getMaxCons()) {
				    rp = addCPConnection();
				} else {
				    throw new SQLException("After timeout still connection non available. IT SHOULD BE NEVER HAPPEN!!..." + "db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons()+"\n***************************\n");
				}
			    }
			}
		    }
		}
	    }
	}

	if (!rp.getStatus()) {
	    throw new SQLException("cp.getCPConnection() after retries: cannot get a new connection ..." + "db:"+getAp().getUrl()+"\nusername:"+getAp().getUser()+"\npassword:****" + "\nfree:"+freeCons+" used:" + getUsedCons() + "\naddCPConnection Exception:\n" + rp.getMsg()+"\n***************************\n");

	}

	// pollFirst already removes the head connection from the deque.
	CPConnection cpCon = getFree().pollFirst();
	getFree().remove(cpCon);
	freeCons--;

	// A stale connection is closed and replaced by a new CPConnection that goes straight to the
	// used deque, so freeCons stays at its decremented value.
	if (!cpCon.isValid()) {
	    handleDebug("Invalid connection found, removing from pool",5);
	    printDebugMsg("Invalid connection found, removing from pool ...");

	    // we have to remove useless connection and add a new one
	    // in order to mantain the pool
	    cpCon.close();
	    getUsed().remove(cpCon);

	    // try to add a new connection ...
	    cpCon = CPConnection.getInstance(getAp());
	    if (cpCon != null) {
		rp = cpCon.getRp();
	    }
	}
	// return the connection
	if (cpCon == null || cpCon.getConn() == null || !rp.getStatus()) {
	    throw new SQLException("cp.getCPConnection(): cannot get a new connection ..." + "db:"+getAp().getUrl()+"\nusername:"+getAp().getUser()+"\npassword:****"+ "\nfree:"+freeCons+" used:" + getUsedCons() + "\n\naddCPConnection new connection after invalid connection. Exception:\n" + rp.getMsg()+"\n***************************\n");
	}

	// addHit feeds the max-hits expiry check in releaseCPConnection, and the call timestamp
	// records when this connection was handed out.
	getUsed().add(cpCon);
	usedCons++;
	cpCon.addHit();
	cpCon.setCallTs(new Timestamp(System.currentTimeMillis()));

	// Debug mode.
	// With info1 or debug we store called method to find out very quickly
	if ( getDebugLevel() >= 1 ) {
	    StringBuffer msg = new StringBuffer("Connection Calling Stack Trace:\n");
	    StringBuffer msgAll= new StringBuffer("Connection Calling Stack Trace (NO DBAdapter class found!):\n");
	    // Frame 0 is skipped. Once a frame whose name contains "DBAdapter" past index 1 has been
	    // seen, the first frame without it and the following frames are recorded, up to 4. For
	    // getCPConnection, DBAdapter.open, DBAdapter.query, Users.load and so on, the stored text
	    // starts at Users.load.
	    StackTraceElement callingFrame[] = Thread.currentThread().getStackTrace();
	    boolean dbAdapterTrovato=false;
	    boolean dbAdapterSparito=false;
	    if (callingFrame.length > 0)  {
		int numRigheDBAdapter=0;
		for (int i = 1; i < callingFrame.length; i++) {
		    String temp = callingFrame[i].getClassName()+"."+callingFrame[i].getMethodName();
		    msgAll.append(temp);
		    msgAll.append("\n");
		    if (temp.indexOf("DBAdapter")>1) {
			dbAdapterTrovato=true;
		    }
		    if (dbAdapterTrovato && temp.indexOf("DBAdapter")<0) {
			dbAdapterSparito=true;
		    }
		    if (dbAdapterSparito) {
			msg.append(temp);
			msg.append("\n");
			numRigheDBAdapter++;
			if (numRigheDBAdapter>=4) {
			    break;
			}
		    }
		}
	    }

	    // If no DBAdapter frame was seen, the whole trace is kept instead.
	    if (dbAdapterSparito) {
		cpCon.setLastCallingStackTrace(msg.toString());
	    }
	    else {
		cpCon.setLastCallingStackTrace(msgAll.toString());
	    }
	}

	handleDebug("getCPConnection: db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons(),5);
	return cpCon;
    }

    /**
     * getCpParms
     *
     * @return String
     */
    public String getCpParms() {
	String temp = "Initial Connections: " + ap.getInitialCons() +
		"\nMax Connections: " + ap.getMaxCons() +
		"\nTimeout: " + ap.getTimeout();
	temp = temp + "\nFree Connections: " + freeCons +
		"\nUsed Connections: " + usedCons;
	return temp;
    }

    public boolean getDebug() {
	return super.getDebug();
    }

    /**
     * This is the counter, not the deque size; the two can differ after setFreeCons or
     * setUsedCons.
     */
    public int getFreeCons() {
	return freeCons;
    }

    public int getUsedCons() {
	return usedCons;
    }

    public int getTotCons() {
	return usedCons + freeCons;
    }

    private void initCPConnection() {

	ResParm rp;
	// Stops when freeCons reaches initialCons, after maxCons attempts, or at the first failed
	// connection. With initialCons 5 and maxCons 3, three connections are opened; with maxCons 0
	// the first check breaks at once and none are opened.
	for (int i = 0; freeCons < ap.getInitialCons(); i++) {
	    if (i >= ap.getMaxCons()) {
		break;
	    }

	    rp = addCPConnection();
	    if (!rp.getStatus()) {
		break;
	    }
	}

	// Clears the used count before any connection has been handed out.
	usedCons = 0;

    }

    public void releaseCPConnection(CPConnection con) {
	// Whether released connections go back to the free deque is decided by the reuseCons setting.
	releaseCPConnection(con,ap.isReuseCons());
    }

    /**
     * releaseConnection
     *
     * @param con
     *            Connection
     * @param reuseThisCon boolean
     */
    private synchronized void releaseCPConnection(CPConnection con, boolean reuseThisCon) {

	// Only connections found in the used deque are released; an unknown or null connection
	// triggers a garbage collection logged at level 0.
	if (con != null ) {
	    con.setReqIpAddress("");
	    if (getUsed().contains(con)) {
		getUsed().remove(con);
		usedCons--;

		if (!reuseThisCon) {
		    handleDebug("Removed connection — reason: NO REUSE — ID: "+con.getCreateTs()+", hits: "+con.getHits(),5);
		    con.close();
		    con = null;
		} else {

		    // Keep track of usage? (expiration)
		    boolean expiredByHits = (ap.getMaxConnectionHits() > 0 &&
			    con.getHits() > ap.getMaxConnectionHits());
		    // With maxConnectionHits 100, a connection released after 101 hits expires; a value of
		    // 0 turns this check off.
		    boolean expiredByLifetime = false;
		    // expired by lifetime?
		    if (getAp().getConnectionLifeTime() > 0) {
			// With a lifetime of 30 and a connection created at 10:00, any release after 10:30
			// expires it.
			Calendar cts = Calendar.getInstance();
			cts.setTime(con.getCreateTs());
			cts.add(Calendar.MINUTE,getAp().getConnectionLifeTime());
			expiredByLifetime = (Calendar.
						 getInstance().after(cts));

		    }

		    if (expiredByHits || expiredByLifetime) {
			// Connection is expired by
			// hits or lifetime. Don't add it to the free pool.
			String reason=(expiredByHits?"MAX HITS":"")+(expiredByHits&&expiredByLifetime?" + ":"")+
 			(expiredByLifetime?"LIFETIME":"");
			DBAdapter.printDebug(true, "Connection expired - reason: "+reason+" - ID: "+con.getCreateTs()+", hits: "+con.getHits());
			handleDebug("Removed connection — reason: "+reason+" — ID: "+con.getCreateTs()+", hits: "+con.getHits(),5);
			con.close();
			con = null;
		    } else {
			// add it to the free pool
			getFree().add(con);
			freeCons++;
		    }
		}
		// Wakes one thread blocked in getCPConnection, whether the connection was freed or closed.
		notify();
	    } else {
		handleDebug("releaseCPConnection: used Connection " + con + " not from this Connection Pool or connection already removed! Processing Garbage Collection...db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons()+"\n"+con.getLastCallingStackTrace(),0);
		garbageCollection(0);
	    }
	} else {
	    handleDebug("releaseCPConnection: trying to release a null connection!! Processing Garbage Collection db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons(),0);
	    garbageCollection(0);
	}
	handleDebug("releaseCPConnection: well done ...db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons(),5);
    }


    /**
     * removeFreeConnection
     * remove a free connection to refresh the pool
     * @param con Connection
     */
    private synchronized void removeFreeConnection(CPConnection con) {

	if (con != null) {
	    con.setReqIpAddress("");
	    // Only a connection still in the free deque is closed and counted down; otherwise a
	    // garbage collection runs.
	    if (getFree().contains(con)) {
		getFree().remove(con);
		con.close();
		con = null;
		freeCons--;
	    } else {
		handleDebug("removeFreeConnection: Free Connection " + con + " not from this Connection Pool or connection already removed!...db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons(),0);
		garbageCollection(0);
	    }
	    notify();
	} else {
	    handleDebug("removeFreeConnection: trying to release a null connection!! Processing Garbage Collection db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons(),0);
	    garbageCollection(0);
	}
	handleDebug("removeFreeConnection: well done ...db:"+getAp().getUrl()+" free:" + freeCons + " used:" + getUsedCons(),5);
    }

    public void removeCPConnection(CPConnection con) {
	// Always closes the connection instead of returning it to the free deque.
	releaseCPConnection(con,false);
    }


    /**
     * SetFreeCons
     *
     * @param newFreeCons
     *            int
     */
    public void setFreeCons(int newFreeCons) {
	// Overwrites the counter without touching the free deque.
	freeCons = newFreeCons;
    }

    /**
     * setUsedCons
     *
     * @param newUsedCons
     *            int
     */
    public void setUsedCons(int newUsedCons) {
	// Overwrites the counter without touching the used deque.
	usedCons = newUsedCons;
    }

    public String getDebugFile() {
	// Debug settings come from ApplParm when one is set, and from the Debug superclass otherwise.
	if (getAp() != null) {
	    return getAp().getDebugFile();
	}
	return super.getDebugFile();
    }

    public int getDebugLevel() {
	if (getAp() != null) {
	    return getAp().getDebugLevel();
	}
	return super.getDebugLevel();
    }

     public ConcurrentLinkedDeque<CPConnection> getFree() {
	  // Created on demand, since resetAllConnection sets the field to null.
	  if (free == null) {
	  free = new ConcurrentLinkedDeque<>();
	  }
	  return free;
    }

    public void setFree(ConcurrentLinkedDeque<CPConnection> free) {
	    this.free = free;
    }

    public ConcurrentLinkedDeque<CPConnection> getUsed() {
	// Created on demand, since resetAllConnection sets the field to null.
	if (used == null) {
	used = new ConcurrentLinkedDeque<>();
	}
	return used;
    }

	public void setUsed(ConcurrentLinkedDeque<CPConnection> used) {
		this.used = used;
    }

	private synchronized void resetOldUsedConnection(long min) {
		// Closes used connections whose call time exceeds min minutes: min 5 gives 300000 ms. i is
		// the connection's position in the snapshot, used only in the log, and each closure
		// notifies one waiting caller.
		List<CPConnection> snapshot = new ArrayList<>(getUsed());
		int i=0;
		  for (CPConnection con : snapshot) {
		    i++;
		    if (con.getCallTimeMilliSeconds()>(min*60*1000)) {
		    	try {
		    		DBAdapter.printDebug("FORCE CLOSING USED CONNECTION "+i+" after "+con.getCallTime()+"!!!!\n"+getAp().getApDescription()+"\nCONNECTION URL: "+con.getReqUrl());
		        } catch (Exception e) {
		        	DBAdapter.printDebug("FORCE CLOSING USED CONNECTION "+i+" after "+con.getCallTime()+"!!!!\n"+getAp().getApDescription()+"\n======> exception on resetOldUsedConnection:\n"+e.getMessage());
		        }
		        con.close();
		        getUsed().remove(con);
		        notify();
		    }
		  }
		// The count is recomputed because removals act on the live deque.
		usedCons=getUsed().size();
	}

	public ApplParm getAp() {
	    return ap;
	}

    private final void printDebugMsg(String msg) {
	boolean debug = false;
	if (debug) {
	    int stIdx = Math.min(Thread.currentThread().getStackTrace().length,11)-1;
	    String methodName = Thread.currentThread().getStackTrace()[stIdx].getMethodName();
	    String className = Thread.currentThread().getStackTrace()[stIdx].getClassName();
	    if (methodName.indexOf("findRows")>= 0) {
		methodName = Thread.currentThread().getStackTrace()[stIdx-1].getMethodName();
		className = Thread.currentThread().getStackTrace()[stIdx-1].getClassName();
	    }
	    StringBuilder sb = new StringBuilder(
		    ">>>>>>>> Connection Pool:\n");
	    java.util.Date d = new java.util.Date(System.currentTimeMillis());
	    sb.append(d.toString());
	    sb.append("\n");
	    sb.append(msg);
	    sb.append("\n");
	    sb.append(className);
	    sb.append(".");
	    sb.append(methodName);
	    sb.append("\n");
	    if (apFull != null) {
		sb.append(apFull.getReqUrl());
		sb.append("\n");
	    }
	    sb.append(ap.getDatabase());
	    sb.append("\nTot connections= ");
	    sb.append(freeCons+usedCons);
	    sb.append("\nMax connections= ");
	    sb.append(ap.getMaxCons());
	    sb.append("\n<<<<<<<<<");
	    System.out.println(sb.toString());
	}
    }

    public synchronized static ConnectionPool getInstance(ApplParmFull apFull) {
	// The key is built from the inner ApplParm, so this overload and the ApplParm one share a pool
	// for the same database, user and password.
	String cpKey = apFull.getAp().getDatabase() + "_" + apFull.getAp().getUser() + "_" + apFull.getAp().getPassword();

	// Check if a connection pool with such parameters has been
	// created
	if (getHt_connectionPools().containsKey(cpKey)) {
	    // It did, use it
	    return getHt_connectionPools().get(cpKey);
	}
	// Otherwise, create a new pool
	// Save the reference in the hashtable
	ConnectionPool cp = new ConnectionPool(apFull.getAp());
	cp.initCPConnection();
	getHt_connectionPools().put(cpKey, cp);

	return cp;
    }

	public static void resetOldUsed(long min) {
		// Returns at once; the executor sweeps every registered pool, each under its own lock.
		AsyncExecutor.ELABORAZIONE_EXECUTOR.execute(() -> {
			for (ConnectionPool l_cp : Collections.list(ConnectionPool.getCpools())) {
				l_cp.resetOldUsedConnection(min);
			}
		});
	}

}
