/*
 * Serves list, detail, save and delete pages for one database-backed record type. processRequest
 * sends multipart bodies to the upload handlers and all other requests to processNoEncTypeRequest,
 * which dispatches on the cmd parameter to search, showBean, sqlActions, newRecord and the other
 * handlers. Those handlers check the user's grant level on the bean's table and run overridable
 * hooks that return a ResParm. They keep the bean and the search criteria in request and session
 * attributes, and most end by forwarding through callJsp to a JSP chosen from Access settings. The
 * image handlers rename files on disk under a timestamp shared by all of a record's images, and
 * they serialize that work by synchronizing on the servlet instance.
 */
package it.quamezo.servlet;

import com.google.gson.Gson;

import it.quamezo.common.Access;
import it.quamezo.common.JsonUploadFileResponse;
import it.quamezo.common.JsonUploadImageResponse;
import it.quamezo.common.OrderedRowId;
import it.quamezo.common.Users;
import it.quamezo.db.AddImgInterface;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.ColumnDescriptor;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DBAdapterSaveResponse;
import it.quamezo.db.ResParm;
import it.quamezo.jsp.Ab;
import it.quamezo.util.AbMessages;
import it.quamezo.util.ReturnItem;
import it.quamezo.util.ScaleImage;
import it.quamezo.util.SitemapI;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Subclasses supply the bean and its criteria object for each request through getBean and
 * getBeanCR, plus the two combo callbacks. Most other steps are protected hooks whose defaults
 * return a true ResParm or simply render through callJsp.
 */
public abstract class AblServletSvlt extends AcServlet {

    private static final String STRING_E = "E";
    private static final String STRING_1 = "1";
    /**
     * Suffix added to the page base name to build the result-list page when the Access auto flag
     * for that page is not 1.
     */
    protected static final String CR_JSP = "CR.jsp";
    /**
     * Request parameter that names the JSP includeJsp forwards to.
     */
    private static final String ATTR_INCLUDE_PAGE = "includePage";
    /**
     * Read only when debugTs is true, to print the milliseconds elapsed at stages of showBean;
     * every request handled by this instance uses the same Timer.
     */
    protected Timer timer = new Timer();
    /**
     * Turns on the elapsed-time prints in showBean; false unless a subclass sets it.
     */
    protected boolean debugTs = false;

    /**
     * Hook run near the end of showBean. A non-empty return is used as a context path to forward
     * to in place of the detail page, which skips the READ_OK message and fillComboAfterDetail.
     */
    protected String newDispathcerAfterShowBean(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response) {
        return "";
    }

    /**
     * Called by sqlActions only after bean.delete() has left the ResParm successful; a false
     * status suppresses DELETE_OK and actionsAfterDelete.
     */
    protected ResParm afterDelete(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response) {
        return new ResParm(true, "");
    }

    /**
     * Default step after a successful delete: stores the search command in the cmd request
     * attribute, then shows the result list again through search.
     */
    protected void actionsAfterDelete(HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("cmd", CMD_SEARCH);
        search(request, response);

    }

    /**
     * Runs before bean.delete(). A false status skips the delete, and sqlActions then forces the
     * returned message and shows the bean again.
     */
    protected ResParm beforeDelete(HttpServletRequest request, HttpServletResponse response) {
        return new ResParm(true, "");
    }

    /**
     * Runs after the posted fields are applied to the bean and before bean.save(). A false status
     * skips the save and leads to the branch that forces rp's message and keeps the bean in the
     * request.
     */
    protected ResParm beforeSave(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response) {
        return new ResParm(true, "");
    }

    /**
     * Shared by search and searchAjSt. A false status sends its message and renders the page
     * without running the query.
     */
    protected ResParm beforeSearch(HttpServletRequest request, HttpServletResponse response) {
        return new ResParm(true, "");
    }

    /**
     * Checked by includeJsp after the page and grant tests; a false status answers with a plain
     * error text instead of the included page.
     */
    protected ResParm beforeIncludeJsp(HttpServletRequest request, HttpServletResponse response) {
        return new ResParm(true, "");
    }

    /**
     * Called first by newRecord, before the primary page is set and callJsp runs; it is empty by
     * default.
     */
    protected void prepareNewRecord(HttpServletRequest request, HttpServletResponse response) {
    }

