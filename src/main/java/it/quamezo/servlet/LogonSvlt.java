/*
 * Handles logon, logoff, control-code confirmation, expired-password change and version queries
 * for the web application, with processRequest choosing the branch from the cmdIU request
 * parameter. Commands starting with "check" (except checkCC) go through checkLoginName, which
 * returns 5, 6 or 0; a 5 then passes through checkLoginProfile and isFirstAccess before loginOK, a
 * 6 leads to the new-password page, and a 0 leads to loginKO. The session attributes
 * "loginUser_id" and "utenteLogon" mark a completed logon, while "utenteCC" holds a user who must
 * still confirm a control code. A "savedHttpRequest" in the session lets loginOK resume the
 * request that logon interrupted, and back pages are limited to local URLs.
 */
package it.quamezo.servlet;

import it.quamezo.common.Postazione;
import it.quamezo.common.Users;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * HttpServlet per il logon di un utente alla web application.
 * Un utente deve effettuare il logon per la seguente web application.<p>
 *
 * La servlet implementa i comandi seguenti, contenuti nella request HTTP nel parametro di
 * richiesta 'cmdIU' INSERT_UPDATE.
 * <br><br>
 * <i>checkUtente</i> enter username and password to authorize
 * <br><br>
 * <i>login</i>  used with a JSP page to log off a users.
 *
 */
public class LogonSvlt extends AcServlet {

  /**
   * Request attribute key under which checkControlCodeLink stores a ResParm with the outcome and
   * localized message, for the control-code page to read.
   */
  private static final String REQ_ATTR_RP = "_rp";
  /**
   * Holds "e", the same name that checkControlCodeLink reads as the e-mail request parameter.
   */
  private static final String ATTR_EMAIL_E = "e";
  
/**
 * Class name comes from "_cn"; DBAdapter is answered by its static version log, any other class is
 * loaded and instantiated to ask it, and the text of any exception becomes the reply instead.
 */
public void _showVersionInfo(HttpServletRequest req,
      HttpServletResponse res) {
    String className = getRequestParameter(req,"_cn");
    String value = null;
    try {
      if (className.equals("it.quamezo.db.DBAdapter")) {
        value = DBAdapter.getVersionLog();
      } else {
        // Passing false loads the class without running its static initializers; asSubclass throws
        // ClassCastException for a class that is not a Debug, which the catch turns into the reply
        // text.
        Class<? extends Debug> x = Class.forName(className, false,
            LogonSvlt.class.getClassLoader()).asSubclass(Debug.class);

        // Requires an accessible no-argument constructor; otherwise the exception message is what
        // gets sent.
        Debug o = x.newInstance();
        value = o.getSoftwareVersionLog();
      }

    } catch (Exception e) {
      value = e.getMessage();
    }
    sendHtmlMsgResponse(req,res,DBAdapter.convertStringToHtml(value)); // potrei voler indicare
    // la property di risposta!
  }
  
  
  /**
   * Confirms the control code of the pending user kept under "utenteCC", which isFirstAccess
   * stores; on success the user is marked valid and promoted to a logged-on session, on failure
   * the check page is selected for processRequest to forward to.
   */
  protected boolean checkControlCode(HttpServletRequest req) {

    try {
Users ute = this.getUser(req);
// Only the pending user in "utenteCC" is checked; without one there is nothing to confirm and
// false is returned.
ute=(Users) req.getSession().getAttribute("utenteCC") ;
if(ute==null){

    return false;

    
}
      // Reloads the user from the database so the comparison uses the stored control code, not the
      // copy held in the session.
      ute.findByPrimaryKey(new Long (ute.getId_users()));
      String controlCode = getRequestParameter(req, "controlCode");


      // String.equals is case-sensitive: stored "A1B2" against submitted "a1b2" fails.
      if (!ute.getControlCode().equals(controlCode)) {
        this.sendMessage(req,AbMessages.getMessage(
                             getLocale(req),"CONTROL_CODE_FAIL"));
        handleDebug(AbMessages.getMessage(getLocale(req),"CONTROL_CODE_FAIL"), 2);
      // processRequest forwards to getJspPage after a false result, so this is the page the user
      // sees again.
      this.setJspPageRelative(getCheckCCPage(), req);
        return false;
      }

      sendMessage(req,AbMessages.getMessage(
                             getLocale(req),"CONTROL_CODE_OK"));
        handleDebug(AbMessages.getMessage(getLocale(req),"CONTROL_CODE_OK"));
      // Clearing the code makes later logons pass isFirstAccess without a new check.
      ute.setControlCode("");
      ute.setFlgValido("S");
      ute.save();
      req.getSession().removeAttribute("utenteCC");
      // The session id changes before the logon attributes are stored, so the authenticated
      // session is not reached through the id it had before.
      req.changeSessionId();
      req.getSession().setAttribute("utenteLogon", ute);
      req.getSession().setAttribute("loginUser_id",
                                    new Long(ute.getId_users()));


      return true;
      }
      catch (Exception e) {
        this.handleDebug(e);
        return false;
      }
  }
  
  
  /**
   * Works like checkControlCode, but reads the parameter straight from the request, with a missing
   * or empty value becoming "", and it does not set the valid flag; processRequest forwards to the
   * current page whatever this returns.
   */
  protected boolean checkMailControlCode(HttpServletRequest req) {

    try {
Users ute = this.getUser(req);
ute=(Users) req.getSession().getAttribute("utenteCC") ;
if(ute==null){

    return false;

    
}
      ute.findByPrimaryKey(new Long (ute.getId_users()));
      String controlCode ="";
      if(req.getParameter("controlCode")!=null&& !req.getParameter("controlCode").equals(""))
    	  {
    	  controlCode =req.getParameter("controlCode");
    	  }
      


      if (!ute.getControlCode().equals(controlCode)) {
        this.sendMessage(req,AbMessages.getMessage(
                             getLocale(req),"CONTROL_CODE_FAIL"));
        handleDebug(AbMessages.getMessage(getLocale(req),"CONTROL_CODE_FAIL"), 2);
      this.setJspPageRelative(getCheckCCPage(), req);
        return false;
      }

      sendMessage(req,AbMessages.getMessage(
                             getLocale(req),"CONTROL_CODE_OK"));
        handleDebug(AbMessages.getMessage(getLocale(req),"CONTROL_CODE_OK"));
      ute.setControlCode("");
      ute.save();
      req.getSession().removeAttribute("utenteCC");
      req.changeSessionId();
      req.getSession().setAttribute("utenteLogon", ute);
      req.getSession().setAttribute("loginUser_id",
                                    new Long(ute.getId_users()));


      return true;
      }
      catch (Exception e) {
        this.handleDebug(e);
        return false;
      }
  }
  

