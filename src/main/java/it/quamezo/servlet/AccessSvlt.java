/*
 * Admin servlet at /admin/config/Access.abl that edits Access records and their table
 * descriptions, and from them generates JSP pages and XML export and import. checkLoginProfile
 * lets only the user with id 1 in. The detail page receives attribute and header lists and, for
 * records flagged as tables, four groups of table fields. Each underscore method loads a record
 * from a request parameter, calls one generation or update routine, reports the ResParm result
 * with sendMessage and redisplays a page. otherCommands lets profile 1 reset cached application
 * parameters and DBAdapter hashtables.
 */
package it.quamezo.servlet;

import it.quamezo.common.Access;
import it.quamezo.common.AccessCR;
import it.quamezo.common.TableDesc;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.File;
import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/admin/config/Access.abl"})
public class AccessSvlt extends AblServletSvlt
{	
	// Returns true both when no one is logged in (after forcing the login page) and for user id 1.
	// Any other user is sent to the login page, loses the loginUser_id and utenteLogon session
	// attributes and gets false; an exception is logged and also yields false.
	@Override
	protected boolean checkLoginProfile(HttpServletRequest request)
	{
		try
        {
            if (getLoginUser(request) == null)
            {
                forceJspPage(getLoginPage(null, null), request);
                return true;
            }

            // This checks the user id, whereas otherCommands and AccessGroupSvlt check the profile
            // id.
            if(getLoginUser(request).getId_users() == 1)
            {
                return true;
            }
            else
            {
                forceJspPage(super.getLoginPage(null, null), request);
                request.getSession().removeAttribute("loginUser_id");
                request.getSession().removeAttribute("utenteLogon");
                return false;
            }
        }
        catch (Exception e)
        {
            handleDebug(e);
        }

		return false;
	}

    protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response)
    {
        Access bean = (Access)beanA;
        
        // Parametri
        ApplParmFull apFull= getApFull(request);

        request.setAttribute("listaAttributi", bean.getTableStringAttributes());

        // A fresh Access bean performs the header lookup, keyed by the shown record's id.
        request.setAttribute("listaAccess", new Access(getApFull(request)).findAccessHeader(bean.getId_access()));

        // Field lists are loaded only when flgTabella is 1; the second argument, 0 to 3, selects
        // each of the four lists.
        if(bean.getFlgTabella() == 1)
        {
            //Simple Table
            TableDesc td= new TableDesc(apFull);
            request.setAttribute("listaCampi", td.findByTabella(bean.getId_access(), 0));
            request.setAttribute("listaCampiCR", td.findByTabella(bean.getId_access(), 1));
            request.setAttribute("listaCampiCRLista", td.findByTabella(bean.getId_access(), 2));
            request.setAttribute("listaCampiD", td.findByTabella(bean.getId_access(), 3));
        }

    }

    @Override
    protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest request, HttpServletResponse response) {
    
    }






    protected DBAdapter getBean(HttpServletRequest request)
    {
        return (DBAdapter)(new Access(getApFull(request)));
    }

    protected CRAdapter getBeanCR(HttpServletRequest request)
    {
        return new AccessCR(getApFull(request));
    }

    protected  boolean isSimpleServlet(HttpServletRequest request)
    {
        return false;
    }

    protected void prepareNewRecord(HttpServletRequest request, HttpServletResponse response)
    {

    }

    protected void addRows(HttpServletRequest request, HttpServletResponse response)
    {
    }

    // Only profile 1 can use commands starting with _RST_ALL, which clear the current application
    // parameters and DBAdapter's hashtables. Exactly _RST_ALL then shows the search list, while a
    // longer name such as _RST_ALL_D shows the detail. Every other command, and every other user,
    // falls back to search.
    protected void otherCommands(HttpServletRequest request, HttpServletResponse response)
    {
        if(getLoginUser(request).getId_userProfile() == 1)
        {
            if(getCmd(request).startsWith("_RST_ALL"))
            {
                // Parametri
                getApFull(request).resetCurrentApParms();
                DBAdapter.resetHashtables();

                sendMessage(request, "Ht parametri cancellata e ricaricata. Dictionary Resource Bundle ricaricati" );

                if(getCmd(request).equals("_RST_ALL"))
                {
                    search(request, response);
                }
                else
                {
                    showBean(request, response);
                }
            }
            else
            {
                search(request, response);
            }
        }
        else
        {
            search(request, response);
        }
    }

    // Generates a JSP page only when flgTabella and flgAutoPD are both 1; mask type 1 gets the
    // primary-detail page, any other type the simple detail page.
    public void _createJspPagesDetail(HttpServletRequest request, HttpServletResponse response)
    {
        String id_access = getRequestParameter(request, "id_access");
        Access bean = new Access(getApFull(request));

        bean.findByPrimaryKey(id_access);
        
        // rp starts empty, and the generator's result is appended to it; the "<br>" prefix is
        // added only on the mask type 1 path.
        ResParm rp= new ResParm();

        if(bean.getFlgTabella() == 1 && bean.getFlgAutoPD() == 1)
        {
            if(bean.getFlgMaskType() == 1)
            {
                rp.appendMsg("<br>");
                rp.append(bean.creaPrimaryDetailJspPage());
            }
            else
            {
                rp.append(bean.creaSimpleDetailJspPage());
            }

            if(rp.getStatus())
            {
                sendMessage(request, rp.getMsg());
            }
            else
            {
                sendMessage(request, "Errore!! " + rp.getMsg());
            }
        }
        else
        {
            sendMessage(request, "Attenzione!! " + id_access + " NON e' una tabella oppure è bloccata!");
        }

        showBean(request, response);
}

    // Builds the table description only when flgTabella is 1, and redisplays the record in either
    // case.
    public void _createTableDesc(HttpServletRequest request, HttpServletResponse response)
    {
        String id_access = getRequestParameter(request, "id_access");
        Access bean = new Access(getApFull(request));

        bean.findByPrimaryKey(id_access);
        
        if(bean.getFlgTabella() == 1)
        {
            ResParm rp  = bean.createTableDesc();
            if(rp.getStatus())
            {
                sendMessage(request, "Table desc creata correttamente.");
            }
            else
            {
                sendMessage(request, "Errore!! " + rp.getMsg());
            }
        }
        else
        {
            sendMessage(request, "Attenzione!! " + id_access + " NON e' una tabella oppure è bloccata!");
        }

        showBean(request, response);
    }

    // Updates one field of a table description, taking the field name from the act parameter and
    // the new value from value. A tab of 0 replies with a bare HTML message; any other tab sets a
    // page message and redisplays the record.
    public void _updateTdField(HttpServletRequest request, HttpServletResponse response)
    {
        ApplParmFull apFull= getApFull(request);

        long l_id_tableDesc = getRequestLongParameter(request, "id_tableDesc");

        TableDesc td = new TableDesc(apFull);

        td.findByPrimaryKey(l_id_tableDesc);

        ResParm rp= new ResParm();

        // An id above zero after the lookup means the row was found; otherwise the failure is
        // recorded and updateFields is not called.
        if(td.getId_tableDesc() > 0)
        {
            String fieldName = getAct(request);
            String value = getRequestParameter(request, "value");
            rp= td.updateFields(fieldName, value);
        }
        else
        {
            rp.setStatus(false);
            rp.setMsg("Table desc non trovata!!!");
        }

        long tab = getRequestLongParameter(request, "tab");

        if(tab == 0)
        {
            if(rp.getStatus())
            {
                sendHtmlMsgResponse(request, response, "Campo aggiornato correttamente.");
            }
            else
            {
                sendHtmlMsgResponse(request, response, "Errore!! " + rp.getMsg());
            }
        }
        else
        {
            if(rp.getStatus())
            {
                sendMessage(request, "Campo aggiornato correttamente.");
            }
            else
            {
                sendMessage(request, "Errore!! " + rp.getMsg());
            }

            showBean(request, response);
        }
    }

    // Follows the same steps as _createJspPagesDetail but is gated by flgAutoCR instead of
    // flgAutoPD; mask type 1 calls creaCRJspPage.
    public void _createJspPagesCR(HttpServletRequest request, HttpServletResponse response)
    {
        String id_access = getRequestParameter(request, "id_access");
        Access bean = new Access(getApFull(request));

        bean.findByPrimaryKey(id_access);

        ResParm rp = new ResParm();

        if(bean.getFlgTabella() == 1 && bean.getFlgAutoCR() == 1)
        {
            if(bean.getFlgMaskType() == 1)
            {
                rp.appendMsg("<br>");
                rp.append(bean.creaCRJspPage());
            }
            else
            {
                rp.append(bean.creaSimpleDetailJspPage());
            }

            if(rp.getStatus())
            {
                sendMessage(request, rp.getMsg());
            }
            else
            {
                sendMessage(request, "Errore!! " + rp.getMsg());
            }
        }
        else
        {
            sendMessage(request, "Attenzione!! " + id_access + " NON e' una tabella oppure è bloccata!");
        }

        showBean(request, response);
    }