    /**
     * Chooses the view itself: simple servlets get the primary detail page and the others the
     * result-list page, both through the getBean*PageName methods, which may generate a missing
     * JSP. It then runs checkLangJspPage and forwards. On any exception it forwards instead to
     * /admin/config/error.jsp, with errorMsg holding the cause message (if any) followed by the
     * exception message. A failure of that second forward is swallowed.
     */
    protected void callJsp(HttpServletRequest request, HttpServletResponse response) {

        if (this.isSimpleServlet(request)) {
            this.setJspPageRelative(this.getBeanPrimaryPageName(request), request);
        } else {
            this.setJspPageRelative(this.getBeanCRPageName(request), request);
        }
        if (this.isLoadImageServlet()) {
            // Exposes the multipart enctype text to the page for image and attachment servlets;
            // multipart posts are what processRequest routes to the upload handlers.
            request.setAttribute(AblServletSvlt.ATTR_ENC_TYPE, AblServletSvlt.ATTR_ENC_TYPE_VALUE);
        }
        try {
            this.checkLangJspPage(request);
            RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(request));
            rd.forward(request, response);
        } catch (Exception e) {
            StringBuilder msg = new StringBuilder();
            // Example: a cause with message X wrapped in an exception with message Y gives Causa:,
            // X and Y on separate lines.
            if (e.getCause() != null) {
                msg.append("Causa:\n").append(e.getCause().getMessage()).append("\n");
            }
            msg.append(e.getMessage());
            this.handleDebug(e, 2);
            forceMessage(request, this.getJspPage(request));
            request.setAttribute("errorMsg", msg.toString());
            RequestDispatcher rd = this.getServletContext().getRequestDispatcher("/admin/config/error.jsp");
            try {
                rd.forward(request, response);
            } catch (Exception e1) {
            }

        }
    }

    /**
     * Abstract callback run by showBean and fetchBeanTab with the loaded bean, just before the
     * detail page is rendered.
     */
    protected abstract void fillComboAfterDetail(DBAdapter bean, HttpServletRequest request, HttpServletResponse response);

    /**
     * Request attribute under which handlers keep the loaded bean; secondary-window servlets use
     * bean2 in place of bean. showBean, fetchBeanTab and includeJsp skip the database read when
     * this attribute is already set.
     */
    protected String getBEANAttribute(HttpServletRequest request) {
        if (isSecondaryWindowServlet(request)) {
            return "bean2";
        } else {
            return "bean";
        }
    }

    protected String getCRAttribute(HttpServletRequest request) {
        return AblServletSvlt.ATTR_CR;
    }

    /**
     * Abstract callback run by search after the list attribute is set and before callJsp, with the
     * criteria object used for the query.
     */
    protected abstract void fillComboAfterSearch(CRAdapter CR, HttpServletRequest request, HttpServletResponse response);

    /**
     * Handler for the gr command; by default it only renders the page.
     */
    protected void addRows(HttpServletRequest request, HttpServletResponse response) {
        callJsp(request, response);
    }

    /**
     * Called several times per request, including just to read the class name in getBeanName and
     * the key descriptor in getPKBeanName.
     */
    protected abstract DBAdapter getBean(HttpServletRequest request);

    /**
     * Supplies the criteria object. search, searchAjSt and setOrderedIdOnSession also use its
     * runtime class to look up findByCR by reflection, so that class must match the parameter type
     * the bean declares.
     */
    protected abstract CRAdapter getBeanCR(HttpServletRequest request);

    /**
     * Derives the page base name from the bean's simple class name with a lowercased first letter;
     * for example, pkg.OrderLine becomes orderLine. The Access lookups convert this name to a
     * table name.
     */
    protected String getBeanName(HttpServletRequest request) {
        String temp = getBean(request).getClass().getName();
        temp = temp.substring(temp.lastIndexOf(".") + 1, temp.length());
        temp = temp.substring(0, 1).toLowerCase() + temp.substring(1, temp.length());
        return temp;
    }

    /**
     * Joins directory prefix, bean name and suffix; for example, prefix shop/, name orderLine and
     * suffix E give shop/orderLineE. Each part is looked up in the Access row for the bean's
     * table.
     */
    protected String getBeanPageName(HttpServletRequest request) {
        return getBeanPageNamePrefisso(request) + this.getBeanName(request) + getBeanPageNameSuffisso(request);
    }

    /**
     * With sw=1 the suffix is the Access E suffix followed by the letter E (XE, or just E when the
     * setting is empty). For the search command it is the CR suffix, and otherwise the PD suffix.
     * A new Access is built and looked up on every call.
     */
    protected String getBeanPageNameSuffisso(HttpServletRequest request) {
        Access access = new Access(this.getApFull(request));
        access.findByPrimaryKey(Access.convertFieldToTableName(this.getBeanName(request)));
        if (this.getRequestParameter(request, ATTR_SW).equals(STRING_1)) {
            if (!access.getSuffissoE().isEmpty()) {
                return access.getSuffissoE() + STRING_E;
            }
            return STRING_E;
        } else if (this.getCmd(request).equals(CMD_SEARCH)) {
            if (!access.getSuffissoCR().isEmpty()) {
                return access.getSuffissoCR();
            }
            return "";
        } else {
            if (!access.getSuffissoPD().isEmpty()) {
                return access.getSuffissoPD();
            }
            return "";
        }
    }

    /**
     * Returns the Access directory setting plus a slash, or an empty string, which leaves the page
     * name relative to the servlet's directory.
     */
    protected String getBeanPageNamePrefisso(HttpServletRequest request) {
        Access access = new Access(this.getApFull(request));
        access.findByPrimaryKey(Access.convertFieldToTableName(this.getBeanName(request)));
        if (!access.getSuffissoDirPages().isEmpty()) {
            return access.getSuffissoDirPages() + "/";

        } else {
            return "";
        }
    }

    /**
     * When the Access auto flag is 1, uses the generated page name. If that file is missing under
     * the docBase in the servlet's directory, it asks Access to generate it, using the
     * simple-detail variant for simple servlets. Otherwise it appends CR.jsp; for example,
     * shop/orderLine becomes shop/orderLineCR.jsp.
     */
    protected String getBeanCRPageName(HttpServletRequest request) {
        String beanPageName = this.getBeanPageName(request);
        Access access = new Access(this.getApFull(request));
        access.findByPrimaryKey(Access.convertFieldToTableName(beanPageName));

        if (access.getFlgAutoCR() == 1) {
            beanPageName = access.getBeanAutoCRJspPage();
            String absPage = request.getServletPath();
            // Example: servlet path /admin/shop/orders keeps /admin/shop/ and adds the page name,
            // giving the path checked under getDocBase().
            absPage = absPage.substring(0, absPage.lastIndexOf('/') + 1) + beanPageName;
            if (!new File(this.getDocBase() + absPage).exists()) {
                if (this.isSimpleServlet(request)) {
                    access.creaSimpleDetailJspPage();

                } else {
                    access.creaCRJspPage();
                }
            }
        } else {
            beanPageName += AblServletSvlt.CR_JSP;
        }
        return beanPageName;

    }

    /**
     * Same scheme for the detail page: flag 1 uses the generated page name and generates the file
     * when it is absent; otherwise the page is the base name plus .jsp.
     */
    protected String getBeanPrimaryPageName(HttpServletRequest request) {
        String beanPageName = this.getBeanPageName(request);
        Access access = new Access(this.getApFull(request));
        access.findByPrimaryKey(Access.convertFieldToTableName(beanPageName));

        if (access.getFlgAutoPD() == 1) {
            beanPageName = access.getBeanAutoPrimaryJspPage();
            // Here the file is checked at docBase plus the servlet path stored in Access, not the
            // request's servlet path.
            String primaryDetailJspFile = this.getDocBase() + access.getServletPath()
                    + beanPageName;

            if (!new File(primaryDetailJspFile).exists()) {
                if (this.isSimpleServlet(request)) {
                    access.creaSimpleDetailJspPage();

                } else {
                    access.creaPrimaryDetailJspPage();
                }
            }
        } else {
            beanPageName += ".jsp";
        }
        return beanPageName;

    }

    /**
     * Page for the ajst quick search. With the AJST flag at 1 it uses the generated primary page
     * name and generates a CR page when the file is missing; otherwise it uses the base name plus
     * AjST.jsp. The Access row is looked up by the page name as is, without
     * convertFieldToTableName.
     */
    protected String getBeanAjstPageName(HttpServletRequest request) {
        String beanPageName = this.getBeanPageName(request);
        Access access = new Access(this.getApFull(request));
        access.findByPrimaryKey(beanPageName);

        if (access.getFlgAutoAJST() == 1) {
            beanPageName = access.getBeanAutoPrimaryJspPage();

            String absPage = request.getServletPath();
            absPage = absPage.substring(0, absPage.lastIndexOf('/') + 1) + beanPageName;
            System.out.println(absPage);
            if (!new File(this.getDocBase() + absPage).exists()) {
                access.creaCRJspPage();
            }
        } else {
            beanPageName += "AjST.jsp";
        }
        return beanPageName;
    }

    /**
     * Name of the request parameter that holds the record key, taken from the bean's primary-key
     * column; empty when the bean has no key descriptor.
     */
    protected final String getPKBeanName(HttpServletRequest request) {
        ColumnDescriptor cd = this.getBean(request).getPrimaryKeyDescriptor();
        if (cd == null) {
            return "";
        }
        return cd.getColumnName();
    }

    /**
     * Session key for the last search criteria: the criteria attribute name plus the page name
     * with slashes replaced, e.g. CR and shop/orderLine give CRshop_orderLine. search, showBean,
     * fetchBeanTab and setOrderedIdOnSession share this key, so each bean page has its own saved
     * search.
     */
    protected final String getATTR_CRBEAN(HttpServletRequest request) {
        return this.getCRAttribute(request) + this.getBeanPageName(request).replace("/", "_");
    }

    /**
     * Session key for the ordered id map built by setOrderedIdOnSession. Unlike getATTR_CRBEAN it
     * keeps slashes, e.g. CRshop/orderLine_ORIDS.
     */
    protected final String getATTR_ORDERED_ROW_IDS(HttpServletRequest request) {
        return this.getCRAttribute(request) + this.getBeanPageName(request) + "_ORIDS";
    }

    /**
     * Decides how handlers read the key. Data type code 4 means getRequestLongParameter and a Long
     * id; any other code, or no key descriptor, means a String id.
     */
    protected final boolean isPkBeanLong(HttpServletRequest request) {
        ColumnDescriptor cd = this.getBean(request).getPrimaryKeyDescriptor();
        if (cd == null) {
            return false;
        }
        if (cd.getDataType() == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Simple servlets show list and detail together: callJsp uses the primary page for them, and
     * after a show or a save they run search rather than rendering only the detail.
     */
    protected boolean isSimpleServlet(HttpServletRequest request) {
        return false;
    }

    /**
     * Returning true switches the bean attribute name to bean2 through getBEANAttribute.
     */
    protected boolean isSecondaryWindowServlet(HttpServletRequest request) {
        return false;
    }

    protected void mail(HttpServletRequest request, HttpServletResponse response) {
        callJsp(request, response);
    }

    /**
     * Default multipart handling for servlets that are not image servlets; it reuses the image and
     * attachment upload path.
     */
    protected void manageMultipartRequest(HttpServletRequest request, HttpServletResponse response) {
        manageImgFileMultipartRequest(request, response);
    }

    /**
     * Prepares an empty form: runs prepareNewRecord, sets the primary page and a ReturnItem built
     * from the RI parameter, then renders. showBean and fetchBeanTab also fall back to it when no
     * key is given, and sqlActions calls it after a save with act ni.
     */
    protected void newRecord(HttpServletRequest request, HttpServletResponse response) {
        prepareNewRecord(request, response);
        this.setJspPageRelative(this.getBeanPrimaryPageName(request), request);
        request.setAttribute(ATTR_RETURN_ITEM, new ReturnItem(request.getParameter(ATTR_RETURN_ITEM)));
        callJsp(request, response);

    }

    /**
     * Fallback renderer used for an empty cmd and for commands that callCmdMethod reports as
     * failed.
     */
    protected void otherCommands(HttpServletRequest request, HttpServletResponse response) {
        callJsp(request, response);
    }

    protected void print(HttpServletRequest request, HttpServletResponse response) {
        callJsp(request, response);

    }

    /**
     * Entry point. GET and POST requests are handled, and so is any request carrying a referer
     * header. Multipart bodies go to manageImgFileMultipartRequest for image servlets and to
     * manageMultipartRequest otherwise, and the cmd dispatch then runs after the upload.
     * Exceptions are passed to handleDebug.
     */
    @Override
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) {
        try {

            boolean isMultipart = ServletFileUpload.isMultipartContent(request);
            if ((request.getMethod().toUpperCase().equals(AblServletSvlt.HEADER_GET)
                    || request.getMethod().toUpperCase().equals(AblServletSvlt.HEADER_POST))
                    || request.getHeader(AblServletSvlt.HEADER_REFERER) != null) {
                if (isMultipart) {
                    if (this.isLoadImageServlet()) {
                        manageImgFileMultipartRequest(request, response);
                    } else {
                        manageMultipartRequest(request, response);
                    }
                } else {
                    processNoEncTypeRequest(request, response);
                }
            }

        } catch (Exception e) {
            this.handleDebug(e);
        }
    }

    /**
     * Dispatches on the cmd parameter lowercased, so the order of the tests decides the handler;
     * an empty cmd goes to otherCommands. The bean's id parameter name is published first for the
     * pages.
     */
    protected void processNoEncTypeRequest(HttpServletRequest request, HttpServletResponse response) {
        try {
            if (this.getBean(request) != null) {
                request.setAttribute(AblServletSvlt._ID_NAME, this.getBean(request).get_IdName());
            }
            String cmd = this.getCmd(request).toLowerCase();
            if (cmd.isEmpty()) {
                otherCommands(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_REFRESH)) {
                refresh(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_NI)) {
                newRecord(request, response);
            } else if (cmd.startsWith(AblServletSvlt.CMD_ASQ)) {
                // Any cmd starting with asq reaches sqlActions here, including asqcr and asqws.
                sqlActions(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_ASQCR)) {
                sqlActions(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_MD)) {
                showBean(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_FETCH_BEAN_TAB)) {
                this.fetchBeanTab(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_GR)) {
                addRows(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_SEARCH)) {
                search(request, response);
            } else if (cmd.equals("ajst")) {
                searchAjSt(request, response);
            } else if (cmd.equals("_ij")) {
                includeJsp(request, response);
            } else if (cmd.startsWith("aj")) {
                // Only aj commands other than ajst get here, because ajst was matched first.
                ajaxActions(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_PRINT)) {
                print(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_MAIL)) {
                mail(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_ELAB)) {
                elab(request, response);
            } else if (cmd.equals(AblServletSvlt.CMD_VIEW)) {
                view(request, response);
            } else if (this.getCmd(request).equals(AblServletSvlt.CMD_BUILD_SITEMAP)) {
                buildSitemap(request, response);
            } else {
                // Unknown commands go to callCmdMethod. When its ResParm is false, its message is
                // sent if non-empty and otherCommands renders the page.
                ResParm rp = this.callCmdMethod(request, response);
                if (rp.getStatus() == false) {
                    if (!rp.getMsg().isEmpty()) {
                        this.sendMessage(request, rp.getMsg());
                    }
                    otherCommands(request, response);

                }
            }
        } catch (Exception e) {
            this.handleDebug(e, 0);
        }
    }

    /**
     * Handler for the refresh command; it only renders the page again.
     */
    protected void refresh(HttpServletRequest request, HttpServletResponse response) {
        callJsp(request, response);
    }

    /**
     * Hook called by showBean when act starts with refresh, after the posted fields have been
     * applied to the loaded record.
     */
    protected void refreshOnShowbean(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response) {

    }

    /**
     * Lists records; it needs a grant above 0 and a true beforeSearch. It picks the criteria,
     * stores them in the request and in session, runs the bean's findByCR by reflection and puts
     * the result in the list attribute. It then calls fillComboAfterSearch and renders.
     */
    protected void search(HttpServletRequest request, HttpServletResponse response) {
        try {
            DBAdapter bean = this.getBean(request);
            if (this.getLoginUserGrant(request, bean.getTableBeanName()) > 0) {
                //call beforeSearch
                ResParm rp = beforeSearch(request, response);
                if (rp.getStatus()) {

                    CRAdapter CR = this.getBeanCR(request);
                    //se entro da una servlet senza CR (simple altrimenti incasino CR__Servlet che mi torna la pagina corretta)
                    //oppure sono su una pagina di servlet di ajStarch
                    if (isSimpleServlet(request)
                            || !(this.getAct(request).equals(AblServletSvlt.ACT_DEL) || this.getAct(request).startsWith("save") || this.getBackRequest(request).equals(this.getACT_BACK()))) {
                        // Runs always for simple servlets. For the others it runs unless act is
                        // del, act starts with save, or the request is a back request.
                        this.fillObject(request, CR);
                    }

                    //su back o delete riprendo il CR dell'ultima ricerca salvato in sessione
                    if (this.getBackRequest(request).equals(this.getACT_BACK()) || this.getAct(request).equals(AblServletSvlt.ACT_DEL)) {
                        // Reuses the criteria saved by the previous search under getATTR_CRBEAN;
                        // when the session has none, a new criteria object is used.
                        CR = (CRAdapter) request.getSession().getAttribute(this.getATTR_CRBEAN(request));
                        if (CR == null) {
                            CR = this.getBeanCR(request);
                        }
                        // Exposes as _id the id that showBean or fetchBeanTab last stored in the
                        // saved criteria.
                        request.setAttribute("_id", CR.get_id());

                        // On a back request the saved criteria are filled again from the request;
                        // on delete they are kept as saved.
                        if (!this.getAct(request).startsWith(AblServletSvlt.ACT_DEL)) {
                            this.fillObject(request, CR);
                        }

                        // Clearing the report flag makes the paged query below run.
                        CR.setFlgReport("");

                        if (this.getAct2(request).equals(AblServletSvlt.ACT_BACK)) {
                            //è un ricerca che sull'ultima valida, vado sempre a pagina 1
                            CR.setPageNumber(1);
                        }
                    }

                    int l_pageRow = this.getPageRow(request);
                    // With act sw, the result goes to the search-window page (base name plus
                    // F.jsp), and a ReturnItem built from the RI parameter is attached.
                    if (this.getAct(request).equals(AblServletSvlt.ACT_SEARCH_WINDOW)) {
                        this.setJspPageRelative(this.getBeanPageName(request) + "F.jsp", request);
                        request.setAttribute(AblServletSvlt.ATTR_RETURN_ITEM, new ReturnItem(request.getParameter(AblServletSvlt.ATTR_RETURN_ITEM)));
                    }
                    request.setAttribute(this.getCRAttribute(request), CR);

                    // sessione servirà per la ricerca del back
                    request.getSession().setAttribute(this.getATTR_CRBEAN(request), CR);

                    Class[] param;
                    // getMethod needs a public findByCR(runtime class of getBeanCR, int, int) on
                    // the bean's class. If none exists, NoSuchMethodException is caught below and
                    // only passed to handleDebug, and nothing is rendered.
                    param = new Class[]{this.getBeanCR(request).getClass(), Integer.TYPE, Integer.TYPE};
                    java.lang.reflect.Method findByCRMth = bean.getClass().getMethod("findByCR", param);

                    // Without a report flag the query gets the saved page number and getPageRow,
                    // e.g. page 3 with 20 rows; a report passes 0 and 0.
                    if (CR.getFlgReport().equals("")) {//se report non ritorno totale righe
                        Object[] args = new Object[3];
                        args[0] = CR;
                        args[1] = CR.getPageNumber();
                        args[2] = l_pageRow;
                        request.setAttribute(AblServletSvlt.ATTR_LIST, findByCRMth.invoke(bean, args));
                    } else {//o comunque no calcoli della paginazione
                        Object[] args = new Object[3];
                        args[0] = CR;
                        args[1] = 0;
                        args[2] = 0;
                        request.setAttribute(AblServletSvlt.ATTR_LIST, findByCRMth.invoke(bean, args));
                    }
                    
                    //aggiungo bean solo x simplyservlet
                    if (this.isSimpleServlet(request) && this.getCmd(request).equals(AblServletSvlt.CMD_ASQ)) {
                        // getCmd is compared here without lowercasing, so only an exact asq adds
                        // the bean, with its current language, for simple servlets.
                        bean.setCurrentLang(getRequestParameter(request, CURRENT_LANG));
                        request.setAttribute("bean", bean);
                    }
                    this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "SEARCH_OK"));
                    this.fillComboAfterSearch(CR, request, response);
                    callJsp(request, response);
                } else {
                    this.sendMessage(request, rp.getMsg());
                    callJsp(request, response);
                }
            } else {//permessi insufficienti
                this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
                callJsp(request, response);
            }

        } catch (Exception e) {

            this.handleDebug(e, 0);
        }
    }

    /**
     * Handler for elab; by default the same as search.
     */
    protected void elab(HttpServletRequest request, HttpServletResponse response) {
        search(request, response);
    }

    /**
     * Loads and shows one record. The key comes from the request parameter named by getPKBeanName,
     * or from a bean already cached in the request attribute, in which case no database read is
     * done. After the grant and beforeShowBean checks it reads the row, flags a missing row, and
     * renders the detail page, the hook's dispatcher or, for simple servlets, the search list.
     */
    protected void showBean(HttpServletRequest request, HttpServletResponse response) {
        if (debugTs == true) {
            System.out.println("AblSvlt.showBean ms: " + timer.getDurataMilliSec());
        }
        DBAdapter bean = getBean(request);
        String pk = this.getPKBeanName(request);

        Object l_id;
        if (request.getAttribute(this.getBEANAttribute(request)) == null) {

            if (this.isPkBeanLong(request)) {
                l_id = this.getRequestLongParameter(request, pk);
            } else {
                l_id = this.getRequestParameter(request, pk);
            }

        } else {
            bean = (DBAdapter) request.getAttribute(this.getBEANAttribute(request));
            l_id = bean.get_Id();//cosi dopo index array carico anche foto
        }

        // A Long key of 0 or an empty String key counts as no key. Unless act starts with refresh
        // or the servlet is simple, that leads to READ_FAIL and an empty form.
        if (this.getAct(request).startsWith(AblServletSvlt.ACT_REFRESH) == false && this.isSimpleServlet(request) == false
                && ((l_id instanceof Long && (Long) l_id == 0) || (l_id instanceof String && ((String) l_id).isEmpty()))) {
            this.handleDebug(AbMessages.getMessage(this.getLocale(request), "READ_FAIL") + " no primary key found", 2);
            this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "READ_FAIL"));
            newRecord(request, response);
        } else {
            // Stores the shown id in the saved search criteria; search exposes it as _id on a back
            // or delete.
            CRAdapter CR = (CRAdapter) request.getSession().getAttribute(this.getATTR_CRBEAN(request));

            if (CR != null) {
                CR.set_id(l_id.toString());
                request.getSession().setAttribute(this.getATTR_CRBEAN(request), CR);
            }

            try {
                //verifica permessi utente loggato su bean a db
                if (this.getLoginUserGrant(request, bean.getTableBeanName()) > 0) {

                    //call beforeShowBean
                    ResParm rp = beforeShowBean(request, response);
                    if (rp.getStatus()) {
                        if (request.getAttribute(this.getBEANAttribute(request)) == null) {  //faccio la findByPrimaryKey solo se non già impostato nel request il bean (x array)

                            if (debugTs == true) {
                                System.out.println("AblSvlt.showBean beforeshowbean: ms: " + timer.getDurataMilliSec());
                            }
                            bean.findByPrimaryKey(l_id);
                            //set stato e foglio corrente x abbinarlo al bean a db così se scade sessione e salvo questi settati
                            if (bean.getDBState() == 1) {
                                request.setAttribute(AblServletSvlt.ATTR_READONLY, AblServletSvlt.ATTR_READONLY);
                            }
                            bean.setCurrentTab(this.getRequestParameter(request, ATTR_CURRENT_TAB));
                            bean.setCurrentFocus(this.getRequestParameter(request, ATTR_CURRENT_FOCUS));

                            request.setAttribute(this.getBEANAttribute(request), bean);
                        }
                        // Detects a requested key that no longer matches a row. For numeric keys,
                        // the loaded id parses to 0 while the requested one is positive, e.g.
                        // requested 42 and loaded 0. For String keys, the loaded id is empty while
                        // the requested one is not. l_id is a String when it came from a cached
                        // bean's get_Id, hence both parses. The page is still shown, with
                        // RECORD_DELETED_ON_READ.
                        boolean hasBeenDeleted = false;
                        if (this.isPkBeanLong(request)) {
                            long l_id_db = Long.parseLong(bean.get_Id());
                            long l_id_L = 0l;
                            if (l_id instanceof String) {
                                l_id_L = Long.parseLong((String) l_id);

                            } else if (l_id instanceof Long) {
                                l_id_L = (long) l_id;
                            }
                            if (l_id_db == 0 && l_id_L > 0)
                            {
                                hasBeenDeleted = true;
                            }

                        } else {
                            String l_idS = String.valueOf(l_id);
                            if (bean.get_Id().isEmpty() && (l_idS.isEmpty() == false))
                            {
                                hasBeenDeleted = true;
                            }
                        }

                        request.setAttribute(AblServletSvlt._ID, bean.get_Id());
                        // The currentLang parameter overrides the bean's language only when it is
                        // non-empty.
                        if (this.getRequestParameter(request, AblServletSvlt.CURRENT_LANG).equals("") == false) {
                            bean.setCurrentLang(this.getRequestParameter(request, AblServletSvlt.CURRENT_LANG));
                        }
                        // On refresh the posted fields are applied over the loaded record and
                        // refreshOnShowbean runs, so the form keeps the values just submitted.
                        if (this.getAct(request).startsWith(AblServletSvlt.ACT_REFRESH)) {
                            fillObject(request, bean);
                            refreshOnShowbean(bean, request, response);
                            request.setAttribute(this.getBEANAttribute(request), bean);
                        } else {
                            request.setAttribute(this.getBEANAttribute(request), bean);
                        }

                        String newDispatcher = "";
                        newDispatcher = newDispathcerAfterShowBean(bean, request, response);
                        if (hasBeenDeleted) {
                            this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "RECORD_DELETED_ON_READ"));
                        }

                        if (newDispatcher.isEmpty() == false) {
                            RequestDispatcher rd = this.getServletContext().getRequestDispatcher(newDispatcher);
                            rd.forward(request, response);
                        } else {
                            this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "READ_OK"));
                            this.setJspPageRelative(this.getBeanPrimaryPageName(request), request);
                            request.setAttribute(AblServletSvlt.ATTR_RETURN_ITEM, new ReturnItem(request.getParameter(AblServletSvlt.ATTR_RETURN_ITEM)));

                            
                            this.fillComboAfterDetail(bean, request, response);

                            // Simple servlets end in search unless sw is 1, so the list is
                            // rendered with the bean set above; with sw=1 they render only the
                            // detail, like other servlets.
                            if (isSimpleServlet(request) && this.getRequestLongParameter(request, AblServletSvlt.ATTR_SW) != 1) {
                                if (debugTs == true) {
                                    System.out.println("AblSvlt.showBean search: ms: " + timer.getDurataMilliSec());
                                }
                                search(request, response);
                            } else {
                                if (debugTs == true) {
                                    System.out.println("AblSvlt.calljsp callJsp: ms: " + timer.getDurataMilliSec());
                                }
                                callJsp(request, response);
                            }
                        }

                        if (debugTs == true) {
                            System.out.println("AblSvlt.calljsp fine-----: ms: " + timer.getDurataMilliSec());
                        }

                    } else {
                        this.sendMessage(request, rp.getMsg());
                        callJsp(request, response);
                    }
                } else {
                    this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
                    // Without read grant, the base page name plus .jsp is set before rendering.
                    this.setJspPageRelative(this.getBeanPageName(request) + ".jsp", request);
                    callJsp(request, response);
                }
            } catch (Exception e) {
                this.handleDebug(AbMessages.getMessage(this.getLocale(request), "READ_FAIL"), 2);
                this.handleDebug(e, 2);

            }
        }
    }

    /**
     * Returns the bean for the request key without rendering. A bean already cached in the request
     * attribute wins over a database read. Null means no read grant, with GRANT_NO_R sent. On an
     * exception, the bean obtained so far is returned.
     */
    protected DBAdapter getBeanByRequest(HttpServletRequest request, HttpServletResponse response) {
        DBAdapter bean = this.getBean(request);
        String pk = this.getPKBeanName(request);

        Object l_id;
        if (this.isPkBeanLong(request)) {
            l_id = (Long) this.getRequestLongParameter(request, pk);
        } else {
            l_id = this.getRequestParameter(request, pk);
        }

        try {
            //verifica permessi utente loggato su bean a db
            if (this.getLoginUserGrant(request, bean.getTableBeanName()) > 0) {
                if (request.getAttribute(this.getBEANAttribute(request)) == null) {
                    bean.findByPrimaryKey(l_id);
                    request.setAttribute(this.getBEANAttribute(request), bean);
                    return bean;
                } else if (request.getAttribute(this.getBEANAttribute(request)) != null) {
                    bean = (DBAdapter) request.getAttribute(this.getBEANAttribute(request));

                } else {
                    this.handleDebug(AbMessages.getMessage(this.getLocale(request), "READ_FAIL") + " no primary key founded", 2);
                    this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "READ_FAIL"));

                }
                return bean;
            } else {
                this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
                return null;
            }
        } catch (Exception e) {
            this.handleDebug(AbMessages.getMessage(this.getLocale(request), "READ_FAIL"), 2);
            this.handleDebug(e, 2);
            return bean;
        }

    }

    /**
     * Saves or deletes the record named by the request key. Grant levels gate the steps: at least
     * 2 to enter, at least 3 to save unless the loaded bean's DBState is 1, and at least 4 to
     * delete. The row is read first, so a key that no longer exists is reported as deleted rather
     * than saved or removed. Acts starting with save, including saveJson, and act ni save; acts
     * starting with del delete; other acts are not handled here.
     */
    protected void sqlActions(HttpServletRequest request, HttpServletResponse response) {

        DBAdapter bean = this.getBean(request);
        String pk = this.getPKBeanName(request);

        Object l_id;
        if (this.isPkBeanLong(request)) {
            l_id = (Long) this.getRequestLongParameter(request, pk);
        } else {
            l_id = this.getRequestParameter(request, pk);
        }

//verifica permessi utente loggato su bean a db
        try {
            if (this.getLoginUserGrant(request, bean.getTableBeanName()) >= 2) {
                bean.findByPrimaryKey(l_id);

                boolean hasBeenDeleted = false;
                // For String keys, the deleted-row check only runs when the lastUpdTmst parameter
                // is longer than 5 characters; a form that posts an empty lastUpdTmst skips it.
                if (isPkBeanLong(request)) {
                    long l_id_db = Long.parseLong(bean.get_Id());
                    if (l_id_db == 0 && (long) l_id > 0)
                    {
                        hasBeenDeleted = true;
                    }

                } else if (this.getRequestParameter(request, "lastUpdTmst").length() > 5) {
                    String l_idS = String.valueOf(l_id);
                    if (bean.get_Id().isEmpty() && (l_idS.isEmpty() == false))
                    {
                        hasBeenDeleted = true;
                    }
                }
                if (hasBeenDeleted == false) {
                    if (this.getAct(request).startsWith(AblServletSvlt.ACT_SAVE)
                            || this.getAct(request).equals(AblServletSvlt.CMD_NI)) {

                        // The posted fields are applied to the row read above before any save
                        // grant or hook check.
                        this.fillObject(request, bean);

                        // Example: grant 2 may save only when DBState is 1, and grant 3 or more
                        // may always save. A refusal sends GRANT_NO_RW and shows the bean again.
                        if (bean.getDBState() != 1 && this.getLoginUserGrant(request, bean.getTableBeanName()) < 3) {
                            this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_RW"));
                            this.showBean(request, response);
                        } else {

                            //call beforeSave
                            ResParm rp = beforeSave(bean, request, response);
                            // beforeSave gates the save. afterImgFileSave (for image servlets) and
                            // afterSave run only when the save left rp successful, and SAVE_OK
                            // needs rp still true after both.
                            if (rp.getStatus()) {
                                //save all DB tables
                                rp.append(bean.save());
                            }
                            // Set from the bean whether or not the save succeeded.
                            request.setAttribute(AblServletSvlt._ID, bean.get_Id());
                            if (rp.getStatus()) {
                                if (this.isLoadImageServlet()) {
                                    rp.append(this.afterImgFileSave(bean, request, response));
                                }

                                rp.append(afterSave(bean, request, response));

                                if (rp.getStatus()) {

                                    this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "SAVE_OK") + rp.getInfoMsg());
                                    // Act ni saves and then opens a new empty form. Non-simple
                                    // servlets, or sw=1, get the saved bean put in the request,
                                    // which makes the following showBean skip its database read.
                                    if (this.getAct(request).equals(AblServletSvlt.CMD_NI)) {
                                        this.newRecord(request, response);
                                        return;
                                    } else if (!this.isSimpleServlet(request) || this.getRequestLongParameter(request, AblServletSvlt.ATTR_SW) == 1) {//con flag sw==1 mi comporto come se servlet non fosse simple
                                        request.setAttribute(this.getBEANAttribute(request), bean);
                                    }

                                }
                            } else {
                                forceMessage(request, rp.getMsg() + rp.getInfoMsg());
                                request.setAttribute(this.getBEANAttribute(request), bean);

                            }
                            // Rendering after a save: simple servlets without sw=1 show the list.
                            // saveJson answers with a JSON DBAdapterSaveResponse holding id,
                            // last-update stamp and info, the msg and grantMsg attributes passed
                            // through Ab.formatBeanMsg, and the status. Everything else shows the
                            // bean again.
                            if (isSimpleServlet(request) && this.getRequestLongParameter(request, AblServletSvlt.ATTR_SW) != 1) {
                                search(request, response);
                            } else if (this.getAct(request).equals(AblServletSvlt.ACT_SAVE_JSON)) {
                                DBAdapterSaveResponse dbRes;
                                dbRes = new DBAdapterSaveResponse(bean.get_Id(), bean.getLastUpdTmstString(),
                                        bean.getLastUpdInfo(), Ab.formatBeanMsg((String) request.getAttribute("msg"),
                                        (String) request.getAttribute("grantMsg")), rp.getStatus());
                                Gson gson = new Gson();
                                this.sendHtmlMsgResponse(request, response, gson.toJson(dbRes));
                            } else {
                                showBean(request, response);
                            }
                        }
                    } else if (this.getAct(request).startsWith(AblServletSvlt.ACT_DEL)) {
                        // Delete needs grant 4 or more. After a successful delete, _id becomes 0
                        // and an attribute named after the bean's id parameter is set to 0 before
                        // afterDelete runs.
                        if (this.getLoginUserGrant(request, bean.getTableBeanName()) >= 4) {
                            //call beforedelete
                            ResParm rp = beforeDelete(request, response);
                            if (rp.getStatus()) {
                                //delete
                                rp.append(bean.delete());
                            }
                            request.setAttribute(AblServletSvlt._ID, "0");
                            if (rp.getStatus()) {
                                request.setAttribute(bean.get_IdName(), 0);
                                rp.append(afterDelete(bean, request, response));
                                if (rp.getStatus()) {
                                    this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "DELETE_OK") + rp.getInfoMsg());
                                    if (isSimpleServlet(request)) {
                                        this.actionsAfterDelete(request, response);
                                    } else {
                                        actionsAfterDelete(request, response);
                                    }
                                }
                            } else {
                                forceMessage(request, rp.getMsg());
                                this.showBean(request, response);
                            }
                        } else {
                            this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_RWD"));
                            this.showBean(request, response);
                        }
                    }
                } else {
                    // A row missing at read time is neither saved nor deleted. The forced message
                    // depends on whether a delete or a save was tried, and then the bean page is
                    // shown.
                    if (this.getAct(request).startsWith(AblServletSvlt.ACT_DEL)) {
                        this.forceMessage(request, AbMessages.getMessage(this.getLocale(request), "RECORD_DELETED_ON_DELETE"));
                    } else {
                        this.forceMessage(request, AbMessages.getMessage(this.getLocale(request), "RECORD_DELETED_ON_SAVE"));
                    }
                    this.showBean(request, response);
                }
            } else {
                // Below grant 2, _json calls get a failed DBAdapterSaveResponse carrying the
                // requested key, with a session-expired note when no user is logged in; other
                // calls show the bean again.
                this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_RM"));

                if (this.getCallType(request).equals("_json")) {
                    if (!isUserLogged(request, response)) {
                        this.appendMessage(request, " Sessione Scaduta!!");
                    }

                    DBAdapterSaveResponse dbRes;
                    dbRes = new DBAdapterSaveResponse(String.valueOf(l_id), "", bean.getLastUpdInfo(),
                            Ab.formatBeanMsg((String) request.getAttribute("msg"),
                                    (String) request.getAttribute("grantMsg")), false);
                    Gson gson = new Gson();
                    this.sendHtmlMsgResponse(request, response, gson.toJson(dbRes));
                } else {
                    this.showBean(request, response);
                }
            }
        } catch (Exception e) {
            // On an exception, the posted fields are applied to the bean again and the result is
            // rendered as after a finished save: the list for simple servlets, JSON for saveJson,
            // otherwise the bean page.
            if (this.getAct(request).startsWith(AblServletSvlt.ACT_SAVE)) {
                this.handleDebug(AbMessages.getMessage(this.getLocale(request), "SAVE_FAIL"), 2);
            }
            this.handleDebug(AbMessages.getMessage(this.getLocale(request), "DELETE_FAIL"), 2);
            this.handleDebug(e, 2);
            this.sendMessage(request, "Errore! " + e.getMessage());

            this.fillObject(request, bean);
            request.setAttribute("bean", bean);
            this.sendMessage(request, "Errore! " + e.getMessage());

            if (this.isSimpleServlet(request)) {
                this.search(request, response);
            } else if (this.getAct(request).equals(AblServletSvlt.ACT_SAVE_JSON)) {
                DBAdapterSaveResponse dbRes;
                dbRes = new DBAdapterSaveResponse(bean.get_Id(), bean.getLastUpdTmstString(),
                        bean.getLastUpdInfo(), Ab.formatBeanMsg((String) request.getAttribute("msg"),
                                (String) request.getAttribute("grantMsg")), false);
                Gson gson = new Gson();
                this.sendHtmlMsgResponse(request, response, gson.toJson(dbRes));
            } else {
                this.showBean(request, response);
            }
        }

    }

    /**
     * Accepts image and attachment uploads into the temp folder. Target names are img_ or atch_
     * plus getTimeNameForFileUpload and the user id, passed with the imgFile and nomeFile field
     * names. It needs grant 3 or more. On success the normal cmd dispatch runs with the uploaded
     * paths in _UFN; otherwise a one-element JSON array holding a failed JsonUploadFileResponse is
     * returned.
     */
    protected void manageImgFileMultipartRequest(HttpServletRequest request, HttpServletResponse response) {

        String[] fnI = this.getFileNameTypesForLoadImgServlet(request);
        String[] fnF = this.getFileNameTypesForLoadAttachServlet(request);
        // Example: the 4 image types and the 18 attachment types give a 22-slot array, filled in
        // that order through j.
        String[] fileNameTypes = new String[fnI.length + fnF.length];

        int j = 0;
        for (String s : fnI) {
            fileNameTypes[j++] = s;
        }
        for (String s : fnF) {
            fileNameTypes[j++] = s;
        }

        String targetDir = this.getPathTmpFull();
        // Example: user 15 gives img_<time>_15. The img_ prefix lets afterImgFileSave tell image
        // uploads from attachments by finding /img_ in the stored path.
        String fntImg = "img_" + getTimeNameForFileUpload() + "_" + this.getLoginUserId(request);
        String fntAttach = "atch_" + getTimeNameForFileUpload() + "_" + this.getLoginUserId(request);
        String[] fileNameTarget = {fntImg, fntAttach};
        String[] fileNameParameters = {"imgFile", "nomeFile"};
        
        try {
            //verifica permessi di scrittura utente loggato su bean a db
            if (this.getLoginUserGrant(request, this.getBean(request).getTableBeanName()) >= 3) {
            if (this.manageMultipartRequestParameters(request, 20000, fileNameParameters, fileNameTarget,
                    fileNameTypes, targetDir )) {
                //i file caricati sono disponibili in request nell'attributo _UFN
                this.processNoEncTypeRequest(request, response);

            } else {
                Gson gson = new Gson();
                this.sendHtmlMsgResponse(request, response, "["
                        + gson.toJson(new JsonUploadFileResponse(false,
                                Ab.formatBeanMsg((String) request.getAttribute("msg"), ""),
                                "", "")) + "]");
            }
        
        } else {
            this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_RW"));
            Gson gson = new Gson();
            this.sendHtmlMsgResponse(request, response, "["
                    + gson.toJson(new JsonUploadFileResponse(false,
                            Ab.formatBeanMsg(AbMessages.getMessage(this.getLocale(request), "GRANT_NO_RW"),
                                    ""),
                            "", "")) + "]");
        }
        } catch (Exception e) {
            this.handleDebug(e);

        }
    }

    /**
     * true per abilitare la gestione degli upload dei file (sia immagine sia
     * attach)
     *
     * false è il valore di default
     */
    protected boolean isLoadImageServlet() {
        // true makes processRequest send every multipart request to manageImgFileMultipartRequest,
        // makes callJsp add the enctype attribute, and makes sqlActions run afterImgFileSave after
        // a successful save.
        return false;
    }

    /**
     * determina il path relativo alla docBase dove allocare le immagini
     *
     * @param request
     * @return
     */
    protected String getAttachPath(HttpServletRequest request) {
        // Falls back to STD_IMG_PATH, _img/, when the PATH_IMG_ART parameter text is empty.
        String temp = this.getParm("PATH_IMG_ART").getTesto();
        if (temp.isEmpty()) {
            temp = AblServletSvlt.STD_IMG_PATH;
        }
        return temp;
    }

    /**
     * numero massimo di thread contemporanei (default 2).
     *
     * @param request
     * @return
     */
    protected int getMaxNumberOfThread(HttpServletRequest request) {
        // Example: a configured 5 gives 5; 0 or a negative value gives 2.
        int mnot = this.getParm("MAX_NUMBER_OF_THREAD").getNumeroInt();
        return mnot <= 0 ? 2 : mnot;
        
    }

    /**
     * Deprecated counterpart of afterImgFileSave. It reads the uploaded paths from a Vectumerator
     * in the completeAttachName attribute rather than from the _UFN map, and applies the same slot
     * and timestamp renaming.
     */
    @Deprecated
    protected ResParm afterImgFileSaveOLD(DBAdapter bean, HttpServletRequest request, HttpServletResponse response) {
 synchronized(this){
        long nFoto = this.getTotImgNumber(request);
        ResParm rp = new ResParm(true, "");
        String targetDir = this.getDocBase() + this.getPathImg(request);

        Object localObj = request.getAttribute("completeAttachName");
        @SuppressWarnings("unchecked")
                Vectumerator<String> fileNames = (Vectumerator<String>) localObj;
        if (fileNames != null) {
            String currentFileName = "";
            String newImgTmst = this.getTimeNameForFileUpload();
            int idx = (int) this.getRequestLongParameter(request, "imgSel");
            boolean l_newImg = false;
            boolean l_newImgExist = false;
            String newFileName = "";
            while (fileNames.hasMoreElements()) {
                currentFileName = fileNames.nextElement();
                if (currentFileName.indexOf("/img_") >= 0) { //sono su un loadimg
                    l_newImg = true;
                } else {
                    continue;
                }
                if (isFileExist(currentFileName)) {
                    File oldFile = new File(targetDir + bean.getImgFileName(idx));
                    if (oldFile.exists()) {
                        boolean resDel = oldFile.delete();
                        if (resDel == false) {
                            System.out.println("WARNING! Cancellazione " + oldFile.getName() + ": " + resDel);
                        } else {
                            //solo se ho cancellato la vecchia cancello pure tutte le altre
                            l_newImgExist = true;

                        }
                        newFileName = targetDir + bean.getImgFileName(idx, newImgTmst);
                    } // se vecchia non esiste ricarico a posto del old == nuovo old - old con idx - ftmst e idlogin
                    else {
                        newFileName = targetDir + bean.getImgFileName(idx, bean.getImgTmst());
                    }

                    File cfn = new File(currentFileName);
                    File newFile = new File(newFileName);
                    if (!cfn.renameTo(newFile) && !copyFile(currentFileName, newFileName)) {
                        rp = new ResParm(false, "ERRORE! Immagine " + idx + " non salvata");
                        l_newImgExist = false;
                    }
                    
                    cfn = null;
                    newFile = null;
                }
                break;

            }

            if (l_newImg && l_newImgExist) {
                for (int i = 1; i <= nFoto; i++) {
                    String currentOldFileName = targetDir + bean.getImgFileName(i);
                    if (!newFileName.equals(currentOldFileName) && isFileExist(currentOldFileName)) {
                        File oldFoto = new File(currentOldFileName);
                        if (copyFile(currentOldFileName, targetDir + bean.getImgFileName(i, newImgTmst))) {
                            //Se ok cancello la vecchia
                            oldFoto.delete();
                        }
                        oldFoto = null;
                    }

                }
                bean.setImgTmst(newImgTmst);

                rp = bean.save();
                request.setAttribute("bean", bean);
            }
            if (getCmd2(request).equals("delImg")) {
                String fileName = targetDir + bean.getImgFileName(idx);
                new File(fileName).delete();
            }
        }
        return rp;
 }
    }

    /**
     * Quick search for ajst requests. Unlike search, the grant test applies only when
     * isSecureServlet is true, the criteria always come from the request and are not saved in
     * session, and the query is fixed to page 1 with half the normal page size.
     */
    protected void searchAjSt(HttpServletRequest request, HttpServletResponse response) {
        try {

            DBAdapter bean = this.getBean(request);

            if (isSecureServlet(request) && this.getLoginUserGrant(request, bean.getTableBeanName()) <= 0) {
                this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
                this.setJspPageRelative(this.getBeanAjstPageName(request), request);
                callJsp(request, response);

            } else {
                //call beforeSearch
                ResParm rp = beforeSearch(request, response);
                if (!rp.getStatus()) {
                    this.sendMessage(request, rp.getMsg());
                    this.setJspPageRelative(this.getBeanAjstPageName(request), request);
                    callJsp(request, response);
                    return;
                }

                //ogni jstServlet avrà il suo CR
                CRAdapter CR = this.getBeanCR(request);
                this.fillObject(request, CR);

                // Integer division: 20 rows per page give 10, 7 give 3, and 1 gives 0.
                int l_pageRow = this.getPageRow(request) / 2;// questo è un ajSearch -->  gestisco la metà dei record
                int l_pageNumber = 1;// questo è un ajSearch -->  gestisco sempre solo prima pagina
                this.setJspPageRelative(this.getBeanAjstPageName(request), request);
                // For the quick-search page, the ReturnItem also carries the nextField and divList
                // parameters.
                request.setAttribute(AblServletSvlt.ATTR_RETURN_ITEM, new ReturnItem(request.getParameter(AblServletSvlt.ATTR_RETURN_ITEM),
                       request.getParameter(AblServletSvlt.ATTR_NEXT_FIELD),
                       request.getParameter(AblServletSvlt.ATTR_DIV_LIST)));

                request.setAttribute(this.getCRAttribute(request), CR);
                Class<?>[] param;
                param = new Class[]{this.getBeanCR(request).getClass(), Integer.TYPE, Integer.TYPE};
                java.lang.reflect.Method findByCRMth = bean.getClass().getMethod("findByCR", param);

                //se report non ritorno totale righe
                if (CR.getFlgReport().equals("")) {
                    Object[] args = new Object[3];
                    args[0] = CR;
                    args[1] = l_pageNumber;
                    args[2] = l_pageRow;
                    request.setAttribute(AblServletSvlt.ATTR_LIST, findByCRMth.invoke(bean, args));
                } else {
                    Object[] args = new Object[3];
                    args[0] = CR;
                    args[1] = 0;
                    args[2] = 0;
                    request.setAttribute(AblServletSvlt.ATTR_LIST, findByCRMth.invoke(bean, args));
                }

                callJsp(request, response);

            }

        } catch (Exception e) {
            this.handleDebug(e, 2);
        }
    }

    /**
     * ajaxActions: da ridefinire nelle servlet che gestiscono azioni Ajax
     * (cmd che iniziano con "aj"). Di default esegue la search.
     *
     * @param request
     * @param response
     */
    protected void ajaxActions(HttpServletRequest request,
            HttpServletResponse response) {
        search(request, response);
    }

    /**
     * Handler for view: the same loading and checks as showBean, with the base page name plus
     * View.jsp set first.
     */
    protected void view(HttpServletRequest request,
            HttpServletResponse response) {
        this.setJspPageRelative(this.getBeanPageName(request) + "View.jsp", request);
        this.showBean(request, response);
    }
    /**
     * Called by sqlActions after a successful save and image move; a false status turns the
     * outcome into the forced error message instead of SAVE_OK.
     */
    protected ResParm afterSave(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response){
        return new ResParm(true, "");
    }

    /**
     * Writes a sitemap file under the document base through the bean, which must implement
     * SitemapI or the cast throws. Both outcomes end in search.
     */
    protected void buildSitemap(HttpServletRequest request,
            HttpServletResponse response) {
        String fileName = this.getRequestParameter(request, "fileName");
        // Example: an empty name gives sm/sitemap_<time>.xml and news gives sm/news.xml. A name
        // already ending in .xml in any case, such as news.XML, is used as given without sm/.
        if (fileName.isEmpty()) {
            fileName = "sm/sitemap_" + getTimeNameForFileUpload() + ".xml";
        } else if (!fileName.toLowerCase().endsWith(".xml")) {
            fileName = "sm/" + fileName + ".xml";
        }

        if (hasParentSegment(fileName)) {
            this.sendMessage(request, "Sitemap: nome file " + fileName + " non valido");
            search(request, response);
            return;
        }

        String theFileName = this.getDocBase() + fileName;
        ((SitemapI) this.getBean(request)).buildSitemap(theFileName, this.getApFull(request));
        this.sendMessage(request, "Sitemap: " + fileName + " creata con successo,");
        search(request, response);
    }

    /**
     * True for grant 3 or more on the bean's table; an exception while checking counts as no
     * grant. Used by _removeImg.
     */
    private boolean hasWriteGrant(HttpServletRequest request) {
        try {
            return this.getLoginUserGrant(request, this.getBean(request).getTableBeanName()) >= 3;
        } catch (Exception e) {
            this.handleDebug(e, 0);
            return false;
        }
    }

    /**
     * Splits on forward and back slashes and looks for an exact .. segment. a/../b and ..\x match,
     * while a..b and ..x do not. Used for sitemap names and tab page names.
     */
    private static boolean hasParentSegment(String relativePath) {
        for (String segment : relativePath.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Image extensions accepted by uploads; manageImgFileMultipartRequest puts them before the
     * attachment list.
     */
    protected String[] getFileNameTypesForLoadImgServlet(HttpServletRequest request) {

        String[] temp = {"jpg", "gif", "png", "jpeg"};
        return temp;

    }

    /**
     * Attachment extensions, including an empty entry; jpg appears here too, so it is in both
     * lists.
     */
    protected String[] getFileNameTypesForLoadAttachServlet(HttpServletRequest request) {

        String[] temp = {"pdf", "doc", "docx", "odt",
            "zip", "rar", "ppt", "xls", "xlsx", "exe",
            "txt", 
            "tif", "tiff",
            "arj", "tgz", "bz2","jpg", ""}; //lascia anche vuoto
        return temp;

    }

    /**
     * Returns back_ plus the runtime class name only when act is back, e.g. back_pkg.OrderServlet,
     * and otherwise an empty string. Comparing it with getACT_BACK is therefore true exactly for
     * act back.
     */
    protected String getBackRequest(HttpServletRequest request) {
        if (this.getAct(request).equals(AblServletSvlt.ACT_BACK)) {
            return AblServletSvlt.ACT_BACK + "_" + this.getClass().getName();
        }
        return "";
    }

    protected String getACT_BACK() {
        return AblServletSvlt.ACT_BACK + "_" + this.getClass().getName();
    }

    /**
     * Number of image slots, from the totImgNumber parameter; the image handlers loop over slots 1
     * to this value when renaming.
     */
    protected long getTotImgNumber(HttpServletRequest request) {
        return this.getRequestLongParameter(request, AblServletSvlt.ATTR_TOT_IMG_NUMBER);
    }

    /**
     * Requires the bean to implement AddImgInterface, or the cast throws.
     */
    public String getPathImg(HttpServletRequest request) {
        return ((AddImgInterface) this.getBean(request)).getPathImg();
    }

    /**
     * Checked by showBean and fetchBeanTab before the read; false sends its message and renders
     * without loading.
     */
    protected ResParm beforeShowBean(HttpServletRequest request, HttpServletResponse response) {
        return new ResParm(true, "");
    }

    /**
     * Moves one uploaded image into the bean's image folder. File names come from getImgFileName
     * with a slot index and a timestamp shared by all the bean's images. Replacing an existing
     * image therefore starts a new timestamp, copies every other slot from 1 to totImgNumber to
     * its new name, and saves the bean with that timestamp. The servlet lock keeps concurrent
     * uploads from interleaving these renames.
     */
    protected ResParm afterImgFileSave(DBAdapter bean, HttpServletRequest request, HttpServletResponse response) {
        synchronized(this){
        long nFoto = this.getTotImgNumber(request);
        ResParm rp = new ResParm(true, "");

        String targetDir;
        if (bean instanceof AddImgInterface) {
            targetDir = this.getDocBase() + ((AddImgInterface) bean).getPathImg();
        } else {
            targetDir = this.getDocBase() + this.getPathImg(request);
        }
        bean.checkAndMakeDir(targetDir);

        // imgSel picks the slot the upload replaces; it also picks the file deleted by cmd2 delImg
        // below.
        int idx = (int) this.getRequestLongParameter(request, "imgSel");
 
        
        @SuppressWarnings("unchecked")
        //sono sicuro (senza controlli ulteriori) che parametro sia della classe hhashmap
        HashMap<String, String> uploadedFiles = (HashMap<String, String>) request.getAttribute("_UFN");
 
        //attenzione: UNA SOLA IMMAGINE PER CIASCUN LOAD IMAGE!!!!!
        if (uploadedFiles != null) {
             if (!uploadedFiles.isEmpty()) {
                String currentFileName = "";
                String newImgTmst = this.getTimeNameForFileUpload();
                boolean l_newImg = false;
                boolean l_newImgExist = false;
                String newFileName = "";
                // Only the first entry whose path contains /img_ is handled: attachment entries
                // are skipped with continue, and the break after the first image ends the loop.
                for (Map.Entry<String, String> entry : uploadedFiles.entrySet()) {
                    currentFileName = entry.getValue();
                    if (currentFileName.indexOf("/img_") >= 0) { //sono su un loadimg
                        l_newImg = true;
                    } else {
                        continue;
                    }
                    // Example: if slot 2 already has a file under the current timestamp and it is
                    // deleted, the upload takes slot 2 with the new timestamp and the other slots
                    // follow. If slot 2 was empty, it is filled under the bean's existing
                    // timestamp and nothing else moves.
                    if (isFileExist(currentFileName)) {
                        File oldFile = new File(targetDir + bean.getImgFileName(idx));
                        if (oldFile.exists()) {
                            boolean resDel = oldFile.delete();
                            if (resDel == false) {
                                System.out.println("WARNING! Cancellazione " + oldFile.getName() + ": " + resDel);
                            } else {
                                //solo se ho cancellato la vecchia cancello pure tutte le altre
                                l_newImgExist = true;

                            }
                            newFileName = targetDir + bean.getImgFileName(idx, newImgTmst);
                        } // se vecchia non esiste ricarico a posto del old == nuovo old - old con idx - ftmst e idlogin
                        else {
                            newFileName = targetDir + bean.getImgFileName(idx, bean.getImgTmst());
                        }

                        File cfn = new File(currentFileName);
                        File newFile = new File(newFileName);

                        // renameTo is tried first, with copyFile as the fallback. If both fail,
                        // the result is an error naming the slot and the other images are left
                        // alone.
                        if (!cfn.renameTo(newFile) && !copyFile(currentFileName, newFileName)) {
                            rp = new ResParm(false, "ERRORE! Immagine " + idx + " non salvata");
                            l_newImgExist = false;
                        }

                        cfn = null;
                        newFile = null;
                    }
                    break;
                }

                //se è cambiato il tmst rinomino anche tutte le altre immagini del bean
                if (l_newImg && l_newImgExist) {
                    // Each other existing image is copied to its name under the new timestamp, and
                    // the old file is deleted only when the copy succeeded; the comparison with
                    // newFileName skips the upload itself.
                    for (int i = 1; i <= nFoto; i++) {
                        String currentOldFileName = targetDir + bean.getImgFileName(i);
                        if (!newFileName.equals(currentOldFileName) && isFileExist(currentOldFileName)) {
                            File oldFoto = new File(currentOldFileName);
                            if (copyFile(currentOldFileName, targetDir + bean.getImgFileName(i, newImgTmst))) {
                                //Se ok cancello la vecchia
                                oldFoto.delete();
                            }
                            oldFoto = null;
                        }

                    }
                    // Saving the new timestamp with the bean makes later getImgFileName calls
                    // match the renamed files.
                    bean.setImgTmst(newImgTmst);
                    rp = bean.save();
                   
                    request.setAttribute("bean", bean);
                }
            }
        }

        // With cmd2 delImg, the file of slot imgSel under the current timestamp is deleted,
        // whether or not an upload was processed.
        if (getCmd2(request).equals("delImg")) {
            String fileName = targetDir + bean.getImgFileName(idx);
            new File(fileName).delete();
           }
       return rp;
        
    }
    }
    
    
    /**
     * loadImg
     *
     * @param request
     * @param response
     */
    public void _loadImg(HttpServletRequest request, HttpServletResponse response) {
      // Stores one uploaded image in slot codImage of the record with key id and answers with a
      // one-element JSON array of JsonUploadImageResponse. Under the servlet lock, the old slot
      // file is deleted and the upload moved in. When needed, the other slots are renamed to a new
      // timestamp. The thumbnails under 100/ are dropped and a new one is made for the slot. debug
      // is passed as true to every printDebug call.
      boolean debug = true;  
      DBAdapter.printDebug(debug, "_loadImg: inizio........");
      try{
        
      String scaledPrefix = "100/";
      Users utente = new Users(this.getApFull(request));
      long l_id_users;
        l_id_users = getLoginUserId(request);
        utente.findByPrimaryKey(l_id_users);
        
            // A login id that finds no Users row, so getId_users is 0, gets a failed JSON reply
            // saying the user is not valid.
            if (utente.getId_users() > 0) {
            @SuppressWarnings("unchecked")
        //sono sicuro (senza controlli ulteriori) che parametro sia della classe hhashmap
            HashMap<String, String> uploadedImages = (HashMap<String, String>) request.getAttribute("_UFN");
            String currentFileName = "";
            // Only the first map entry is used, and an empty map leaves currentFileName empty,
            // which skips all the storing below. A missing _UFN attribute throws and ends in the
            // catch.
            if (!uploadedImages.isEmpty()) {
                Iterator it = uploadedImages.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                    currentFileName = entry.getValue();
                }
               // UNA SOLA IMMAGINE PER CIASCUN LOAD IMAGE!!!!!
            }
            DBAdapter.printDebug(debug, "_loadImg: currentFileName: " + currentFileName);
            if (!currentFileName.isEmpty()) {
                synchronized (this) {
                    long nFoto = this.getTotImgNumber(request);
                    //perchè devo avere sempre almeno 1 immagine
                    if (nFoto == 0) {
                        nFoto = 1;
                    }

                    int idx = (int) this.getRequestLongParameter(request, "codImage");
                    long id = this.getRequestLongParameter(request, "id");
                    
                    
                    ResParm rp = new ResParm(true, "");
                    AddImgInterface bean = (AddImgInterface) this.getBean(request);
                    bean.findByPrimaryKey(id);

                    String targetDir = this.getDocBase() + bean.getPathImg();
                    DBAdapter.printDebug(debug, "_loadImg: targetDir: " + targetDir);
                    DBAdapter.checkAndMakeDir(targetDir);
                    String scaledDirName = targetDir + scaledPrefix;
                    DBAdapter.printDebug(debug, "_loadImg: scaledDirName: " + scaledDirName);
                    DBAdapter.checkAndMakeDir(scaledDirName);
                    
                    //cancello old image se esiste e non ho cambiato il tmst del bean (cioè l'idname di tutte le altre)
                    //se invece ho cambiato il tmst, rinominio tutte le vecchie immagini esistenti cambiando il tmst!!!!!!
                    String newImgTmst = this.getTimeNameForFileUpload();
                    boolean l_newImgExist = false;
                    String newFileName = "";
                    File oldFile = new File(targetDir + bean.getImgFileName(idx));
                    if (oldFile.exists()) {
                        boolean resDel = oldFile.delete();
                        if (resDel == false) {
                            DBAdapter.printDebug(debug, "WARNING! Cancellazione " + oldFile.getName() + ": " + resDel);
                        } else {
                            l_newImgExist = true;
                        }
                        newFileName = targetDir + bean.getImgFileName(idx, newImgTmst);
                    } // se vecchia non esiste ricarico a posto del old == nuovo old - old con idx - ftmst e idlogin
                    else {
                        // With no old file, the upload takes the bean's current timestamp; for
                        // example, if slot 3 was empty, no other slot is renamed.
                        newFileName = targetDir + bean.getImgFileName(idx, bean.getImgTmst());
                    }

                    DBAdapter.printDebug(debug, "_loadImg: newFileName: " + newFileName);
                    
                    if (currentFileName.toLowerCase().endsWith(".jpg")) {
                        DBAdapter.moveFile(currentFileName, newFileName);

                    } else {
                        DBAdapter.moveFile(currentFileName, newFileName);
                    }

                    if (rp.getStatus()) {
                        //solo se ho inserito la nuova rinomino tutte le altre
                        //se arrivo con file tmp esistente ho cancellato e reinserito     
                        if (l_newImgExist) {
                            // Runs only when an existing slot file was deleted. Each other slot is
                            // copied to the new timestamp, and the old file is deleted once the
                            // copy exists. The thumbnail deletion covers every slot, whether or
                            // not its file existed.
                            for (int i = 1; i <= nFoto; i++) {
                                String currentOldFileName = targetDir + bean.getImgFileName(i);

                                if (!newFileName.equals(currentOldFileName) && isFileExist(currentOldFileName)) {
                                    File oldFoto = new File(currentOldFileName);
                                    DBAdapter.copyFile(currentOldFileName, targetDir + bean.getImgFileName(i, newImgTmst));
                                    //Se ok cancello la vecchia
                                    if (DBAdapter.isFileExist(targetDir + bean.getImgFileName(i, newImgTmst))) {
                                        oldFoto.delete();
                                    }

                                    oldFoto = null;
                                }

                                //cancello la miniatura
                                DBAdapter.deleteFile(scaledDirName + bean.getImgFileName(i));
                            }
                            bean.setImgTmst(newImgTmst);
                            rp = bean.save();
                        }

                        //SE OK SCALO
                        DBAdapter.mkDirs(scaledDirName);
                        DBAdapter.printDebug(debug, "_loadImg: scalo immagine " + newFileName + " su " + scaledDirName + bean.getImgFileName(idx) );
                        // Makes the thumbnail of slot idx in the 100/ folder from the stored file,
                        // using the temp folder and the arguments 100 and 75; its ResParm decides
                        // which reply is sent.
                        rp = ScaleImage.scaleImageToFile(newFileName,
                                scaledDirName + bean.getImgFileName(idx),
                                getPathTmpFull(), 100, 75);
                        DBAdapter.printDebug(debug, "_loadImg: scalo immagine FATTO");
                    }
                    if (rp.getStatus()) {

                        DBAdapter.printDebug(debug, "_loadImg: INIZIO INVIO GSON");
                        Gson gson = new Gson();
                        DBAdapter.printDebug(debug, "_loadImg: mando gson: "
                                + "[" + gson.toJson(new JsonUploadImageResponse(true,
                                        Ab.formatBeanMsg("Immagine " + idx + " Salvata", ""),
                                        "../../"+bean.getPathImg()+scaledPrefix+bean.getImgFileName(idx))) + "]");
                        // The reply path is relative: ../../ plus the image folder, 100/ and the
                        // slot's file name, so it points the client at the thumbnail.
                        this.sendHtmlMsgResponse(request, response, "["
                                + gson.toJson(new JsonUploadImageResponse(true,
                                        Ab.formatBeanMsg("Immagine " + idx + " Salvata", ""),
                                        "../../"+bean.getPathImg()+scaledPrefix+bean.getImgFileName(idx))) + "]");
                    } else {
                        this.handleDebug("_loadImg: " + rp.getMsg(), 0);
                        Gson gson = new Gson();
                        this.sendHtmlMsgResponse(request, response, "["
                                + gson.toJson(new JsonUploadImageResponse(false,
                                        Ab.formatBeanMsg("ERRORE: " + rp.getMsg() + " - Immagine " + idx, ""),
                                        "../../"+bean.getPathImg()+scaledPrefix+bean.getImgFileName(idx))) + "]");
                    }
                }
            

            }
        } else {
                Gson gson = new Gson();
                this.sendHtmlMsgResponse(request, response, "["
                        + gson.toJson(new JsonUploadImageResponse(false,
                                Ab.formatBeanMsg("Immagine NON Salvata. Utente non valido", ""),
                                "../../")) + "]");
            }
      } catch (Exception e) {
            // Any exception, including a missing _UFN attribute, ends in a failed JSON reply
            // carrying the exception message.
            DBAdapter.printDebug(debug, "_loadImg: eccezione: " + e.getMessage());
            e.printStackTrace();
            Gson gson = new Gson();
            this.sendHtmlMsgResponse(request, response, "["
                    + gson.toJson(new JsonUploadImageResponse(false,
                            Ab.formatBeanMsg("Immagine NON Salvata." + e.getMessage(), ""),
                            "../../")) + "]");
        }
    }
    
    /**
     * removeImg
     *
     * @param request
     * @param response
     */
    public void _removeImg(HttpServletRequest request, HttpServletResponse response) {

        // Deletes slot codImage of record id and its thumbnail, renames the remaining existing
        // slots to a new timestamp, deletes their thumbnails, and saves the bean with that
        // timestamp. It requires an existing user and write grant (3 or more); otherwise a failed
        // JSON reply is sent.
        String scaledPrefix = "100/";
        long l_id_users;
        Users utente = new Users(this.getApFull(request));
        l_id_users = getLoginUserId(request);
        utente.findByPrimaryKey(l_id_users);
        int idx = (int) this.getRequestLongParameter(request, "codImage");

        if (utente.getId_users() > 0 && hasWriteGrant(request)) {

            synchronized (this) {
                long nFoto = this.getTotImgNumber(request);
                long id = this.getRequestLongParameter(request, "id");
                ResParm rp = new ResParm(true, "");
                AddImgInterface bean = (AddImgInterface) this.getBean(request);
                bean.findByPrimaryKey(id);

                String targetDir = this.getDocBase() + bean.getPathImg();
                String scaledDirName = targetDir + scaledPrefix;

                String fileName;

                fileName = targetDir + bean.getImgFileName(idx);
                new File(fileName).delete();

                //cancello la miniatura
                File currentOldScaledFile = new File(scaledDirName + bean.getImgFileName(idx));
                if (currentOldScaledFile.exists()) {
                    currentOldScaledFile.delete();
                }
                currentOldScaledFile = null;

                // Example: with 4 slots and codImage 2, slots 1, 3 and 4 move to the new timestamp
                // when their files exist, and slot 2 stays deleted.
                String newImgTmst = this.getTimeNameForFileUpload();
                //rinomino tutte le altre immagini con il nuovo tmst
                for (int i = 1; i <= nFoto; i++) {
                    String currentOldFileName = targetDir + bean.getImgFileName(i);

                    //salto quella appena cancellata
                    if (i != idx && isFileExist(currentOldFileName)) {
                        File oldFoto = new File(currentOldFileName);
                        if (copyFile(currentOldFileName, targetDir + bean.getImgFileName(i, newImgTmst))) {
                            //Se ok cancello la vecchia
                            oldFoto.delete();
                        }
                        oldFoto = null;

                        //cancello la miniatura
                        currentOldScaledFile = new File(scaledDirName + bean.getImgFileName(i));
                        if (currentOldScaledFile.exists()) {
                            currentOldScaledFile.delete();
                        }
                        currentOldScaledFile = null;
                    }

                }
                bean.setImgTmst(newImgTmst);
                rp = bean.save();

                if (rp.getStatus()) {
                    Gson gson = new Gson();
                    this.sendHtmlMsgResponse(request, response, "["
                            + gson.toJson(new JsonUploadImageResponse(true,
                                    Ab.formatBeanMsg("Immagine " + idx + " cancellata", ""),
                                    bean.getImgFileName(idx))) + "]");
                } else {
                    Gson gson = new Gson();
                    this.sendHtmlMsgResponse(request, response, "["
                            + gson.toJson(new JsonUploadImageResponse(false,
                                    Ab.formatBeanMsg("ERRORE! Impossibile cancellare l'immagine " + idx, ""),
                                    bean.getImgFileName(idx))) + "]");
                }
            }
        } else {
            Gson gson = new Gson();
            this.sendHtmlMsgResponse(request, response, "["
                    + gson.toJson(new JsonUploadImageResponse(false,
                            Ab.formatBeanMsg("",
                                    "ERRORE! Impossibile cancellare l'immagine " + idx + ". Permessi insufficienti"),
                            "")) + "]");
        }
    }

    /**
     * show Image
     *
     * @param request
     * @param response
     */
    public void _showImage(HttpServletRequest request, HttpServletResponse response) {
        // For any user found in Users, replies with an HTML img tag pointing at ../../ plus the
        // image folder and the file name of slot codImage of record id; otherwise replies with an
        // error text.
        Users utente = new Users(this.getApFull(request));
        long l_id_users;
        l_id_users = getLoginUserId(request);
        utente.findByPrimaryKey(l_id_users);
        int idx = (int) this.getRequestLongParameter(request, "codImage");
        if (utente.getId_users() > 0) {
            long id = this.getRequestLongParameter(request, "id");
            ResParm rp = new ResParm(true, "");
            AddImgInterface bean = (AddImgInterface) this.getBean(request);
            bean.findByPrimaryKey(id);

            String targetDir = this.getDocBase() + bean.getPathImg();
            String fileName = targetDir + bean.getImgFileName(idx);
            this.sendHtmlMsgResponse(request, response, "<img src=\"../../" + bean.getPathImg() + bean.getImgFileName(idx) + "\">");

        } else {
            this.sendHtmlMsgResponse(request, response, "ERRORE! Impossibile visualizzare l'immagine " + idx + ". Permessi insufficienti");
        }
    }

    /**
     * aggiornaThreadMsg
     *
     * @param request
     * @param response
     */
    public void _aggiornaThreadMsg(HttpServletRequest request, HttpServletResponse response) {
        // Replies with an empty body.
        this.sendHtmlMsgResponse(request, response, "");
    }

    /**
     * saveFile
     *
     * Risponde in json con il nome del file caricato
     *
     * @param request
     * @param response
     */
    public void _saveFile(HttpServletRequest request, HttpServletResponse response) {
        // Confirms an upload already stored by the multipart handling. It takes the first _UFN
        // entry, using its key as the file name and its value as the full path, and answers with a
        // JsonUploadFileResponse whose link is ../../ plus getPathTmp and the name. An empty map
        // gives a failed reply; a missing _UFN attribute throws and ends in the catch's failed
        // reply.
        try {
            long l_id_users;
            Users utente = new Users(this.getApFull(request));
            l_id_users = getLoginUserId(request);
            utente.findByPrimaryKey(l_id_users);

            if (utente.getId_users() > 0) {

            } else {

            }
            @SuppressWarnings("unchecked")
        //sono sicuro (senza controlli ulteriori) che parametro sia della classe hhashmap
            HashMap<String, String> uploadedImages = (HashMap<String, String>) request.getAttribute("_UFN");
            String currentFullFileName = "";
            String currentFileName = "";
            if (!uploadedImages.isEmpty()) {
                Iterator it = uploadedImages.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                    currentFullFileName = entry.getValue();
                    currentFileName = entry.getKey();
                }
            }

            if (currentFullFileName != null && !currentFullFileName.isEmpty()) {
                synchronized (this) {

                    Gson gson = new Gson();

                    this.sendHtmlMsgResponse(request, response, "["
                            + gson.toJson(new JsonUploadFileResponse(true,
                                    Ab.formatBeanMsg("File " + currentFileName + " Salvato", ""),
                                    currentFileName,
                                    "../../" + this.getPathTmp() + currentFileName)) + "]");
                }
            } else {
                Gson gson = new Gson();
                this.sendHtmlMsgResponse(request, response, "["
                        + gson.toJson(new JsonUploadFileResponse(false,
                                Ab.formatBeanMsg("File NON SALVATO!!", ""),
                                "", "")) + "]");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Gson gson = new Gson();
            this.sendHtmlMsgResponse(request, response, "["
                    + gson.toJson(new JsonUploadFileResponse(false,
                            Ab.formatBeanMsg("File NON SALVATO!! " + e.getMessage(), ""),
                            "", "")) + "]");

        }
    }

    /**
     * Reads the whole body line by line and joins the lines without separators; for example, lines
     * a=1 and b=2 give a=1b=2. An empty body falls back to the query string, and with no query
     * string either, StringBuilder.append(null) adds the text null. Read errors are printed, and
     * the text collected so far is returned.
     */
    protected final String getRequestString(HttpServletRequest request) {
        StringBuilder buffer = new StringBuilder();
        try {
            BufferedReader reader = request.getReader();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            // If the read returned null the request is
            // probably a GET request so we try with
            // getQuery string
            if (buffer.length() == 0) {
                buffer.append(request.getQueryString());
            }
        } catch (Exception e) {//Exceptions
            e.printStackTrace();
        }
        return buffer.toString();

    }

    /**
     * Returns username and password from a Basic Authorization header, or null when the header is
     * missing or not Basic. The split limit of 2 keeps any further colons in the password:
     * user:pa:ss gives user and pa:ss. A value with no colon gives a one-element array, and
     * invalid Base64 makes the decoder throw IllegalArgumentException to the caller.
     */
    protected final String[] getBasicAuthorizationHeaders(HttpServletRequest request, HttpServletResponse response) {

        String authorization = request.getHeader("Authorization");
        if (authorization != null && authorization.startsWith("Basic")) {
            // Authorization: Basic base64credentials
            String base64Credentials = authorization.substring("Basic".length()).trim();
            String credentials = new String(Base64.getDecoder().decode(base64Credentials),
                    Charset.forName("UTF-8"));
            // credentials = username:password
            final String[] values = credentials.split(":", 2);
            return values;

        }
        return null;
    }

    /**
     * Translates the stored descriptions of the record named by the request key into the language
     * of the LANG parameter. It needs grant 2 or more and a row whose DBState is 1, and the
     * ResParm message is used as a message key. It always ends with showBean, also after an error
     * or a missing grant.
     */
    public void _translateAll(HttpServletRequest request, HttpServletResponse response) {

        DBAdapter bean = this.getBean(request);
        String pk = this.getPKBeanName(request);
        Object l_id;
        if (this.isPkBeanLong(request)) {
            l_id = (Long) this.getRequestLongParameter(request, pk);
        } else {
            l_id = this.getRequestParameter(request, pk);
        }
        //verifica permessi utente loggato su bean a db
        try {
            if (this.getLoginUserGrant(request, bean.getTableBeanName()) >= 2) {

                bean.findByPrimaryKey(l_id);

                if (bean.getDBState() == 1) {

                    String defaultLang = this.getParm("LANG").getTesto();
                    ResParm rp = bean.translateAllDbDesc(defaultLang);
                    this.forceMessage(request, AbMessages.getMessage(this.getLocale(request), rp.getMsg()));
                } else {
                    this.forceMessage(request, AbMessages.getMessage(this.getLocale(request), "READ_FAIL"));
                }
            } else {
                this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_RM"));
            }

        } catch (Exception e) {
            this.handleDebug(e, 5);
            this.forceMessage(request, "Errore! " + e.getMessage());

        }
        this.showBean(request, response);

    }

    /**
     * Runs the same translation for every row from findAll and appends each result to one ResParm.
     * It then shows the list through search, whatever the outcome.
     */
    public void _translateAllCR(HttpServletRequest request, HttpServletResponse response) {
        DBAdapter bean = this.getBean(request);

        try {
            if (this.getLoginUserGrant(request, bean.getTableBeanName()) >= 2) {

                String defaultLang = this.getParm("LANG").getTesto();
                ResParm rp = new ResParm();
                Vectumerator vec = bean.findAll();
                while (vec.hasMoreElements()) {
                    DBAdapter row = (DBAdapter) vec.nextElement();
                    rp.append(row.translateAllDbDesc(defaultLang));

                }
                this.forceMessage(request, AbMessages.getMessage(this.getLocale(request), rp.getMsg()));

            } else {
                this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_RM"));
            }

        } catch (Exception e) {
            this.handleDebug(e, 5);
            this.forceMessage(request, "Errore! " + e.getMessage());

        }
        this.search(request, response);

    }

    /**
     * Renders one tab page of a record's detail. The tab JSP name comes from _tabJspPage; an empty
     * name or one with a .. segment shows the default tab page with an error. Loading follows
     * showBean: cached bean or key parameter, newRecord when there is no key, grant above 0,
     * beforeShowBean, then the read and language handling. It has no deleted-row check and no
     * dispatcher hook.
     */
    protected void fetchBeanTab(HttpServletRequest request, HttpServletResponse response) {

        DBAdapter bean = this.getBean(request);
        String pk = this.getPKBeanName(request);

        String jspTabPage = this.getRequestParameter(request, AblServletSvlt.ATTR_TAB_JSP_PAGE);
        //senza pagina tab mostro la pagina di default
        if (jspTabPage.isEmpty() || hasParentSegment(jspTabPage)) {
            this.forceJspPage(AblServletSvlt.TAB_JSP_PAGE_DEFAULT, request);
            sendMessage(request, bean.translate("Errore! TabJspPage vuota!", this.getLang(request)));
            callJsp(request, response);
            return;
        }
        
        //il bean potrebbe già essere caricato da precedente call
        //per questo prima legge da attibuto se esiste
        Object l_id;
        if (request.getAttribute(this.getBEANAttribute(request)) == null) {

            if (this.isPkBeanLong(request)) {
                l_id = (Long) this.getRequestLongParameter(request, pk);
            } else {
                l_id = this.getRequestParameter(request, pk);
            }
        } else {
            bean = (DBAdapter) request.getAttribute(this.getBEANAttribute(request));
            l_id = bean.get_Id();//cosi dopo index array carico anche foto
        }

        if (this.getAct(request).startsWith(AblServletSvlt.ACT_REFRESH) == false
                && this.isSimpleServlet(request) == false
                && ((l_id instanceof Long && (Long) l_id == 0)
                || (l_id instanceof String && ((String) l_id).isEmpty()))) {
            this.handleDebug(AbMessages.getMessage(this.getLocale(request),
                    "READ_FAIL") + " no primary key ", 2);
            this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "READ_FAIL"));
            newRecord(request, response);
        } else {
            CRAdapter CR = (CRAdapter) request.getSession().getAttribute(this.getATTR_CRBEAN(request));

            if (CR != null) {
                CR.set_id(l_id.toString());
                request.getSession().setAttribute(this.getATTR_CRBEAN(request), CR);
            }

            try {
                //verifica permessi utente loggato su bean a db
                if (this.getLoginUserGrant(request, bean.getTableBeanName()) > 0) {

                    //call beforeShowBean
                    ResParm rp = beforeShowBean(request, response);
                    if (rp.getStatus()) {
                        if (request.getAttribute(this.getBEANAttribute(request)) == null) {
                     //faccio la findByPrimaryKey solo se non già impostato nel request il bean (x array)

                            bean.findByPrimaryKey(l_id);
                            //set stato e foglio corrente x abbinarlo al bean a db così se scade sessione e salvo questi settati
                            if (bean.getDBState() == 1) {
                                request.setAttribute(AblServletSvlt.ATTR_READONLY, AblServletSvlt.ATTR_READONLY);
                            }
                            bean.setCurrentTab(this.getRequestParameter(request, ATTR_CURRENT_TAB));
                            bean.setCurrentFocus(this.getRequestParameter(request, ATTR_CURRENT_FOCUS));

                            request.setAttribute(this.getBEANAttribute(request), bean);
                        }

                        request.setAttribute(AblServletSvlt._ID, bean.get_Id());
                        if (this.getRequestParameter(request, AblServletSvlt.CURRENT_LANG).equals("") == false) {
                            bean.setCurrentLang(this.getRequestParameter(request, AblServletSvlt.CURRENT_LANG));
                        }
                        if (this.getAct(request).startsWith(AblServletSvlt.ACT_REFRESH)) {
                            fillObject(request, bean);
                            request.setAttribute(this.getBEANAttribute(request), bean);
                        } else {
                            request.setAttribute(this.getBEANAttribute(request), bean);
                        }

                        String newDispatcher = "";
                        newDispatcher = "";
                        if (newDispatcher.isEmpty() == false) {
                            RequestDispatcher rd = this.getServletContext().getRequestDispatcher(newDispatcher);
                            rd.forward(request, response);
                        } else {
                            this.sendMessage(request, AbMessages.getMessage(this.getLocale(request), "READ_OK"));
                            request.setAttribute(AblServletSvlt.ATTR_RETURN_ITEM, new ReturnItem(request.getParameter(AblServletSvlt.ATTR_RETURN_ITEM)));

                            this.fillComboAfterDetail(bean, request, response);

                            //calcolo del path della pagina tab
                            String suffissoDir = this.getBeanPageNamePrefisso(request);
                            if (suffissoDir.isEmpty()) {
                                this.forceJspPageRelative(jspTabPage, request);
                                sendMessage(request, "jspTabPage" + bean.translate("caricata", this.getLang(request)));
                            } else {
                                String servletPath = request.getServletPath().substring(0, request.getServletPath().lastIndexOf("/") + 1);
                                jspTabPage = servletPath + suffissoDir + jspTabPage;
                                this.forceJspPage(jspTabPage, request);
                                sendMessage(request, "jspTabPage" + bean.translate("caricata", this.getLang(request)));
                            }
                            callJsp(request, response);
                        }
                    } else {
                        this.sendMessage(request, rp.getMsg());
                        this.forceJspPage(AblServletSvlt.TAB_JSP_PAGE_DEFAULT, request);
                        callJsp(request, response);
                    }
                } else {
                    this.sendGrantMessage(request, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
                    this.forceJspPage(AblServletSvlt.TAB_JSP_PAGE_DEFAULT, request);
                    callJsp(request, response);
                }
            } catch (Exception e) {
                this.handleDebug(AbMessages.getMessage(this.getLocale(request), "READ_FAIL"), 2);
                this.handleDebug(e, 2);

            }
        }
    }

    /**
     * Renders the JSP named by includePage, prefixed with /, when isIncludablePage accepts it and
     * the user has a grant above 0. It fills a fresh criteria object from the request and loads
     * the bean as showBean does, unless the bean is already cached in the request. A failed hook
     * or check gets a plain-text reply.
     */
    protected void includeJsp(HttpServletRequest request, HttpServletResponse response) {
        try {

            DBAdapter bean = this.getBean(request);
            String jspPage = this.getRequestParameter(request, AblServletSvlt.ATTR_INCLUDE_PAGE);
            //verifica pagina e permessi utente loggato su bean a db
            if (isIncludablePage(jspPage) && this.getLoginUserGrant(request, bean.getTableBeanName()) > 0) {

                //call beforeIncludeJsp
                ResParm rp = beforeIncludeJsp(request, response);
                if (rp.getStatus()) {

                    CRAdapter CR = this.getBeanCR(request);
                    this.fillObject(request, CR);
                    request.setAttribute(this.getCRAttribute(request), CR);

                    Object l_id;
                    String pk = this.getPKBeanName(request);
                    if (request.getAttribute(this.getBEANAttribute(request)) == null) {
                        if (this.isPkBeanLong(request)) {
                            l_id = (Long) this.getRequestLongParameter(request, pk);
                        } else {
                            l_id = this.getRequestParameter(request, pk);
                        }
                    } else {
                        bean = (DBAdapter) request.getAttribute(this.getBEANAttribute(request));
                        l_id = bean.get_Id();//cosi dopo index array carico anche foto
                    }
                    if (request.getAttribute(this.getBEANAttribute(request)) == null) {
                        //faccio la findByPrimaryKey solo se non già impostato nel request il bean (x array)
                        bean.findByPrimaryKey(l_id);
                        if (bean.getDBState() == 1) {
                            request.setAttribute(AblServletSvlt.ATTR_READONLY, AblServletSvlt.ATTR_READONLY);
                        }
                        //set stato e foglio corrente x abbinarlo al bean a db così se scade sessione e salvo questi settati
                        bean.setCurrentTab(this.getRequestParameter(request, ATTR_CURRENT_TAB));
                        bean.setCurrentFocus(this.getRequestParameter(request, ATTR_CURRENT_FOCUS));
                        request.setAttribute(this.getBEANAttribute(request), bean);
                    }

                    this.forceJspPage("/" + jspPage, request);

                    callJsp(request, response);
                } else {
                    this.sendHtmlMsgResponse(request, response, "ERRORE! beforeIncludeJsp FALLITO: " + jspPage);
                }
            } else {
                this.sendHtmlMsgResponse(request, response, AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
            }
        } catch (Exception e) {
            this.handleDebug(e, 0);
        }
    }

    /**
     * Runs the last search without paging and maps each row id to an OrderedRowId holding its
     * neighbours. The map is stored in session under getATTR_ORDERED_ROW_IDS and also returned in
     * the ResParm. It needs a grant above 0; a missing grant or an exception returns false with
     * GRANT_NO_R.
     */
    protected ResParm setOrderedIdOnSession(HttpServletRequest request, HttpServletResponse response) {

        ResParm rp = new ResParm(false);

        try {
            DBAdapter bean = this.getBean(request);
            //verifica permessi utente loggato su bean a db
            if (this.getLoginUserGrant(request, bean.getTableBeanName()) > 0) {
                // getBeanCR's result is replaced at once by the saved criteria and is only filled
                // from the request when the session has none.
                CRAdapter CR = this.getBeanCR(request);
                // copio il CR dalla sessione, cosi possiamo ritornare al CR precedente
                CR = (CRAdapter) request.getSession().getAttribute(this.getATTR_CRBEAN(request));
                if (CR == null) {
                    CR = this.getBeanCR(request);
                    this.fillObject(request, CR);
                }
                Class<?>[] param;
                param = new Class[]{this.getBeanCR(request).getClass(), Integer.TYPE, Integer.TYPE};
                java.lang.reflect.Method findByCRMth = bean.getClass().getMethod("findByCR", param);

                Object[] args = new Object[3];
                args[0] = CR;
                args[1] = 0;
                args[2] = 0;
                Vectumerator<DBAdapter> vec = (Vectumerator<DBAdapter>) findByCRMth.invoke(bean, args);
 
                // valore da ritorno
                HashMap<Long, OrderedRowId> hmRes = new HashMap();
                OrderedRowId ori = new OrderedRowId();
                long currentPrevid = 0;
                // Example: ids 7, 3, 9 give 7 with next 3, then 3 with previous 7 and next 9, then
                // 9 with previous 3; neighbours that are never set keep OrderedRowId's defaults.
                // An empty result still puts the unfilled first OrderedRowId under its initial id.
                if (vec.hasMoreElements()) {
                    DBAdapter row = vec.nextElement();
                    ori.setId(row.get_IdL());
                }
                //nessun altro record
                if (vec.hasMoreElements() == false) {
                    hmRes.put(ori.getId(), ori);
                } else {
                    while (vec.hasMoreElements()) {
                        DBAdapter row = vec.nextElement();
                        ori.setNextId(row.get_IdL());
                        hmRes.put(ori.getId(), ori);
                        currentPrevid = ori.getId();
                        ori = new OrderedRowId();
                        ori.setId(row.get_IdL());
                        ori.setPrevId(currentPrevid);

                    }
                    //aggiungo l'ultimo
                    hmRes.put(ori.getId(), ori);
                }
                // record successivo dell'ultimo letto a zero;

                request.getSession().setAttribute(this.getATTR_ORDERED_ROW_IDS(request), hmRes);
                rp.setStatus(true);
                rp.setReturnObj(hmRes);

            } else {
                rp.setMsg(AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
                rp.setStatus(false);
            }
        } catch (Exception e) {
            this.handleDebug(e, 0);
            rp.setMsg(AbMessages.getMessage(this.getLocale(request), "GRANT_NO_R"));
            rp.setStatus(false);

        }
        return rp;

    }

    /**
     * Matched as a prefix by processNoEncTypeRequest, so asqcr and asqws also reach sqlActions;
     * search compares it exactly.
     */
    public static final String CMD_ASQ = "asq"; //sqlActions
    public static final String CMD_ASQCR = "asqcr"; //sqlActions
    public static final String CMD_MAIL = "mail";
    public static final String CMD_VIEW = "view";
    public static final String CMD_SHOW_STATS = "_SH_STAT";
    /**
     * Used as a command that opens a new form and, in sqlActions, as an act meaning save and then
     * open a new form.
     */
    public static final String CMD_NI = "ni"; //newRecord
    public static final String CMD_PRINT = "print";
    public static final String CMD_REFRESH = "refresh";
    public static final String CMD_SEARCH = "search";
    /**
     * Matched case-sensitively against the cmd before lowercasing.
     */
    public static final String CMD_BUILD_SITEMAP = "buildSM";
    public static final String CMD_MD = "md"; //ShowBean notare md = modify
    public static final String CMD_FETCH_BEAN_TAB = "_fbt"; //fetchBeanTab
    public static final String CMD_SET_CHANGE_LOG = "setChangeLog";
    public static final String CMD_GR = "gr";
    public static final String CMD_GR_ADMIN = "grAdmin";
    public static final String CMD_INIT_PWD = "initPwd";
    public static final String CMD_RESET_ALL = "_RST_ALL";
    public static final String CMD_RESET_BUNDLE = "_RST_BUNDLE";
    public static final String CMD_ELAB = "elab";
    public static final String CMD_INIT = "init";
    public static final String CMD_SEND_TEST_EMAIL = "_TEST_MAIL";    
    public static final String CMD_ASQWS = "asqws";


    private static final String FIND_BY_CR = "findByCR";

    private static final long serialVersionUID = 1234567890L;

    /**
     * Request parameter naming the tab JSP that fetchBeanTab renders.
     */
    public final static String ATTR_TAB_JSP_PAGE = "_tabJspPage";
    /**
     * Page used by fetchBeanTab for a missing or refused tab name and after failed checks.
     */
    public static final String TAB_JSP_PAGE_DEFAULT = "/admin/_V4/_jsp/beanTabDefault.jsp";

    protected static final String ACT_DELCR = "delCR";
    public static final String ACT_GESTIONE_RIGA = "row";
    public static final String ACT_NI = "ni";

    public static final String ACT_REFRESH = "refresh";
    /**
     * Matched as a prefix in sqlActions, so saveJson saves too; search also skips refilling the
     * criteria for any act starting with save.
     */
    public static final String ACT_SAVE = "save";
    /**
     * Act value that makes search render the base page name plus F.jsp.
     */
    public static final String ACT_SEARCH_WINDOW = "sw";
    /**
     * Acts starting with del delete in sqlActions; act del makes search reuse the saved criteria.
     */
    protected static final String ACT_DEL = "del";
    /**
     * Compared through getBackRequest and getACT_BACK, which both append the servlet class name.
     */
    public static final String ACT_BACK = "back";
    public static final String ACT_SAVE_JSON = "saveJson";

    public static final String ATTR_NEXT_FIELD = "nextField";
    /**
     * Set by showBean, fetchBeanTab and includeJsp when the loaded bean's DBState is 1.
     */
    public final static String ATTR_READONLY = "readonly";
    public final static String ATTR_CURRENT_TAB = "currentTab";
    public final static String ATTR_CURRENT_TAB_ID = "currentTabId";

    public final static String ATTR_CURRENT_FOCUS = "currentFocus";

    public final static String ATTR_LIST = "list";
    /**
     * Parameter and attribute name for the ReturnItem.
     */
    public static final String ATTR_RETURN_ITEM = "RI"; //return item
    public static final String ATTR_CR = "CR";
    public static final String ATTR_DIV_LIST = "divList";

    public static final String ATTR_ENC_TYPE = "encType";
    /**
     * sw=1 makes simple servlets behave like detail servlets and adds E to the page suffix.
     */
    public static final String ATTR_SW = "sw";

    public static final String ATTR_FILE_NAME = "fileName";
    /**
     * Placed under encType by callJsp for image servlets.
     */
    public static final String ATTR_ENC_TYPE_VALUE = "enctype=\"multipart/form-data\"";
    /**
     * Parameter giving the number of image slots.
     */
    public static final String ATTR_TOT_IMG_NUMBER = "totImgNumber";

    protected static final String HEADER_MULTIPART = "multipart/form-data";
    /**
     * Header whose presence alone lets processRequest handle methods other than GET and POST.
     */
    protected static final String HEADER_REFERER = "referer";
    protected static final String HEADER_POST = "POST";
    protected static final String HEADER_GET = "GET";
    /**
     * Default image folder, relative to the document base, used by getAttachPath.
     */
    public static final String STD_IMG_PATH = "_img/"; //nella documentBase
    /**
     * Attribute carrying the current record id to the pages; sqlActions sets it to 0 after a
     * delete.
     */
    protected static final String _ID = "_id";

    /**
     * Parameter whose non-empty value sets the bean's current language.
     */
    public static final String CURRENT_LANG = "currentLang";
    /**
     * Attribute carrying the bean's id parameter name, set on every dispatch that has a bean.
     */
    private static final String _ID_NAME = "_id_name";

    public static final String PROP_RESOURCE_INSTANCE = "instance";
    public static final String PROP_RESOURCE_INSTANCE_VAL_MAIN = "main";

}