  /**
   * Check whether a user has provided a valid combination of
   * login and password.  This will be invoked on each request
   * made from a jsp page that has username, password and cmdIU as
   * request parameters.
   *
   * @return 5 if the login is valid, 6 if the password has expired,
   * 0 if the login failed
   */
  protected long checkLoginName(HttpServletRequest req, HttpServletResponse res) {
    // Returns 5 for a valid logon (session updated), 6 for an expired password (session
    // untouched), 0 for any failure or exception.
    try {
      Users utente = getUser(req);
      
      ResParm rp;

      // Single sign-on is used only when cmdIU is "checkSso" and the SINGLE_SIGN_ON parameter text
      // is exactly "true"; every other check command uses login and password.
      if (getCmdIU(req).equals("checkSso") && getParm("SINGLE_SIGN_ON").getTesto().equals("true")) {
        String loginSso = getRequestParameter(req, "loginSso");

        // An empty loginSso yields a failed ResParm without a database lookup.
        if (!loginSso.isEmpty()) {
          rp = utente.findLogonUtenteSso(loginSso, req.getRemoteAddr());
        } else {
          rp = new ResParm(false);
        }
      } else {
        rp = utente.findLogonUtente(getLogin(req), getPassword(req), req.getRemoteAddr());
        
        
        // DB state 0 after the normal lookup means no match, so the supervisor-password lookup is
        // tried and its ResParm replaces the first; a match there (state 1) sets flgSuper to 1.
        if(utente.getDBState()==0   ) {
      	  rp = utente.findLogonUtentePwdSuper(getLogin(req), getPassword(req), req.getRemoteAddr());
      	  
      	  if(utente.getDBState()==1) {
      		  utente.setFlgSuper(1L);
      		  
      		  
      	  }

        }
      }

      if (utente != null) {

        if (rp.getStatus()) {

          // Expiry applies only to users not authenticated by a domain controller (flag 0);
          // returning 6 here leaves no logon attributes in the session.
          if (utente.getFlgUsaDomainController() == 0L && utente.isPasswordScaduta()){
            return 6L;
          }
          HttpSession session = req.getSession();
          // New session id before the user id is recorded, as in the control-code checks.
          req.changeSessionId();
          handleDebug("Ok. Recording loginuser_id in the session.");
          session.setAttribute("loginUser_id",
                               new Long(utente.getId_users()));

          String ip = req.getRemoteHost();
          // Resolving the name and then rebuilding from raw bytes gives an address-only
          // InetAddress, so getHostName performs a reverse lookup; the stored value is "hostname
          // address".
          InetAddress ia = InetAddress.getByName(ip);
          byte[] ipBytes = ia.getAddress();
          ia = InetAddress.getByAddress(ipBytes);
          utente.setCurrentHostname(ia.getHostName()+" "+ia.getHostAddress());
          Postazione pos = new Postazione(this.getApFull(req));
          // Workstation lookup tries the host name first and falls back to the IP only when no row
          // was found (state not 1); the workstation id is set only on a match.
          if (!ia.getHostName().isEmpty()) pos.findByHostname(ia.getHostName());
          if (pos.getDBState()!=1) pos.findByIp(ip);
          if (pos.getDBState() == 1) utente.setId_postazione(pos.getId_postazione());

          // per debug
          System.out.println("LOGIN EFFETTUATO: user:" + utente.getLogin() +" ip:"+ip+" HOSTNAME:" + ia.getHostName() + " Postazione: "+utente.getPostazione().getDescrizione());
          utente.setCurrentIp(ip);
          session.setAttribute("utenteLogon", utente);
          // Success marker for the JSP; loginKO writes "logonKo" under the same name.
          req.setAttribute("logon", "logonOk");
          return 5L;
        } else {
        	this.handleDebug(rp.getMsg());
        	// The lookup's own failure message is forced onto the response, replacing any pending
        	// message.
        	this.forceMessage(req, rp.getMsg());
          return 0L;// login failed
        }
      } else {
        this.handleDebug(AbMessages.getMessage(getLocale(req),"LOGIN_FAIL") +
                        " Login: " + getLogin(req));
        return 0L; // login failed
      }
    } catch (Exception e) {
      handleDebug(e);
      return 0L; // login failed
    }
  }

