/*
 * Wraps an ApplParm and forwards almost every call to it, adding request context for one
 * operation: the id of the user who made the change, the client IP, the request URL and a
 * free-text message. Typed parameter reads go through getParm, and each getParmValue overload
 * falls back to its default when the parameter is absent. The user record for the stored id is
 * loaded lazily from the database and cached until the id changes. Password hashing and the
 * scheduler switch are decided from parameter values read through the same getParm path.
 */
package it.quamezo.db;

import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.reg.EcDc;
import it.quamezo.util.SimpleDateFormat;

import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletContext;

public class ApplParmFull implements Serializable {

    private static final long serialVersionUID = 5716730193350553875L;
    /**
     * Nearly every method forwards to this object; the no-arg constructor leaves it null, so those
     * calls throw NullPointerException until setAp supplies one.
     */
    private ApplParm ap;
    //Riportlo a log dell'utente che ha svolto l'operazione di modifica
    private long lastUpdId_user;
    /**
     * Stored raw; the getter turns null into an empty string and trims the value.
     */
    private String reqIpAddress;
    /**
     * Lazily loaded cache for lastUpdId_user; setLastUpdId_user clears it so a stale user is never
     * returned for a new id.
     */
    private Users lastUpdUser;
    private String reqUrl;
    /**
     * May be null; getMsg hides that by returning an empty trimmed string.
     */
    private String msg;

    /**
     * Sets the request context in one step; the cached user starts null and is loaded on the first
     * getLastUpdUser call.
     */
    public ApplParmFull (ApplParm ap, long lastUpdId_user, String reqIpAddress, String reqUrl) {
        this.ap = ap;
        this.lastUpdId_user = lastUpdId_user;
        this.reqIpAddress = reqIpAddress;
        this.reqUrl = reqUrl;
    }

    public long getLastUpdId_user() {
        return lastUpdId_user;
    }

    /**
     * Dropping the cached user here makes the next getLastUpdUser load the record for the new id
     * instead of returning the old one.
     */
    public void setLastUpdId_user(long lastUpdId_user) {
        this.lastUpdId_user = lastUpdId_user;
        setLastUpdUser(null);
    }

    public String getReqIpAddress() {
        return reqIpAddress == null ? "" : reqIpAddress.trim();
    }

    public void setReqIpAddress(String theReqIpAddress) {
        reqIpAddress = theReqIpAddress;
    }

    /**
     * Leaves ap null; callers must call setAp before any forwarding method or typed parameter
     * read.
     */
    public ApplParmFull () {
    }

    public ApplParmFull (ApplParm newAp) {
        ap = newAp;
    }

    public ApplParm getAp() {
        return ap;
    }

    public void setAp(ApplParm newAp) {
        this.ap = newAp;
    }

    public Parm getParm(String keyParm) {
        return getAp().getParm(keyParm);
    }

