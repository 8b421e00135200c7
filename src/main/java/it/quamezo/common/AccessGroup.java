package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An ACCESS_GROUP row: a named set of Access rights (ACCESS_GROUP_ACCESS) given to the users
 * linked to it (USER_ACCESS_GROUP).
 */
public class AccessGroup extends DBAdapter implements Serializable {
    // DATA MEMBER
    private long id_accessGroup;
    private String descrizione;

    public AccessGroup(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }

    public AccessGroup() {
    }

    public long getId_accessGroup() {
        return id_accessGroup;
    }

    public void setId_accessGroup(long newId_accessGroup) {
        this.id_accessGroup = newId_accessGroup;
    }

    @Override
    public String getDescrizione() {
        return (descrizione == null ? "" : descrizione.trim());
    }

    @Override
    public void setDescrizione(String newDescrizione) {
        this.descrizione = newDescrizione;
    }

    /**
    * @see DBAdapter#delete()*/
    protected ResParm checkDeleteCascade() {
        return new ResParm (true);
    }

    /**
    * @see DBAdapter#delete()*/
    protected void deleteCascade() {
    }

    /**
     * Each word of the search text adds one LIKE test on A.descrizione, and the tests are joined
     * with AND. Rows are ordered by description.
     */
    public Vectumerator findByCR(AccessGroupCR CR, int pageNumber, int pageRows) {
        Vectumerator vec;

        String s_Sql_Find  = "select A.* from ACCESS_GROUP AS A";
        String s_Sql_Order = " order by A.descrizione";

        WcString wc = new WcString();
        // valori dei parametri della ricerca testuale, nell'ordine dei segnaposto
        List<String> patterns = new ArrayList<>();

        if (!CR.getSearchTxt().trim().isEmpty()) {
            StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");
            StringBuffer txt = new StringBuffer("(");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                txt.append("(A.descrizione like ?)");
                patterns.add("%" + token + "%");

                if (st.hasMoreTokens())
                        txt.append(" and ");
            }
            txt.append(")");

            wc.addWc(txt.toString());
        }

        try {
            PreparedStatement stmt =
                     getConn().prepareStatement(s_Sql_Find + wc.toString()+s_Sql_Order);
            int index = 1;
            for (String pattern : patterns) {
                stmt.setString(index++, pattern);
            }

            vec = findRows(stmt, pageNumber, pageRows );

        } catch (SQLException e) {
            handleDebug(e);
            vec = AB_EMPTY_VECTUMERATOR;
        }

        return vec;
    }

    /**
     * The rights this group gives on l_id_permesso, 0 if the group does not contain that Access.
     */
    public long getFlgRW(String l_id_permesso) {
        AccessGroupAccess aga = new AccessGroupAccess(getApFull());
        aga.findByAccessGroupAccess(this.getId_accessGroup(), l_id_permesso);

        if (aga.getDBState()==1)
            return aga.getFlgRW();
        else
            return 0L;
    }

    /** The USER_ACCESS_GROUP rows of this group. */
    public Vectumerator getUserAccessGroup(int pageNumber, int pageRows) {
        return (new UserAccessGroup(getApFull())).findByAccessGroup(this.getId_accessGroup(), pageNumber, pageRows);
    }

    /** The ACCESS_GROUP_ACCESS rows of this group. */
    public Vectumerator<AccessGroupAccess> findAccessGroupAccess(int pageNumber, int pageRows) {
        return (new AccessGroupAccess(getApFull())).findByAccessGroup(this.getId_accessGroup(), pageNumber, pageRows);
    }

    /**
     * Adds the Access of row to this group. A row already present, by id or by the pair of group
     * and access, is updated instead of added again.
     */
    public ResParm addAccess(AccessGroupAccess row) {
        AccessGroupAccess bean = new AccessGroupAccess(getApFull());
        if (row.getId_accessGroupAccess()!=0)
            bean.findByPrimaryKey(row.getId_accessGroupAccess());
        else
            bean.findByAccessGroupAccess(this.getId_accessGroup(), row.getId_access());

        row.setDBState(bean.getDBState());
        if (bean.getDBState()==1)
            row.setId_accessGroupAccess(bean.getId_accessGroupAccess());

        row.setId_accessGroup(this.getId_accessGroup());

        return row.save();
    }

    public ResParm delAccess(AccessGroupAccess row) {
        AccessGroupAccess bean = new AccessGroupAccess(getApFull());

        bean.findByPrimaryKey(row.getId_accessGroupAccess());
        return bean.delete();
    }

    /**
     * Adds the user of row to this group. A row already present, by id or by the pair of group
     * and user, is updated instead of added again.
     */
    public ResParm addUser(UserAccessGroup row) {
        UserAccessGroup bean = new UserAccessGroup(getApFull());
        if (row.getId_userAccessGroup()!=0)
            bean.findByPrimaryKey(row.getId_userAccessGroup());
        else
            bean.findByAccessGroupUser(this.getId_accessGroup(), row.getId_users());

        row.setDBState(bean.getDBState());
        if (bean.getDBState()==1)
            row.setId_userAccessGroup(bean.getId_userAccessGroup());

        row.setId_accessGroup(this.getId_accessGroup());

        return row.save();
    }

    public ResParm delUser(UserAccessGroup row) {
        UserAccessGroup bean = new UserAccessGroup(getApFull());

        bean.findByPrimaryKey(row.getId_userAccessGroup());
        return bean.delete();
    }

    /**
     * Saves this group as a new ACCESS_GROUP row with the same ACCESS_GROUP_ACCESS rows; the
     * users are not copied. Afterwards this bean is the new group. Stops at the first row that
     * fails to save and returns its result.
     */
    public ResParm duplica() {
        // righe del gruppo originale, lette prima di cambiare id
        Vectumerator<AccessGroupAccess> vec = findAccessGroupAccess(0, 0);

        setDBState(0);
        setId_accessGroup(0);
        setCreateTmst(null);

        ResParm rp = save();

        while (rp.getStatus() && vec.hasMoreElements()) {
            AccessGroupAccess row = vec.nextElement();
            row.setDBState(0);
            row.setId_accessGroupAccess(0);
            row.setCreateTmst(null);
            row.setId_accessGroup(this.getId_accessGroup());

            rp = row.save();
        }

        return rp;
    }
}