  /**
   *  Ritorna la pagina di controllo utenza ma se c'e' una pagina personalizzata
   *  la prendo in considerazione
   */
  protected String getCheckCCPage() {
    // A non-empty "controlCodePage" web-application resource overrides the default page; an empty
    // value means no override.
    if (!this.getWebappResource("controlCodePage").equals("")) {
      return this.getWebappResource("controlCodePage");
    }
    else {
      return "controlCode.jsp";
    }
  }

  /**
   * Return login name.
   */
  protected String getLogin(HttpServletRequest req) {
    return getRequestParameter(req,"login");
  }

  /**
   * Return password.
   */
  protected String getPassword(HttpServletRequest req) {
		return getRequestParameter(req,"pwd");
  }

  /**
   * Returns true when the logged-on user still has a control code to confirm; the logon is then
   * withdrawn and the user parked under "utenteCC" for checkControlCode.
   */
  protected boolean isFirstAccess(HttpServletRequest req) {

    // useControlCodeAccess returns false in this class, so this check only applies when a subclass
    // overrides it.
    if (this.useControlCodeAccess()) {
      try {

          //  controllo "controlCode" utente
          Users ute = this.getUser(req);
          ute=(Users) req.getSession().getAttribute("utenteLogon") ;
          ute.findByPrimaryKey(new Long (ute.getId_users()));
          // An empty stored code means the confirmation was already done.
          if (ute.getControlCode().equals("")) {
            return false; // NON e' il primo accesso!
          }
          else {
            // blocco il flusso e gli passo la pagina di verifica control code
            req.getSession().removeAttribute("loginUser_id");
            req.getSession().removeAttribute("utenteLogon");
            req.getSession().setAttribute("utenteCC", ute);
            
            
            this.sendMessage(req,
                             AbMessages.getMessage("LOGIN_FIRST_ACCESS") + " " +
                             ute.getEMail());

            return true;

          }
        

      }
      catch (Exception e) {
        // On any exception the result is false, so processRequest treats the logon as a normal
        // one.
        this.handleDebug(e);
        return false;
      }

    }
    else {
      return false;
    }
  }
  