/*//////////////////////////////////////////////////////////
///         Esport - Import Data Mask                ///
////////////////////////////////////////////////////////*/

/**
 * Genera un file xml con i dati di creazione maschere di Access
 */
public void _exportToXml(HttpServletRequest request, HttpServletResponse response)
{
    // The export runs on a bean that is not loaded from any record, and the search list is shown
    // afterwards.
    Access bean = new Access(getApFull(request));

    ResParm rp = bean.exportAccessTableDescToXml();

    if(rp.getStatus())
    {
        sendMessage(request, "Dati creazione maschere exportati correttamente: " + rp.getMsg());
    }
    else
    {
        sendMessage(request, "Errore!! " + rp.getMsg());
    }

    search(request, response);
}

public void _importFromXml(HttpServletRequest request, HttpServletResponse response)
    {
        // Getting fileName
        Access bean = new Access(getApFull(request));
        // The uploaded file is looked up by this name inside the server's temp folder.
        String l_fileName = getRequestParameter(request, "fileNameOnServer_1"); // Il nome del file sull'hard disk sul server dove è stato salvato dopo l'upload
        String pathTmp = getPathTmpFull();
        String fullFileName = pathTmp + l_fileName;

        // Import proceeds only if the name ends in xml and the resolved path stays inside the temp
        // folder, so a name such as ../x.xml that climbs out of it is rejected.
        if(l_fileName.endsWith("xml") && isInFolder(pathTmp, fullFileName))
        {
            ResParm rp = bean.importAccessTableDescFromXml(fullFileName);

            if(rp.getStatus())
            {
                sendMessage(request, "Dati maschere importate correttamente: " + rp.getMsg());
            }
            else
            {
                sendMessage(request, "Errore!! " + rp.getMsg());
            }
        }
        else
        {
            sendMessage(request, "Errore!! File xml import non trovato!");
        }

        search(request, response);
    }

    // Resolves both paths canonically, which removes ".." segments and follows symbolic links,
    // then requires the target to start with the base plus a separator. A null base resolves to
    // the current directory, and any IOException counts as outside.
    private static boolean isInFolder(String baseFolder, String fullFileName)
    {
        try
        {
            String base = new File(baseFolder == null ? "" : baseFolder).getCanonicalPath();
            String target = new File(fullFileName).getCanonicalPath();
            // The separator keeps sibling folders out: with base /tmp the prefix is /tmp/, so
            // /tmp2/a.xml fails.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
