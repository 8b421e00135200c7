/*
 * Persistence bean for USER_ACCESS rows linking a user to an Access entry with a read/write flag.
 * Row loading goes through DBAdapter's findRows and findFirstRecord. The related Access and Users
 * objects are resolved lazily through getSecondaryObject and cached. Changing either foreign key
 * clears its cache. The finders catch every exception and pass it to handleDebug.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;

public class UserAccess extends DBAdapter implements Serializable {
    // DATA MEMBER
    private long flgRW;
    private String id_access;
    private long id_userAccess;
    // SECONDARY CALSS
    private Access access;
    private Users users;
    // FOREINGN KEY
    private long id_users;
        
    
    /**
     * Joins USER_ACCESS to ACCESS on id_access, filters on the user id written into the SQL as a
     * number, orders by the access description and pages through findRows. Any failure returns the
     * shared empty result rather than throwing.
     */
    public Vectumerator findAccesssByUser(long l_id_user, int pageNumber, int pageRows) {
     
        String s_Sql_Find  = "select A.* from USER_ACCESS AS A, ACCESS AS B";
        String s_Sql_Order = " order by B.descrizione";
        
        WcString wc = new WcString();

        wc.addWc("A.id_access =B.id_access");
        wc.addWc("A.id_users ="+l_id_user);
        
        Vectumerator vec = DBAdapter.AB_EMPTY_VECTUMERATOR;
        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc.toString()+s_Sql_Order);

            vec = findRows(stmt, pageNumber, pageRows);

        } catch (Exception e) {
            handleDebug(e);
        }
        
        return vec;
        
    }
    
    public UserAccess() {

    }

    public UserAccess(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }    
    /**
    * @see DBAdapter#delete()*/
    protected ResParm checkDeleteCascade() {
        return new ResParm(true);
    }
    /**
    * @see DBAdapter#delete()*/
    protected void deleteCascade() {
    }
    /**
     * @return Returns the flgRW.
     */
    public long getFlgRW() {
        return flgRW;
    }
    
    /**
     * Text form of flgRW, produced by the shared DBAdapter.getRW conversion.
     */
    public String getRW() {
        return DBAdapter.getRW(getFlgRW());
    }
    
    
    /**
     * @param newFlgRW The flgRW to set.
     */
    public void setFlgRW(long newFlgRW) {
        this.flgRW = newFlgRW;
    }
    /**
     * @return Returns the id_access.
     */
    public String getId_access() {
        // Maps null to "" without trimming, so getAccess always receives a non-null key.
        return id_access==null ? "" : this.id_access;
    }
    /**
     * @return Returns the id_users.
     */
    public long getId_users() {
        return id_users;
    }
    /**
     * @return Returns the access.
     */
    public Access getAccess() {
        this.access = (Access) getSecondaryObject(this.access, Access.class, getId_access());
        return access;
    }
    /**
     * @return Returns the user.
     */
    public Users getUsers() {
        // The id is passed boxed as a Long key; the cached Users is reused until setId_users or
        // setUsers replaces it.
        this.users = (Users) getSecondaryObject(this.users, Users.class, new Long(getId_users()));
        return users;
    }
    /**
     * @param newId_access The id_access to set.
     */
    public void setId_access(String newId_access) {
        this.id_access = newId_access;
        
        // Invalidates the cached Access so getAccess looks up the new id instead of returning the
        // old record.
        setAccess(null);
    }
    /**
     * @param newId_user The id_users to set.
     */
    public void setId_users(long newId_user) {
        this.id_users = newId_user;
        // Same invalidation for the cached Users after the user id changes.
        setUsers(null);
    }

    /**
     * @param newAccess The access to set.
     */
    public void setAccess(Access newAccess) {
        this.access = newAccess;
    }
    /**
     * @param newUser The users to set.
     */
    public void setUsers(Users newUser) {
        this.users = newUser;
    }
    /**
     * @return Returns the id_userAccess.
     */
    public long getId_userAccess() {
        return id_userAccess;
    }
    /**
     * @param id_userAccess The id_userAccess to set.
     */
    public void setId_userAccess(long id_userAccess) {
        this.id_userAccess = id_userAccess;
    }
    
    /**
     * Loads into this bean the first USER_ACCESS row for the given user and access. The user id is
     * inlined, so the access id is the only placeholder and is bound at index 1. The method
     * returns nothing, so callers must read this bean's fields afterwards to see the result, and
     * errors only reach handleDebug.
     */
    public void findByUserAccess(long l_id_user, String l_id_access) {
        
        String s_Sql_Find  = "select A.* from USER_ACCESS AS A";
        WcString wc = new WcString();

        wc.addWc("A.id_users ="+l_id_user);
        wc.addWc("A.id_access =?");
        
        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc.toString());
            stmt.setString(1, l_id_access);

            findFirstRecord(stmt);

        } catch (Exception e) {
            handleDebug(e);
        }

        
    }
}