  @Override
  protected boolean isSecureServlet(HttpServletRequest req) {
    return false;
  }

  /**
   * Unsuccessfully process a login. Give the user a second chance to login,
   * perhaps give a helpful message.
   *
   * @param req, res
   */
  protected void loginKO(HttpServletRequest req, HttpServletResponse res) {
    // Clears the logon from the session and, when logon cookies are in use, expires them before
    // showing the failure.
    req.getSession().removeAttribute("loginUser_id");
    req.getSession().removeAttribute("utenteLogon");
    if (this.isUseLogonCookie()) {
      removeCookie(req,res);
    }
    req.setAttribute("logon", "logonKo");
    this.sendMessage(req, AbMessages.getMessage(getLocale(req),"LOGIN_FAIL"));
    try {
      // getBack already returns "" for non-local URLs; the page must also pass isIncludablePage,
      // otherwise the login page is used.
      if (!getBack(req).isEmpty() && isIncludablePage(getBack(req))) {
        String absPage = getBack(req);
        this.setJspPageRelative(absPage, req);
      }
      else {
        setJspPage(this.getLoginPage(req,res), req);
      }
      RequestDispatcher rd = this.getServletContext().
          getRequestDispatcher(this.getJspPage(req));
      rd.forward(req, res);
    }
    catch (Exception e) {
      // Forward failures are only logged; nothing is rethrown.
      handleDebug(e,0);
    }
  }

  
  
  protected void logOff(HttpServletRequest req, HttpServletResponse res) {
	  // The user is read before the session attributes are removed below, so its logOff receives
	  // the remote address while it is still available.
	  if (getLoginUser(req) != null) {
	    getLoginUser(req).logOff(req.getRemoteAddr());
	  }
	    req.getSession().removeAttribute("loginUser_id");
	    req.getSession().removeAttribute("utenteLogon");
	    if (this.isUseLogonCookie()) {
	      removeCookie(req,res);
	    }
	    req.setAttribute("logon", "logoffOk");
	    // Forcing an empty message clears any pending one for the page shown after logoff.
	    this.forceMessage(req, "");
	    try {
	      // Same back-page rule as loginKO: local and includable, otherwise the login page.
	      if (!getBack(req).isEmpty() && isIncludablePage(getBack(req))) {
	        String absPage = getBack(req);
	        this.setJspPageRelative(absPage, req);
	      }
	      else {
	        setJspPage(this.getLoginPage(req,res), req);
	      }
	      RequestDispatcher rd = this.getServletContext().
	          getRequestDispatcher(this.getJspPage(req));
	      rd.forward(req, res);
	    }
	    catch (Exception e) {
	      handleDebug(e,0);
	    }
	  
  }

  
  
