package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;

/**
 * An ACCESS_GROUP_ACCESS row giving an access group the rights in flgRW on an Access. Access is
 * loaded lazily and cleared whenever its key changes.
 */
public class AccessGroupAccess extends DBAdapter implements Serializable {
    // DATA MEMBER
    private long id_accessGroupAccess;
    private long id_accessGroup;
    private String id_access;
    private long flgRW;

    // SECONDARY CALSS
    private Access access; // SECONDARY CALSS

    public AccessGroupAccess(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }

    public AccessGroupAccess() {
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

    public long getId_accessGroupAccess() {
        return id_accessGroupAccess;
    }

    public void setId_accessGroupAccess(long newId_accessGroupAccess) {
        this.id_accessGroupAccess = newId_accessGroupAccess;
    }

    public long getId_accessGroup() {
        return id_accessGroup;
    }

    public void setId_accessGroup(long newId_accessGroup) {
        this.id_accessGroup = newId_accessGroup;
    }

    public String getId_access() {
        // Maps null to "" without trimming.
        return id_access==null ? "" : this.id_access;
    }

    public void setId_access(String newId_access) {
        this.id_access = newId_access;
        // Drops the cached Access so it is reloaded for the new key.
        setAccess(null);
    }

    public long getFlgRW() {
        return flgRW;
    }

    public void setFlgRW(long newFlgRW) {
        this.flgRW = newFlgRW;
    }

    public Access getAccess() {
        this.access = (Access) getSecondaryObject(this.access, Access.class, getId_access());
        return access;
    }

    public void setAccess(Access newAccess) {
        this.access = newAccess;
    }

    /**
     * The rows of one group, ordered by access description. The join with ACCESS leaves out rows
     * whose id_access has no ACCESS row.
     */
    @SuppressWarnings("unchecked")
    public Vectumerator<AccessGroupAccess> findByAccessGroup(long l_id_accessGroup, int pageNumber, int pageRows) {
        String s_Sql_Find  = "select A.* from ACCESS_GROUP_ACCESS AS A, ACCESS AS B";
        String s_Sql_Order = " order by B.descrizione";

        WcString wc = new WcString();

        wc.addWc("A.id_access =B.id_access");
        wc.addWc("A.id_accessGroup =?");

        Vectumerator<AccessGroupAccess> vec = (Vectumerator<AccessGroupAccess>) DBAdapter.AB_EMPTY_VECTUMERATOR;
        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc.toString()+s_Sql_Order);
            stmt.setLong(1, l_id_accessGroup);

            vec = (Vectumerator<AccessGroupAccess>) findRows(stmt, pageNumber, pageRows);

        } catch (Exception e) {
            handleDebug(e);
        }

        return vec;
    }

    /**
     * Loads the first row for this group and access into this bean. If there is none the bean is
     * left with DBState 0.
     */
    public void findByAccessGroupAccess(long l_id_accessGroup, String l_id_access) {
        String s_Sql_Find  = "select A.* from ACCESS_GROUP_ACCESS AS A";
        WcString wc = new WcString();

        wc.addWc("A.id_accessGroup =?");
        wc.addWc("A.id_access =?");

        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc.toString());
            stmt.setLong(1, l_id_accessGroup);
            stmt.setString(2, l_id_access);

            findFirstRecord(stmt);

        } catch (Exception e) {
            handleDebug(e);
        }
    }
}
