/*
 * Persistence bean for USER_ACCESS_GROUP rows linking a user to an access group, with the
 * AccessGroup and Users objects resolved lazily and cached until their id setters clear them.
 * Finders build SQL with WcString or buildWc and run it through findRows for pages or
 * findFirstRecord to fill this bean. Numeric ids are written into the SQL text, while String
 * values go through placeholders. Lookups by user, by group or by the access a group grants are
 * ordered by group description and then by surname and name or by access description.
 */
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

public class UserAccessGroup extends DBAdapter implements Serializable {
    // DATA MEMBER
    private long id_userAccessGroup;
    private long id_accessGroup;
    private long id_users;
    
    // SECONDARY CALSS
    private AccessGroup accessGroup; // SECONDARY CALSS
    private Users users; // SECONDARY CALSS
            

    public UserAccessGroup(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }
    
    public UserAccessGroup() {
    }
    
    public void setId_userAccessGroup(long newId_userAccessGroup) {
        this.id_userAccessGroup = newId_userAccessGroup;
    }
    
    public void setId_accessGroup(long newId_accessGroup) {
        this.id_accessGroup = newId_accessGroup;
        // Clears the cached AccessGroup so getAccessGroup resolves the new id.
        setAccessGroup(null);
    }
    
    public void setId_users(long newId_users) {
        this.id_users = newId_users;
        setUsers(null);
    }
    
    public long getId_userAccessGroup() {
        return id_userAccessGroup;
    }
    
    public long getId_accessGroup() {
        return id_accessGroup;
    }
    
    public long getId_users() {
        return id_users;
    }    
    
    public void setAccessGroup(AccessGroup newAccessGroup) {
        this.accessGroup = newAccessGroup;
    }
    
    public AccessGroup getAccessGroup() {
        // Reuses the cached object when present; otherwise getSecondaryObject resolves it from
        // id_accessGroup and the result is stored.
        this.accessGroup = (AccessGroup) getSecondaryObject(this.accessGroup, AccessGroup.class, getId_accessGroup());
        return accessGroup;
    }    
    
    public void setUsers(Users newUsers) {
        this.users = newUsers;
    }
    
    public Users getUsers() {
        this.users = (Users) getSecondaryObject(this.users, Users.class, getId_users());
        return users;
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
     * Splits the search text on spaces and adds one "(A.descrizione like ?)" group per token,
     * joined by "and", so every token must appear. For example, "red box" gives "((A.descrizione
     * like ?) and (A.descrizione like ?))" bound to "%red%" and "%box%". Blank text adds no
     * condition and returns every row, paged.
     */
    public Vectumerator findByCR(UserAccessGroupCR CR, int pageNumber, int pageRows) {
        Vectumerator vec;
        
        String s_Sql_Find  = "select A.* from USER_ACCESS_GROUP AS A";
        String s_Sql_Order = ""; 
        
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
            // Placeholders are bound in the order their groups were appended, one pattern per
            // group. Adding a placeholder to a group means changing this loop too.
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
     * Joins to USERS and ACCESS_GROUP only for ordering, and filters on the user id. On any
     * exception the shared empty result initialised above is returned.
     */
    public Vectumerator findByUser(long l_id_user, int pageNumber, int pageRows) {
        String s_Sql_Find  = "select A.* from USER_ACCESS_GROUP AS A, USERS as B, ACCESS_GROUP AS C";
        String s_Sql_Order = " order by C.descrizione, B.cognome, B.nome";

        WcString wc = new WcString();

        wc.addWc("A.id_users =B.id_users");
        wc.addWc("A.id_accessGroup =C.id_accessGroup" );
        wc.addWc("A.id_users ="+l_id_user);

        Vectumerator vec = DBAdapter.AB_EMPTY_VECTUMERATOR;
        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc +s_Sql_Order);

            vec = findRows(stmt, pageNumber, pageRows);

        } catch (Exception e) {
            handleDebug(e);
        }

        return vec;
    }    
    
    /**
     * Same join and ordering as findByUser, but filtered on the access group id, listing the
     * members of one group.
     */
    public Vectumerator findByAccessGroup(long l_id_accessGroup, int pageNumber, int pageRows) {
        String s_Sql_Find  = "select A.* from USER_ACCESS_GROUP AS A, USERS AS B, ACCESS_GROUP AS C";
        String s_Sql_Order = " order by C.descrizione, B.cognome, B.nome";

        WcString wc = new WcString();

        wc.addWc("A.id_users =B.id_users");
        wc.addWc("A.id_accessGroup=C.id_accessGroup");
        wc.addWc("A.id_accessGroup ="+l_id_accessGroup);

        Vectumerator vec = DBAdapter.AB_EMPTY_VECTUMERATOR;
        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc +s_Sql_Order );

            vec = findRows(stmt, pageNumber, pageRows);

        } catch (Exception e) {
            handleDebug(e);
        }

        return vec;
        
    }
    /**
     * Loads the row for one user and group pair into this bean. It builds the WHERE clause as a
     * String through buildWc rather than WcString, and needs no placeholders because both ids are
     * numeric.
     */
    public void findByAccessGroupUser(long l_id_accessGroup, long l_id_user) {
        String s_Sql_Find  = "select A.* from USER_ACCESS_GROUP AS A";
        String wc = "";

        wc = buildWc(wc, "A.id_users =" + l_id_user);
        wc = buildWc(wc, "A.id_accessGroup ="+l_id_accessGroup);

        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc);

            findFirstRecord(stmt);

        } catch (Exception e) {
            handleDebug(e);
        }

        
    }
    
    /** Rtorna il gruppo che da accesso all'Access di l_id_access per un'utente
     * 
     * se non esiste ritorna un record vuoto
     * 
     * @param l_id_access
     * @param l_id_user
     */
    public void findByAccessUser(String l_id_access, long l_id_user) {
        
        // Goes from the user's groups through ACCESS_GROUP_ACCESS to the requested access. When
        // several groups grant it, findFirstRecord takes the first row in access-description
        // order.
        String s_Sql_Find  = "select A.* from USER_ACCESS_GROUP AS A, ACCESS_GROUP_ACCESS AS B, ACCESS AS C";
        String s_Sql_Order = " order by C.descrizione";
        
        WcString wc = new WcString();

        wc.addWc("A.id_accessGroup =B.id_accessGroup");
        wc.addWc("B.id_access=C.id_access");
        wc.addWc("A.id_users ="+l_id_user);
        wc.addWc("B.id_access =?");
        
        try {
            PreparedStatement stmt =
                 getConn().prepareStatement(s_Sql_Find + wc +s_Sql_Order);
            // The user id is inlined above, so the access id is the only placeholder, at index 1.
            stmt.setString(1, l_id_access);

            findFirstRecord(stmt);

        } catch (Exception e) {
            handleDebug(e);
        }

        
    }    
    
    
}