  /**
   * Succesfully process a login.
   *
   * @param req, res
   *
   * @throws java.lang.Exception
   */
  protected void loginOK(HttpServletRequest req, HttpServletResponse res) throws
      Exception {
    // Logon cookies are written before any redirect or forward commits the response.
    if (this.isUseLogonCookie()) {
      handleDebug ("METTO I COOKIE");
      putLogonCookie(req, res);
    }

    this.sendMessage(req, AbMessages.getMessage(getLocale(req),"LOGIN_OK"));
    SavedHttpRequest shr =
        (SavedHttpRequest) req.getSession().getAttribute("savedHttpRequest");

    // Without a saved request the back page, if any, gets a redirect; otherwise the login page is
    // forwarded to.
    if (shr == null) {
      if (!getBack(req).isEmpty()) {
        String absPage = getBack(req);
        res.sendRedirect(absPage);
      }
      else {
        setJspPage(this.getLoginPage(req,res), req);
        RequestDispatcher rd = this.getServletContext().
            getRequestDispatcher(this.getJspPage(req));
        rd.forward(req, res);

      }
    }
    else {
      // request the saved request now
      shr.loadRequest(req);

      // A back page takes priority over the saved request's own target.
      if (!getBack(req).isEmpty()) {
        String absPage = getBack(req);
        res.sendRedirect(absPage);
      }
      else if (shr.isUseSendRedirect()) {
        String delim;
        if (getRequestParameter(req, "logon").equals("")) {
          res.sendRedirect(shr.getCompleteRequestedURI());
        }
        else {
          // Picks the query delimiter: "/app/list.do?id=3" becomes "/app/list.do?id=3&logon=x",
          // while "/app/list.do" becomes "/app/list.do?logon=x"; a '?' at position 0 counts as no
          // query.
          if(shr.getCompleteRequestedURI().indexOf('?')>0){
            delim="&";
          }else{
            delim="?";
          }
          res.sendRedirect(shr.getCompleteRequestedURI() + delim +"logon=" +
                           getRequestParameter(req, "logon"));

        }
      }
      else {
        RequestDispatcher rd = this.getServletContext().
            getRequestDispatcher(shr.getServletPath()); // deve andare comunque forward al servletPath
        rd.forward(req, res);
      }
    }
  }

  /**
   * Process a request which isn't either a login or a logoff:
   * forwards to the login page.
   *
   * @param req, res
   */
  protected void otherCommands(HttpServletRequest req,
                               HttpServletResponse res) throws ServletException,
      IOException {
    // When someone is already logged on, the login page receives that user's login name and object
    // as request attributes.
    if (getLoginUser(req) != null) {
      req.setAttribute("login", getLoginUser(req).getLogin());
      req.setAttribute("utenteLogon", getLoginUser(req));
    }

    this.setJspPage(this.getLoginPage(req,res), req);
    RequestDispatcher rd = this.getServletContext().
        getRequestDispatcher(this.getJspPage(req));
    rd.forward(req, res);

  }


  /**
   * Expires every request cookie except JSESSIONID by sending it back with max age 0; the browser
   * drops it only if its stored domain and path match the server name and "/".
   */
  protected void removeCookie(HttpServletRequest req, HttpServletResponse res) {
    Cookie[] cookies = req.getCookies();
    if (cookies == null) {
      return;
    }
    for (Cookie thisCookie: cookies) {
      if (!(thisCookie.getName()).equals("JSESSIONID")) {
        // per rimuovere i COOKIE: scadenza 0 e valore null
        thisCookie.setMaxAge(0);
        thisCookie.setValue("null");
        thisCookie.setDomain(req.getServerName());
        thisCookie.setPath("/");
        res.addCookie(thisCookie);
      }
    }
  }

