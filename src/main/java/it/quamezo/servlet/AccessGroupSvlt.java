/*
 * Servlet for editing access groups. It gives its superclass AccessGroup and AccessGroupCR beans
 * and fills request attributes for the detail and new-record pages. addRows reloads the group,
 * applies request values and saves it; only if that save succeeds does it add or remove one access
 * or user row, chosen by the act parameter. _duplica copies an existing group. Most paths finish
 * by calling showBean to redisplay the group.
 */
package it.quamezo.servlet;

import it.quamezo.common.Access;
import it.quamezo.common.AccessGroup;
import it.quamezo.common.AccessGroupAccess;
import it.quamezo.common.AccessGroupCR;
import it.quamezo.common.UserAccessGroup;
import it.quamezo.common.Users;
import it.quamezo.common.UsersCR;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.util.AbMessages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccessGroupSvlt extends AblServletSvlt
{

    protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response)
    {
        AccessGroup bean = (AccessGroup)beanA;

        // Parametri
        ApplParmFull apFull= getApFull(request);

        // The full permission list is loaded only when the logged-in user's profile id is 1; other
        // users get no listaPermessi attribute.
        if(getLoginUser(request).getId_userProfile() == 1)
        {
            request.setAttribute("listaPermessi", new Access(apFull).findAll());
        }

        // The user list is filtered by criteria built from the logged-in user.
        UsersCR CRU = new UsersCR(getLoginUser(request));
        request.setAttribute("listaUsers", new Users(apFull).findByCR(CRU,0,0));

        request.setAttribute("listaUserAccessGroup", bean.getUserAccessGroup(0,0));
        request.setAttribute("listaAccessGroupAccess", bean.findAccessGroupAccess(0,0));

        request.setAttribute("listaUserAccessGroup", bean.getUserAccessGroup(0,0));

    }

    @Override
    protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest request, HttpServletResponse response) {
        
    }

    protected DBAdapter getBean(HttpServletRequest request)
    {
        return (DBAdapter)(new AccessGroup(getApFull(request)));
    }

    protected CRAdapter getBeanCR(HttpServletRequest request)
    {
        return new AccessGroupCR(getApFull(request));
    }

    protected  boolean isSimpleServlet(HttpServletRequest request)
    {
        return false;
    }

    /**
     * Loads the same permission and user lists as fillComboAfterDetail, but not the group's
     * membership lists.
     */
    protected void prepareNewRecord(HttpServletRequest request, HttpServletResponse response)
    {
        ApplParmFull apFull= getApFull(request);

        if(getLoginUser(request).getId_userProfile() == 1)
        {
            request.setAttribute("listaPermessi", new Access(apFull).findAll());
        }

        UsersCR CRU = new UsersCR(getLoginUser(request));
        request.setAttribute("listaUsers", new Users(apFull).findByCR(CRU,0,0));
    }

    protected void addRows(HttpServletRequest request, HttpServletResponse response)
    {
        long l_id = 0;

        ResParm rp = new ResParm(true,"");

    l_id = getRequestLongParameter(request, "id_accessGroup");

    ApplParmFull apFull = getApFull(request);
    AccessGroup bean = new AccessGroup(apFull);
    try
    {
        // The stored group is loaded before fillObject applies request values and is saved before
        // any row change, so a failed save blocks every add or delete.
        bean.findByPrimaryKey(l_id);

        fillObject(request, bean);

        rp = bean.save();

        if(rp.getStatus())
        {
            // The id after saving is exposed as a request attribute for the page showBean renders.
            request.setAttribute("id_accessGroup", String.valueOf(bean.getId_accessGroup()));

            // The act parameter picks one row operation; any other value, including an empty one,
            // changes nothing further and does not call showBean.
            if(getAct(request).equals("addAccess"))
            {
                AccessGroupAccess row = new AccessGroupAccess(apFull);
                fillObject(request, row);

                rp = bean.addAccess(row);
                sendMessage(request, rp.getMsg());
                showBean(request, response);
            }
            else if(getAct(request).equals("delAccess"))
            {
                AccessGroupAccess row = new AccessGroupAccess(apFull);
                fillObject(request, row);

                rp = bean.delAccess(row);
                // Deletions build their message from the localized SAVE_OK or SAVE_FAIL text,
                // while additions pass on the message the bean returns.
                sendMessage(request, rp.getStatus() ? AbMessages.getMessage(getLocale(request), "SAVE_OK") + ": Permesso Cancellato" : AbMessages.getMessage(getLocale(request), "SAVE_FAIL") + " " + rp.getMsg());
                showBean(request, response);
            }
            else if(getAct(request).equals("addUser"))
            {
                UserAccessGroup row = new UserAccessGroup(apFull);
                fillObject(request, row);

                rp = bean.addUser(row);
                sendMessage(request, rp.getMsg());
                showBean(request, response);
            }
            else if(getAct(request).equals("delUser"))
            {
                UserAccessGroup row = new UserAccessGroup(apFull);
                fillObject(request, row);

                rp = bean.delUser(row);
                sendMessage(request, rp.getStatus() ? AbMessages.getMessage(getLocale(request), "SAVE_OK") + ": Utente Cancellato" : AbMessages.getMessage(getLocale(request), "SAVE_FAIL") + " " + rp.getMsg());
                showBean(request, response);
            }
        }
        else
        {
            sendMessage(request, AbMessages.getMessage(getLocale(request), "SAVE_FAIL") + " " + rp.getMsg());
            showBean(request, response);
        }
    }
    catch (Exception e)
    {
        // On any exception the bean's own message is lost; only the generic SAVE_FAIL text is
        // forced before redisplaying.
        forceMessage(request, AbMessages.getMessage(getLocale(request), "SAVE_FAIL"));
        showBean(request, response);
    }
}

    /**
     * Copies the group named by id_accessGroup; if the lookup leaves the id at zero or below, the
     * group counts as not found and only a warning is shown.
     */
    public void _duplica (HttpServletRequest request, HttpServletResponse response)
    {
        long id = getRequestLongParameter(request, "id_accessGroup");
        AccessGroup bean = new AccessGroup(getApFull(request));

        bean.findByPrimaryKey(id);

        ResParm rp = new ResParm();

        if(bean.getId_accessGroup() > 0)
        {
            rp = bean.duplica();

            // The bean as it stands after duplica is stored under "bean" for the page showBean
            // renders.
            request.setAttribute("bean", bean);
        }
        else
        {
            sendMessage(request, "Attenzione!! Gruppo NON valido o non trovato!");
        }
        showBean(request, response);
    }
}