    /**
     * The overload is chosen by the static type of the default: getParmValue("K", 5) uses this int
     * version and getParmValue("K", 5L) the long one. Every overload returns the default when
     * getParm yields null or a Parm whose id_parm is 0, and otherwise returns the matching typed
     * field.
     */
    public int getParmValue(String keyParm, int defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return parm.getNumeroInt();
        }
    }

    public long getParmValue(String keyParm, long defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return parm.getNumeroLong();
        }
    }

    public double getParmValue(String keyParm, double defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return parm.getNumeroDouble();
        }
    }

    public String getParmValue(String keyParm, String defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return parm.getTesto();
        }
    }

    /**
     * Reads the long field, so any non-zero number is true: a stored 2 gives true, a stored 0
     * gives false, and a missing parameter gives the default.
     */
    public boolean getParmValue(String keyParm, boolean defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return (parm.getNumeroLong() != 0 ? true : false);
        }
    }

    public Date getParmValue(String keyParm, Date defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return parm.getDataParm();
        }
    }

    public Time getParmValue(String keyParm, Time defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return parm.getOra();
        }
    }

    public Timestamp getParmValue(String keyParm, Timestamp defaultValue) {
        Parm parm = getParm(keyParm);
        if (parm == null || parm.getId_parm() == 0) {
            return defaultValue;
        }
        else {
            return parm.getTimeStamp();
        }
    }

    public String getApCode() {
        return getAp().getApCode();
    }

    /**
     * Uses the wrapped ApplParm's hash, so two wrappers around the same ApplParm hash alike; with
     * ap null this throws NullPointerException.
     */
    public int hashCode() {
        return ap.hashCode();
    }

    /**
     * All handleDebug overloads pass their arguments unchanged to the wrapped ApplParm.
     */
    public void handleDebug(Exception ex) {
        ap.handleDebug(ex);
    }

    public void handleDebug(Exception ex, int plevel) {
        ap.handleDebug(ex, plevel);
    }

    public void handleDebug(PreparedStatement ps) {
        ap.handleDebug(ps);
    }

    public void handleDebug(PreparedStatement ps, int plevel) {
        ap.handleDebug(ps, plevel);
    }

    public void handleDebug(String msg) {
        ap.handleDebug(msg);
    }


    public void handleDebug(String msg, int plevel) {
        ap.handleDebug(msg, plevel);
    }

    public String getApCode(DBAdapter connAdapt) {
        return ap.getApCode(connAdapt);
    }

    /**
     * The debug and configuration setters below change the shared ApplParm itself, not a copy, so
     * every holder of that ApplParm sees the change.
     */
    public void setDebug(boolean newDebug) {
        ap.setDebug(newDebug);
    }

    public void setDebugLevel(int levelNumber) {
        ap.setDebugLevel(levelNumber);
    }

    public void writeLog(String message) {
        ap.writeLog(message);
    }

    public String getApDescription() {
        return ap.getApDescription();
    }

    public int getConnectionLifeTime() {
        return ap.getConnectionLifeTime();
    }

    public String getConnectionString() {
        return ap.getConnectionString();
    }

    public String getDatabase() {
        return ap.getDatabase();
    }

    public String getCatalog() {
        return ap.getCatalog();
    }

    public SimpleDateFormat getDataFormat() {
        return ap.getDataFormat();
    }

    public String toString() {
        return ap.toString();
    }

    public Properties getDbEnvironProperty() {
        return ap.getDbEnvironProperty();
    }

    public String getDbAtinavpasswd() {
        return ap.getDbAtinavpasswd();
    }

    public int getDbType() {
        return ap.getDbType();
    }

    public boolean getDebug() {
        return ap.getDebug();
    }

    public String getDebugFile() {
        return ap.getDebugFile();
    }

    public int getDebugLevel() {
        return ap.getDebugLevel();
    }

    public String getDefaultLangCode() {
        return ap.getDefaultLangCode();
    }

    public String getDriverManager() {
        return ap.getDriverManager();
    }

    public int getInitialCons() {
        return ap.getInitialCons();
    }

    public String getLangCode() {
        return ap.getLangCode();
    }

    public Locale getLocale() {
        return ap.getLocale();
    }

    public int getMaxConnectionHits() {
        return ap.getMaxConnectionHits();
    }

    public int getMaxCons() {
        return ap.getMaxCons();
    }

    public String getMdwpath() {
        return ap.getMdwpath();
    }

    public NumberFormat getNf() {
        return ap.getNf();
    }

    public String getPassword() {
        return ap.getPassword();
    }

    public String getPropertyFileName() {
        return ap.getPropertyFileName();
    }

    public String getResource(String key) {
        return ap.getResource(key);
    }

    public String getPropertyFile() {
        return ap.getPropertyFile();
    }

    public void setPropertyFile(String propertyFile) {
        ap.setPropertyFile(propertyFile);
    }

    public final String getSoftwareVersion() {
        return ap.getSoftwareVersion();
    }

    public String getResourceFromPropertyFile(String key) {
        return ap.getResourceFromPropertyFile(key);
    }

    public final String getSoftwareVersionLog() {
        return ap.getSoftwareVersionLog();
    }

    public SimpleDateFormat getTimeFormat() {
        return ap.getTimeFormat();
    }

    public int getTimeout() {
        return ap.getTimeout();
    }

    public String getUrl() {
        return ap.getUrl();
    }

    public String getUser() {
        return ap.getUser();
    }

    public boolean isBlock() {
        return ap.isBlock();
    }

    public boolean isReuseCons() {
        return ap.isReuseCons();
    }

    public void setApCode(String newApCode) {
        ap.setApCode(newApCode);
    }

    public void setBlock(boolean newBlock) {
        ap.setBlock(newBlock);
    }

    public void setConnectionLifeTime(int newConnectionLifeTime) {
        ap.setConnectionLifeTime(newConnectionLifeTime);
    }

    public void setDatabase(String database) {
        ap.setDatabase(database);
    }

    public void setDbEnvironProperty(Properties dbEnvironProperty) {
        ap.setDbEnvironProperty(dbEnvironProperty);
    }

    public void setDbAtinavpasswd(String dbAtinavpasswd) {
        ap.setDbAtinavpasswd(dbAtinavpasswd);
    }

    public void setDbType(int dbType) {
        ap.setDbType(dbType);
    }

    public void setDebugFile(String debugFile) {
        ap.setDebugFile(debugFile);
    }

    public void setInitialCons(int initialCons) {
        ap.setInitialCons(initialCons);
    }

    public void setLangCode(String langCode) {
        ap.setLangCode(langCode);
    }

    public void setMaxConnectionHits(int maxConnectionHits) {
        ap.setMaxConnectionHits(maxConnectionHits);
    }

    public void setMaxCons(int maxCons) {
        ap.setMaxCons(maxCons);
    }

    public void setMdwpath(String mdwpath) {
        ap.setMdwpath(mdwpath);
    }

    public void setPassword(String password) {
        ap.setPassword(password);
    }

    public void setPropertyFileName(String propertyFileName) {
        ap.setPropertyFileName(propertyFileName);
    }

    public void setReuseCons(boolean reuseCons) {
        ap.setReuseCons(reuseCons);
    }

    public void setTimeout(int timeout) {
        ap.setTimeout(timeout);
    }

    public void setUser(String user) {
        ap.setUser(user);
    }

    public RewriteRule getRewriteRule(String buscarPor) {
        return ap.getRewriteRule(buscarPor);
    }

    /**
     * Forwarded unchanged; any cached parameters it clears belong to the shared ApplParm.
     */
    public void resetCurrentApParms() {
        ap.resetCurrentApParms();
    }

    public String translate(String tofind, String lang) {
        return ap.translate(tofind, lang);
    }

    public String translate(String tofind, String tofindstr, String lang) {
        return ap.translate(tofind, tofindstr, lang);
    }
    public NumberFormat getNf0() {
        return ap.getNf0();
    }

    public NumberFormat getNf2() {
        return ap.getNf2();
    }

    public NumberFormat getNf3() {
        return ap.getNf3();
    }

    public String getConnectionsCreateTs() {
        return ap.getConnectionsCreateTs();
    }

    public NumberFormat getNf4() {
        return ap.getNf4();
    }

    public NumberFormat getNf1() {
        return ap.getNf1();
    }

    public SimpleDateFormat getTimestampFormat() {
        return ap.getTimestampFormat();
    }

    public Parm getParmNoHt(String keyParm) {
        return ap.getParmNoHt(keyParm);
    }

    /**
     * Loads the user only when none is cached and the id is positive; the loaded object is kept
     * even if findByPrimaryKey finds nothing. With an id of 0 or less nothing is cached and each
     * call returns a new, unloaded Users.
     */
    public Users getLastUpdUser() {
        if (lastUpdUser == null && getLastUpdId_user() > 0) {
            lastUpdUser = new Users(this);
            lastUpdUser.findByPrimaryKey(getLastUpdId_user());
        }

        return lastUpdUser == null ? new Users(this) : lastUpdUser;
    }

    public void setLastUpdUser(Users lastUpdUser) {
        this.lastUpdUser = lastUpdUser;
    }

    public String getReqUrl() {
        return (this.reqUrl == null ? "" : this.reqUrl.trim());
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    /**
     * Reads PWD_CRYPT on every call, so changing that parameter changes the result at once. Any
     * flag other than 1, 2 or 3 returns the input unchanged, for example a flag of 4 returns the
     * plain text. The call assumes getParm returns a Parm object for PWD_CRYPT and dereferences it
     * directly.
     */
    public String getEncryptedPassword(String plainTxt) {
        long flgCript = getParm("PWD_CRYPT").getNumeroLong(); //0=non cripta password, 1=cripta con dizionario, 2=cripta con md5, 3=cripta con sha-256
        String cryptTxt = plainTxt;

        if (flgCript == 1) {
            cryptTxt = EcDc.encodeDizionario(plainTxt, "Xg3Z5sFQ");
        } else if (flgCript == 2) {
            cryptTxt = EcDc.cryptMD5(plainTxt);
        } else if (flgCript == 3) {
            cryptTxt = EcDc.cryptSHA(plainTxt, "SHA-256");
        }

        return cryptTxt;
    }

    public String getMsg() {
        return (this.msg == null ? "" : this.msg.trim());
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns true only when three checks pass in order. First, DAILY_CRONTAB_ENABLE must be
     * exactly 1. Second, DAILY_CRONTAB_INSTANCE, when it is not empty, must equal the servlet's
     * "instance" init parameter; an empty value matches any instance. Third, the localhost rule
     * must pass. For example, ENABLE=1 with an empty instance, IS_LOCALHOST true and
     * CRONTAB_LOCALHOST false returns false.
     */
    public boolean isCrontabEnable(ServletContext context) {
        if (getParm("DAILY_CRONTAB_ENABLE").getNumeroInt() == 1) {
            String webappInstance = context.getInitParameter("instance");
            String dbInstance = this.getParm("DAILY_CRONTAB_INSTANCE").getTesto();
            // A null init parameter never equals a non-empty database value, so in that case the
            // method returns false.
            if (!dbInstance.isEmpty() && !dbInstance.equals(webappInstance)) {
                return false;
            }
            // Passes when IS_LOCALHOST reports false, or when both IS_LOCALHOST and
            // CRONTAB_LOCALHOST report true.
            boolean isCrontabEnabled =
                            this.getParm("IS_LOCALHOST").isFalse() //lanzo il crontab se non risiedo in localhost
                            ||
                            (this.getParm("IS_LOCALHOST").isTrue() && this.getParm("CRONTAB_LOCALHOST").isTrue()) //oppure risiedo in localhost ed e abilitato il crontab su localhost
                            ? true : false;

            if (isCrontabEnabled) {
                return true;
            }
        }

        return false;
    }
}