  @Override
 protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response) {
    HttpServletRequest req = request;
    HttpServletResponse res = response;

    try {

      // Echoes the incoming "logon" parameter; the login and logoff branches later overwrite this
      // attribute.
      req.setAttribute("logon", this.getRequestParameter(req, "logon"));

      // se ho il BACk inserisco nella SHR il BACk per non perderlo
      if (!getBack(req).isEmpty()) {
        SavedHttpRequest shr =(SavedHttpRequest) req.getSession().getAttribute("savedHttpRequest");
        if(shr == null){
          shr = new SavedHttpRequest();
        }
        shr.setUseSendRedirect(true);
        shr.getAllParametersNAttributes().addElement(new RequestAttribute("back",getBack(req)));
        req.getSession().setAttribute("savedHttpRequest",shr);
      }

      // Matches "checkSso" and other "check" commands but excludes "checkCC"; "ckcclnk" does not
      // start with "check" and is handled further down.
      if (getCmdIU(req).startsWith("check") && !getCmdIU(req).equals("checkCC")) {
        // if a login name password was provided, check
        // whether it's valid, if so forward to original request
        long l_checkLoginName = checkLoginName(req, res); //codice LONG
        if (l_checkLoginName == 5) {
          // se l'utente e il profilo sono abilitati all'utilzzo faccio la registrazione della sessione
        	if(checkLoginProfile(req)){
        		if(this.isFirstAccess(req) == false) {
        			
            // se non e' la prima sessione apro la pagina principale
        			this.loginOK(req, res);
        		}
        		else {
                // Forcing the page overrides any page chosen earlier for this request.
                this.forceJspPageRelative(this.getCheckCCPage(), req);
                RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
                    req));
                rd.forward(req, res);        			
        		}
        	}else{
        		this.loginKO(req, res);
        	}
        }
        else {
        	// Code 6 (expired password) sends the user to change it; modificaPasswordScaduta
        	// handles the "np" command that follows.
        	if (l_checkLoginName == 6 ) {
        		this.forceJspPageRelative("/newpassword.jsp", req);
    			RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
                req));
            rd.forward(req, res);
        	}
        	else {
        		this.loginKO(req, res);
        	}
        	
        }

      }
      else if (getCmdIU(req).startsWith("np")) {
    	  modificaPasswordScaduta(req, res);
      }
      // inserimento nuovo utente
      else if (getCmdIU(request).equals("ni")) {

        // Removing the user id makes the new-user form run without a logged-on user.
        req.getSession().removeAttribute("loginUser_id");
        setJspPage(this.getNewUserPage(), req);
        RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
            req));
        rd.forward(request, response);

        // logoff
      }
      else if (getCmdIU(request).equals("login")) {

        // The "login" command performs a logoff.
        logOff(req, res);

        // controllo control code
        //
      }
      else if (getCmdIU(request).equals("checkCC")) {

        if (checkControlCode(req)) {
          this.loginOK(req, res);
        }
        else {
          // On failure checkControlCode has normally set the check page; after an exception the
          // page already selected for the request is used.
          RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
              req));
          rd.forward(req, res);
        }

      }
      // controllo control code da un link con vlori precompilati
      else if (getCmdIU(request).equals("ckcclnk")) {

        // Both outcomes forward to the page set by checkControlCodeLink, which also leaves the
        // "_rp" result attribute for that page.
        if (checkControlCodeLink(req)) {
          RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
              req));
          rd.forward(req, res);
        }
        else {
          RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
              req));
          rd.forward(req, res);
        }

      }
      
      else if (getCmdIU(request).equals("cmcc")) {
    	  this.checkMailControlCode(req) ;
          RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
              req));
          rd.forward(req, res);
          
          
    	  
      }
      else if (getCmd(request).equals("showVersionInfo")) {
        _showVersionInfo(req, res);
      }
      else {

        // already logged in, handle ..
        otherCommands(req, res);
      }

    } catch (Exception e) {

      // Any exception reaches the user as a message and ends in loginKO, which clears the logon.
      this.sendMessage(req,e.getMessage());
      handleDebug(e,0);

      loginKO(req, res);
    }
  }

  /**
   * può essere abilitata solo per i profili che devo effettuare il primo accesso con il
   * codice di controllo
   *
   * @return boolean
   */
  protected boolean useControlCodeAccess() {
    // Returns false for every call; a subclass that returns true enables the first-access
    // control-code check in isFirstAccess.
    return false;
  }

  /**
   * controllo controlcode di un utente passando come parametri indirizzo e-mail e controllcode
   */
  protected boolean checkControlCodeLink(HttpServletRequest req) {
    // Confirms a control code from a link: without an e-mail the user is found by the code itself,
    // with one by the address, and on success the code is cleared and the user logged on under a
    // new session id; unlike checkControlCode, the valid flag is not changed.
    try {
      Users ute = this.getUser(req);
      String controlCode = getRequestParameter(req, "controlCode");
      String email = getRequestParameter(req,"e");

      
      // Prendo lo user richiesto
      if (email.isEmpty()) {
        
    	  ute.findUsersByControlCode(controlCode);
          
          // An empty code fails whatever the lookup returned; a DB state other than 1 means no
          // user holds that code.
          if (controlCode.isEmpty() || ute.getDBState() != 1) {
              this.sendMessage(req,
                      AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"));
              handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"), 2);
              setJspPageRelative(this.getCheckCCPage(), req);
              req.getSession().removeAttribute("utenteLogon");
              req.getSession().removeAttribute("loginUser_id");
              ResParm rp = new ResParm(false, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"));
              // Each outcome leaves a ResParm in "_rp" as well as the message, so the check page
              // can tell success from failure.
              req.setAttribute(LogonSvlt.REQ_ATTR_RP, rp);
              
              
              return false;
            }

            this.sendMessage(req,AbMessages.getMessage(getLocale(req),"CONTROL_CODE_OK"));
            handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));
            ute.setControlCode("");
            ute.save();
            // Clears any pending and previous logon before storing the confirmed user.
            req.getSession().removeAttribute("utenteCC");
            req.getSession().removeAttribute("utenteLogon");
            req.getSession().removeAttribute("loginUser_id");
            ResParm rp = new ResParm(true, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));
            
            req.setAttribute(LogonSvlt.REQ_ATTR_RP, rp);
            
          
            req.changeSessionId();
            req.getSession().setAttribute("utenteLogon", ute);
            req.getSession().
                setAttribute("loginUser_id", new Long(ute.getId_users()));
            this.setJspPageRelative(this.getCheckCCPage(), req);
        
    	return true;
    	  
      }else {
    	  
    	  
        ute.findUsersByEmail(email);
        
        if (ute.getDBState() != 1) {
            this.sendMessage(req,AbMessages.getMessage(getLocale(req),"CONTROL_CODE_FAIL"));
            handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"), 2);
            setJspPageRelative(this.getCheckCCPage(), req);
            req.getSession().removeAttribute("utenteLogon");
            req.getSession().removeAttribute("loginUser_id");
            ResParm rp = new ResParm(false, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"));
            req.setAttribute(LogonSvlt.REQ_ATTR_RP, rp);
            return false;
          }
        
    	  // The non-empty test rejects users whose code was already cleared: stored "" and
    	  // submitted "" fail.
    	  if ( (!ute.getControlCode().isEmpty()) &&(ute.getControlCode().equals(controlCode))) {
    		  

              this.sendMessage(req,AbMessages.getMessage(getLocale(req),"CONTROL_CODE_OK"));
              handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));
              ute.setControlCode("");
              ute.save();
              req.getSession().removeAttribute("utenteCC");
              req.getSession().removeAttribute("utenteLogon");
              req.getSession().removeAttribute("loginUser_id");
              ResParm rp = new ResParm(true, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));
              
              req.setAttribute(LogonSvlt.REQ_ATTR_RP, rp);
              
            
              req.changeSessionId();
              req.getSession().setAttribute("utenteLogon", ute);
              req.getSession().
                  setAttribute("loginUser_id", new Long(ute.getId_users()));
              this.setJspPageRelative(this.getCheckCCPage(), req);
          
      	return true;

    	  }else {
    		  this.sendMessage(req,AbMessages.getMessage(getLocale(req),"CONTROL_CODE_FAIL"));
              handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"), 2);
              setJspPageRelative(this.getCheckCCPage(), req);
              req.getSession().removeAttribute("utenteLogon");
              req.getSession().removeAttribute("loginUser_id");
              ResParm rp = new ResParm(false, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"));
              req.setAttribute(LogonSvlt.REQ_ATTR_RP, rp);
              return false;  
    		  
    		  
    	  }
    	
    
      }

    }
    catch (Exception e) {
      
      handleDebug(e);
      return false;
    }

  }
  
  public void modificaPasswordScaduta(HttpServletRequest req, HttpServletResponse res) {
	  ResParm rp = new ResParm(true);
	  try {
		  
		  
		  // Re-authenticates with the submitted login and password; 5 and 6 both pass, so an
		  // expired password can still be changed, while 0 gives "Login errato".
		  long l_checkLoginName = checkLoginName(req, res);
		  
		  
		  if (l_checkLoginName >=5) {
			  Users user = new Users(getApFull(req));
			  // A fresh Users object is used with the normal lookup only; a failed status skips
			  // the checks below and keeps the lookup's message for the error page.
			  rp = user.findLogonUtente(getLogin(req), getPassword(req), req.getRemoteAddr());
			  if (rp.getStatus()) {
				  String newPwd = getRequestParameter(req, "newpwd");
				  String newPwd2 = getRequestParameter(req, "newpwd2");
				  if (newPwd.equals(newPwd2)) {
					  //check lunghezza password
					  long lunghezzaPwd = getParm("PWD_REUSE_LUNGHEZZA").getNumeroLong();
					  // Minimum length applies only when PWD_REUSE_LUNGHEZZA is positive: with 8,
					  // "abc123" (6 characters) is rejected.
					  if (lunghezzaPwd > 0 && newPwd.length() < lunghezzaPwd) {
			    		    rp.setStatus(false);
			    		    rp.setMsg("Lunghezza Password errata.");
					  }
					  else {
						  
						  
						  // Any non-zero PWD_COMPLESSA turns on the complexity check, which also
						  // receives the minimum length.
						  boolean pwdComplessa = getParm("PWD_COMPLESSA").getNumeroInt()!= 0;
					    	//check caratteri speciali
					    	if (pwdComplessa && !Users.checkPwdComplessa(newPwd, lunghezzaPwd)) {
					    		rp.setStatus(false);
					    		rp.setMsg("La password non soddisfa i requisiti di complessità. Almeno 1 maiuscola, 1 minuscola, 1 numero, 1 carattere speciale tra @#$%-_!?^ .");
					    	} else {
					    		//check ultime password
					    		long pwdreuseTimes = getParm("PWD_REUSE_TIMES").getNumeroLong();
					    		// Password history is matched as the encrypted new password
					    		// followed by '|' inside the old-password string, and only when
					    		// PWD_REUSE_TIMES is positive.
					    		if (pwdreuseTimes > 0 && user.getOldPwd().indexOf(getApFull(req).getEncryptedPassword(newPwd)+"|") != -1) {
					    			rp.setStatus(false);
					    			rp.setMsg("La password è stata utilizzata già nelle ultime "+pwdreuseTimes+" volte.");
					    		} else {
					    			// The save's own ResParm decides success or the error message
					    			// shown.
					    			rp = user.salvaNuovaPassword(newPwd);
					    		}
					    	}
						  
					  }
					  
					  
				  } else {
					  rp.setStatus(false);
					  rp.setMsg("Le nuove password non coincide.");
				  }
					  
				  }
				  
			  
		  }else {
			  rp.setStatus(false);
			  rp.setMsg("Login errato");			  
		  }
		  
			  // Success opens the menu; any failure returns to the new-password page with the
			  // message prefixed by "Errore! ".
			  if (rp.getStatus()) {				  
				  this.forceJspPageRelative("/menu.jsp", req);
                  RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
                      req));
                  rd.forward(req, res);
			  } else {
				  this.forceJspPageRelative("/newpassword.jsp", req);
				  this.forceMessage(req, "Errore! "+rp.getMsg());
				  RequestDispatcher rd = this.getServletContext().getRequestDispatcher(this.getJspPage(
			                req));
			            rd.forward(req, res);
			  }
		  
		  
		  
	  }  catch (Exception e) {
	      this.sendMessage(req,e.getMessage());
	      handleDebug(e,0);

	      loginKO(req, res);
	    }
	  
	  
	  
  }
  

  
  protected String getCal(HttpServletRequest req) {
    // Reads the request parameter whose name is the inherited PARM_CAL.
    return getRequestParameter(req, PARM_CAL);
  }

  @Override
  protected String getBack(HttpServletRequest req) {
    // Keeps the inherited back page only when isLocalUrl accepts it; otherwise "" is returned,
    // which every caller here treats as no back page.
    String back = super.getBack(req);
    return isLocalUrl(back, req) ? back : "";
  }


}
