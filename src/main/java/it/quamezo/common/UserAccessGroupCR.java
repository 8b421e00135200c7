/*
 * Criteria bean carrying user-group link ids for UserAccessGroup searches. It mirrors that class's
 * fields and lazy lookups: getAccessGroup and getUsers resolve through getSecondaryObject and
 * cache the result, and the id setters clear the cache so a changed id is looked up again.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class UserAccessGroupCR extends CRAdapter {

    private long id_userAccessGroup;
    private long id_accessGroup;
    private long id_users;
    
    private AccessGroup accessGroup; // SECONDARY CALSS
    private Users users; // SECONDARY CALSS
    
    public UserAccessGroupCR(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }
    
    public UserAccessGroupCR() {
    }
    
    public void setId_userAccessGroup(long newId_userAccessGroup) {
        this.id_userAccessGroup = newId_userAccessGroup;
    }
    
    public void setId_accessGroup(long newId_accessGroup) {
        this.id_accessGroup = newId_accessGroup;
        // Clears the cached AccessGroup so the next getAccessGroup uses the new id.
        setAccessGroup(null);
    }
    
    public void setId_users(long newId_users) {
        this.id_users = newId_users;
        // Clears the cached Users for the same reason after the user id changes.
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
        // Returns the cached group when set; otherwise getSecondaryObject resolves it from
        // id_accessGroup and the result is kept.
        this.accessGroup = (AccessGroup) getSecondaryObject( this.accessGroup, AccessGroup.class, getId_accessGroup());
        return accessGroup;
    }     
    
    public void setUsers(Users newUsers) {
        this.users = newUsers;
    }
    
    public Users getUsers() {
        this.users = (Users) getSecondaryObject( this.users, Users.class, getId_users());
        return users;
    }

}
