/*
 * Logon servlet that authenticates users and manages the session around login, logout,
 * control-code confirmation and expired-password change. processRequest dispatches on the cmd
 * parameter. Check commands run checkLoginName, whose codes 5 (accepted), 6 (password expired) and
 * 0 (failure) choose between loginOK, the new-password page and loginKO. The logged-in state lives
 * in the session attributes loginUser_id and utenteLogon, while a user awaiting a control code is
 * kept in utenteCC. A back page saved in a SavedHttpRequest lets loginOK send the user on after
 * login.
 */
package it.quamezo.servlet;

import it.quamezo.common.Users;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.PasswordPolicy;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Logon4Svlt extends it.quamezo.servlet.AcServlet {
		
	
	private static final long serialVersionUID = -5657448353767857734L;

	 


	public Logon4Svlt() {
		super();		
	} 
	
	public void _showVersionInfo(HttpServletRequest req, HttpServletResponse res) {
		// _cn names the version source: the DBAdapter class name and LTE are special cases, and
		// anything else is loaded by class name.
		String className = getRequestParameter(req, "_cn");
		String value;
		try {
			if (className.equals("it.quamezo.db.DBAdapter"))
				value = DBAdapter.getVersionLog(); // metodo statico
			else if (className.equals("LTE"))
				value = this.getLoginUser(req).getVersionHtmlLog();
			else {
				Class<?> x = Class.forName(className);   
				// only classes exposing version info may be instantiated
				if (!Debug.class.isAssignableFrom(x))
					throw new ClassCastException(className);
				// Instantiation needs a public no-argument constructor; a failure here or in the
				// lookup is caught below.
				Debug obj = (Debug) x.newInstance();
				value = obj.getSoftwareVersionLog();
			}
		} catch (Exception e) {
			// The exception message becomes the reply text, e.g. the class name for a class that
			// is not a Debug.
			value = e.getMessage();
		} 
		// Version text and error message go through the same HTML conversion before being sent.
		sendHtmlMsgResponse(req, res, DBAdapter.convertStringToHtml(value));
	}
	
	protected boolean checkControlCode(HttpServletRequest req) {
		try	{
			Users ute = getUser(req);
       		// The pending user is the one isFirstAccess moved into utenteCC; without it the check
       		// fails at once.
       		ute = (Users) req.getSession().getAttribute("utenteCC");       				
       		if (ute == null)
       			return false;
       				
       		// Reloaded by primary key, so the comparison uses the stored control code rather than
       		// the copy held in the session.
       		ute.findByPrimaryKey(new Long(ute.getId_users()));
       		String controlCode = this.getRequestParameter(req, "controlCode");
       		// On mismatch the control-code page is set again, so processRequest forwards back to
       		// it.
       		if (!ute.getControlCode().equals(controlCode)) {
       			sendMessage(req, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"));   
       			handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"), 2);       			
       			setJspPageRelative(getCheckCCPage(), req); 
       			return false;
       		}   
       		sendMessage(req, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));
       		handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));       		
       		// Clearing the code makes later logins pass isFirstAccess without a code; FlgValido S
       		// marks the user as confirmed.
       		ute.setControlCode("");
       		ute.setFlgValido("S");
       		ute.save();
       		req.getSession().removeAttribute("utenteCC");
       		// The session id is changed before the user is stored as logged in, so the id used
       		// while unconfirmed does not carry the logged-in state.
       		req.changeSessionId();
       		req.getSession().setAttribute("utenteLogon", ute);
       		req.getSession().setAttribute("loginUser_id", new Long (ute.getId_users())); 
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}
		return true;
	}
 	
	protected boolean checkMailControlCode(HttpServletRequest req) {
		try	{
			Users ute = getUser(req);
       		ute = (Users) req.getSession().getAttribute("utenteCC");       				
       		if (ute == null)
       			return false;
       				
       		ute.findByPrimaryKey(new Long(ute.getId_users()));
       		String controlCode = "";
       		// Unlike checkControlCode, a missing or empty parameter is normalised to an empty
       		// string, and FlgValido is left unchanged on success.
       		if (req.getParameter("controlCode")!= null && !req.getParameter("controlCode").equals("") )
       			controlCode = req.getParameter("controlCode");
       		if (!ute.getControlCode().equals(controlCode)) {
       			sendMessage(req, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"));   
       			handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"), 2);       			
       			setJspPageRelative(getCheckCCPage(), req); 
       			return false;
       		}   
       		sendMessage(req, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));
       		handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));       		
       		ute.setControlCode("");
       		ute.save();
       		req.getSession().removeAttribute("utenteCC");
       		req.changeSessionId();
       		req.getSession().setAttribute("utenteLogon", ute);
       		req.getSession().setAttribute("loginUser_id", new Long (ute.getId_users())); 
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}
		return true;
	}
 
	
	
	protected long checkLoginName(HttpServletRequest req, HttpServletResponse res) {
		try {
			ResParm rp;
       		Users  utente = getUser(req);
       		// The SSO path runs only for the checkSso command when the SINGLE_SIGN_ON parameter is
       		// the text true; an empty loginSso yields a failed ResParm.
       		if ( this.getCmdIU(req).equals("checkSso") 
       				&& getParm("SINGLE_SIGN_ON").getTesto().equals("true") ) {
       			
       			String loginSso = this.getRequestParameter(req,"loginSso");
       			if (!loginSso.isEmpty())
              		rp = utente.findLogonUtenteSso(loginSso,  req.getRemoteAddr());
       			else
           			rp = new ResParm(false);
       		} else { 
       			// NON C'E' TEST AD HOC SULL'UTENTE ALLA SOLITA MA SI LOGA TRAMITE LA
       			// FUNZIONE findLogonUtente DELLA GESTIONE UTENTI
       			rp = utente.findLogonUtente(getLogin(req), getPassword(req), req.getRemoteAddr());
       			// DB state 0 after the normal lookup triggers a second attempt with the super
       			// password; state 1 from that attempt marks the user as super.
       			if (utente.getDBState() == 0) {
      				// CONTROALLO PASSWORD DI SUPER E FORZO IL FLAG
       				rp = utente.findLogonUtentePwdSuper(getLogin(req), getPassword(req), req.getRemoteAddr());
      				if (utente.getDBState() == 1)
      					utente.setFlgSuper(1);
       			}
       		}
       		// When getUser returns null, only a debug line is written and the result is 0.
       		if (utente!=null) {
       			if (rp.getStatus()) {  
       				// Expiry is checked only for users not on a domain controller; code 6 is
       				// returned before any session state is written, so the user is not yet logged
       				// in.
       				if (utente.getFlgUsaDomainController()== 0 && utente.isPasswordScaduta())
       					return 6;
       				HttpSession session = req.getSession();
       				// The id is rotated before loginUser_id is stored, so the pre-login session id
       				// never carries the login.
       				req.changeSessionId();
      		        handleDebug("Ok. Recording loginuser_id in the session.");
      		        session.setAttribute("loginUser_id", new Long (utente.getId_users()));
      		        // The remote host is resolved to an address and then reverse-resolved to a
      		        // host name, which is stored with the IP on the user; a lookup failure lands
      		        // in the catch and yields 0.
      		        String ip = req.getRemoteHost();    
    		        InetAddress ia = InetAddress.getByName( ip );

    		        byte[] ipBytes = ia.getAddress(); 
    		        ia = InetAddress.getByAddress( ipBytes);
       		        utente.setCurrentHostname( ia.getHostName());
       		        utente.setCurrentIp( ip);
      		        
      		        session.setAttribute("utenteLogon", utente);
      		        req.setAttribute("logon", "logonOk");
      		        // 5 tells processRequest the credentials were accepted; the profile and
      		        // first-access checks still follow.
      		        return 5;
       			}
       			else {
       				handleDebug(rp.getMsg());
					forceMessage(req, rp.getMsg());
					return 0;
       			}
       		} else
       			handleDebug(AbMessages.getMessage(getLocale(req), "LOGIN_FAIL") + " Login: " +getLogin(req));
		} catch (Exception e) {
			e.printStackTrace();
			handleDebug(e);
		}
	    return 0;	    
	}
	
 
	protected String getCheckCCPage() {
		// A controlCodePage webapp resource overrides the default controlCode.jsp.
		if (!this.getWebappResource("controlCodePage").equals(""))
			return this.getWebappResource("controlCodePage");
		else
			return "controlCode.jsp";
	}
	

	
	protected String getLogin(HttpServletRequest req) {
		return getRequestParameter(req, "login");
	}
	
	protected String getPassword(HttpServletRequest req) {
		return getRequestParameter(req, "pwd");
	}
	
	protected boolean isFirstAccess(HttpServletRequest req) {  
		// useControlCodeAccess returns false here, so this is false unless a subclass enables it.
		// When enabled, a user with a stored control code leaves the logged-in state and is parked
		// in utenteCC until checkControlCode succeeds.
		if (this.useControlCodeAccess()) {
			try	{
				Users ute = getUser(req);
        		ute = (Users) req.getSession().getAttribute("utenteLogon");       				
        		// A missing utenteLogon throws inside the try and is treated as not a first
        		// access.
        		ute.findByPrimaryKey(new Long(ute.getId_users()));
        		if (ute.getControlCode().equals("")) 
       				return false;
        		req.getSession().removeAttribute("loginUser_id");
        		req.getSession().removeAttribute("utenteLogon");
    			req.getSession().setAttribute("utenteCC", ute);
    			sendMessage(req, AbMessages.getMessage("LOGIN_FIRST_ACCESS") +" " +  ute.getEMail());
			} catch (Exception e) {
				handleDebug(e);
				return false;
			}
		} else
			return false;
		return true;
	} 
	
	
	
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}
	
	
	
	protected void loginKO(HttpServletRequest req, HttpServletResponse res) {
		// The login attributes are dropped but the session itself is kept, unlike logOff.
		req.getSession().removeAttribute("loginUser_id");
		req.getSession().removeAttribute("utenteLogon");  
		if (isUseLogonCookie())
			removeCookie(req,res);
		req.setAttribute("logon", "logoffOk");
		sendMessage(req, AbMessages.getMessage(getLocale(req), "LOGIN_FAIL"));
        try {
          	// The back page is used only if isIncludablePage accepts it; otherwise the login page
          	// is forwarded.
          	if (!getBack(req).isEmpty() && isIncludablePage(getBack(req))) {
        		String absPage = getBack(req);
        		setJspPageRelative(absPage, req);
        	} else
        		setJspPage(getLoginPage(req, res), req); 
			RequestDispatcher rd =
			        getServletContext().getRequestDispatcher(getJspPage(req));
			rd.forward(req, res);
		} catch (Exception e) {handleDebug(e, 0);}
	}   
	
	
	protected void logOff(HttpServletRequest req, HttpServletResponse res) {

        Users user = getLoginUser(req);
        // The user's logOff records the logout with the remote address before the session is
        // invalidated entirely.
        if (user != null)
			getLoginUser(req).logOff(req.getRemoteAddr());
          
        req.getSession().removeAttribute("loginUser_id");
      	req.getSession().removeAttribute("utenteLogon");
     	req.getSession().invalidate();      
		if (this.isUseLogonCookie())
			removeCookie(req,res);
		req.setAttribute("logon", "logoffOk");
		// An empty message is forced here, whereas loginKO sends LOGIN_FAIL.
		forceMessage(req, "");
        try {
          	if (!getBack(req).isEmpty() && isIncludablePage(getBack(req))) {
        		String absPage = getBack(req);
        		setJspPageRelative(absPage, req);
        	} else
        		setJspPage(getLoginPage(req, res), req); 
			RequestDispatcher rd =
			        getServletContext().getRequestDispatcher(getJspPage(req));
			rd.forward(req, res);
		} catch (Exception e) {handleDebug(e, 0);}
	}   
	
	protected void loginOK(HttpServletRequest req, HttpServletResponse res) throws Exception {
		if (this.isUseLogonCookie()) {
			handleDebug("METTO I COOKIE");
			putLogonCookie(req,res); 
		}
		sendMessage(req, AbMessages.getMessage(getLocale(req), "LOGIN_OK"));
		
		// The saved request decides where a successful login goes. With none, a local back URL is
		// redirected to, and anything else forwards to the login page.
		SavedHttpRequest shr =  (SavedHttpRequest) req.getSession().getAttribute("savedHttpRequest");
		if  (shr == null) { 
			// isLocalUrl guards the redirect target; a non-local back value is ignored.
			if (!getBack(req).isEmpty() && isLocalUrl(getBack(req), req)) {
				String absPage = getBack(req);
				res.sendRedirect(absPage);
			} else {
				setJspPage(getLoginPage(req, res), req);
				RequestDispatcher rd =
				        getServletContext().getRequestDispatcher(getJspPage(req));
				rd.forward(req, res);
			}
		} else {
			 // The saved parameters and attributes are restored into this request before back is
			 // read again.
			 shr.loadRequest(req);
			
			 if (!getBack(req).isEmpty() && isLocalUrl(getBack(req), req)) {
					String absPage = getBack(req);
					res.sendRedirect(absPage);
			 } else {
				 if (shr.isUseSendRedirect()) {
					if (this.getRequestParameter(req, "logon").equals("")) {
						res.sendRedirect(shr.getCompleteRequestedURI());
					} else {
						String delim;
						// indexOf greater than 0 picks &. For example, /app/page?x=1 becomes
						// /app/page?x=1&logon=ok, while /app/page becomes /app/page?logon=ok.
						if (shr.getCompleteRequestedURI().indexOf('?')>0)
							delim = "&";
						else
							delim = "?";
						res.sendRedirect(shr.getCompleteRequestedURI() + delim +"logon=" +this.getRequestParameter(req, "logon"));							
					}
				 } else {
					 // Without send-redirect, the saved servlet path is forwarded within the same
					 // request.
					 RequestDispatcher rd =
						        getServletContext().getRequestDispatcher(shr.getServletPath());
					 rd.forward(req, res);
				 }
			 }
		}
		
	}  
	
	/**
	 * DEFAULT
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */	
	protected void otherCommands(HttpServletRequest req,  HttpServletResponse res) throws ServletException, IOException {
        if (getLoginUser(req)!= null) {  // perche' dici di avere fatto il login
        	req.setAttribute("login", getLoginUser(req).getLogin());
        	req.setAttribute("utenteLogon", getLoginUser(req));
        }
  		setJspPage(getLoginPage(req, res), req);
         RequestDispatcher rd =
        		 getServletContext().getRequestDispatcher(getJspPage(req));
         rd.forward(req, res);
	}   	
	
	protected void removeCookie(HttpServletRequest req, HttpServletResponse res) {
	    
		
		Cookie[] cookies = req.getCookies();
		if (cookies == null)
			return;
        for ( Cookie thisCookie : cookies)    {
        	// JSESSIONID is kept so the container session survives. Every other cookie is sent
        	// back with max age 0, value null, the server name as domain and path /, which makes
        	// the browser drop it.
        	if (!thisCookie.getName().equals("JSESSIONID")){
        		thisCookie.setMaxAge(0);
        		thisCookie.setValue("null");
        		thisCookie.setDomain(req.getServerName());
        		thisCookie.setPath("/");
        		res.addCookie(thisCookie);        		
        	}
        }
	}
	
 

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) {
	   	
		HttpServletRequest req  = request;
		HttpServletResponse res = response;
		try {
       		// The logon parameter is copied into an attribute so the forwarded pages can read it.
       		req.setAttribute("logon", getRequestParameter(req, "logon")); 
        	
       		// A non-empty back is stored in the session's SavedHttpRequest, reusing an existing
       		// one, with send-redirect off, so loginOK forwards or redirects there after login.
       		if (!this.getBack(req).isEmpty()) {
        		SavedHttpRequest shr =  (SavedHttpRequest) req.getSession().getAttribute("savedHttpRequest");
		    	if  (shr == null) 
		    		shr =  new SavedHttpRequest();
		    	shr.setUseSendRedirect(false);
		    	shr.getAllParametersNAttributes().addElement(new RequestAttribute("back", getBack(req)));
		    	req.getSession().setAttribute("savedHttpRequest", shr);    			
        	}

        	// checkCC also starts with check, so it is excluded here and handled by its own branch
        	// below.
        	if (getCmdIU(req).startsWith("check") && !getCmdIU(req).equals("checkCC")) {
        		long l_checkLoginName = checkLoginName(req, res);
        		if (l_checkLoginName == 5) {
        		
        			// checkLoginProfile can still reject a login that checkLoginName accepted.
        			if (checkLoginProfile(req)) {
						if (!(isFirstAccess(req))) {
							loginOK(req, res);
						} else {
							// A first access sends the user to the control-code page instead of
							// completing the login.
							forceJspPageRelative(this.getCheckCCPage(), req); 
							RequestDispatcher rd =
									getServletContext().getRequestDispatcher(getJspPage(req));
							rd.forward(req, res);
						}
        			} else {
        				loginKO(req, res); 
        			}        		 
        		} else if (l_checkLoginName == 6) {
        			_callNewPasswordChangePage(req, res);
        		} else
        			loginKO(req, res); 
        			
        	} else if (getCmdIU(req).startsWith("np")) 
        		modificaPasswordScaduta(req, res);
        	else if (getCmdIU(request).equals("ni")) { 
				// Any logged-in id is removed before the new-user page is shown.
				req.getSession().removeAttribute("loginUser_id");
				setJspPage(getNewUserPage(), req);
				RequestDispatcher rd =
						getServletContext().getRequestDispatcher(getJspPage(req));
				rd.forward(request, response);
			} else if (getCmdIU(request).equals("login")) 
				logOff(req, res);
        	else if (getCmdIU(request).equals("checkCC")) {
        		if (checkControlCode(req)){
        			loginOK(req, res); 
        		} else {
        			// On failure the forward goes to whatever page checkControlCode set, which is
        			// the control-code page on a mismatch.
        			RequestDispatcher rd =
							getServletContext().getRequestDispatcher(getJspPage(req));
					rd.forward(req, res);
        		}		
        	} else if (getCmdIU(request).equals("ckcclnk")) {
        		// Both outcomes forward to the page the check set, with the session already
        		// updated or cleared.
        		if (checkControlCodeLink(req)){
        			RequestDispatcher rd =
							getServletContext().getRequestDispatcher(getJspPage(req));
					rd.forward(req, res);        			
        		} else {
        			RequestDispatcher rd =
							getServletContext().getRequestDispatcher(getJspPage(req));
					rd.forward(req, res);
        		}		
        	} else if (getCmdIU(request).equals("cmcc")) {
        		// The result is ignored; the page chosen inside the check is forwarded.
        		checkMailControlCode(req);
        		RequestDispatcher rd =
						getServletContext().getRequestDispatcher(getJspPage(req));
				rd.forward(req, res);
        	} else if (getCmd(request).equals("showVersionInfo"))
        		this._showVersionInfo(req, res);
        	else if (getCmdIU(request).equals("callNewPasswordChangePage")) {
        		_callNewPasswordChangePage(req, res);
        	} else        				 
				otherCommands(req, res);
		} catch (Exception e) {
			// The exception's message is shown and the request ends as a failed login.
			sendMessage(req, e.getMessage());
			handleDebug(e, 0);
			loginKO(req,res);
		}
	}
	
	protected boolean useControlCodeAccess() {
		// Subclass hook; false disables the control-code step in isFirstAccess.
		return false;
	}
	
	protected boolean checkControlCodeLink(HttpServletRequest req) {
		try	{
			Users ute = getUser(req);
       		String controlCode = getRequestParameter(req, "controlCode");
       		// The link flow identifies the user by the code alone; a DB state of 1 is taken as a
       		// match.
       		ute.findUsersByControlCode(controlCode);
       		if (ute.getDBState()!= 1) {
       			sendMessage(req, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"));   			
       			handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_FAIL"), 2);
       			setJspPageRelative(getCheckCCPage(), req);
       			req.getSession().removeAttribute("utenteLogon");
       			req.getSession().removeAttribute("loginUser_id");       			
       			return false;
       		}   
       		sendMessage(req, AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));
       		handleDebug(AbMessages.getMessage(getLocale(req), "CONTROL_CODE_OK"));       		
       		ute.setControlCode("");
       		ute.save();
       		req.getSession().removeAttribute("utenteCC");
       		// All prior login state is cleared before the session id changes and the user is
       		// stored as logged in.
       		req.getSession().removeAttribute("utenteLogon");
       		req.getSession().removeAttribute("loginUser_id");
       		
       		req.changeSessionId();
       		req.getSession().setAttribute("utenteLogon", ute);
       		req.getSession().setAttribute("loginUser_id", new Long (ute.getId_users()));
       		setJspPageRelative(getCheckCCPage(), req);       		
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}
		return true;
	}
	
	public void modificaPasswordScaduta(HttpServletRequest req, HttpServletResponse res) {
		ResParm rp = new ResParm(true);
		try {
 			// The old credentials are rechecked; >= 5 accepts both a normal login (5) and an
 			// expired password (6).
 			long l_checkLoginName = checkLoginName(req, res);
        	if (l_checkLoginName >= 5) {
        		Users user = new Users(getApFull(req));
    			// A fresh Users bean is loaded with the same credentials to supply the old
    			// password for the policy check.
    			rp = user.findLogonUtente(getLogin(req), getPassword(req), req.getRemoteAddr());
        		if (rp.getStatus()) {
        			String newPlainPwd = this.getRequestParameter(req, "newpwd");
        			String newPwd2 = this.getRequestParameter(req, "newpwd2");
        			if (newPlainPwd.equals(newPwd2)) {
        				PasswordPolicy pp = new PasswordPolicy(getApFull());
        				// The policy is checked against the old password with language code it;
        				// the password is saved only if it passes.
        				rp = pp.checkPasswordPolicy(newPlainPwd, user.getOldPwd(), "it");
        				if (rp.getStatus())
        					rp = user.salvaNuovaPassword(newPlainPwd);
        			} else {
        				rp.setStatus(false);
        				rp.setMsg("Le nuove password non coincidono.");
        			}
        		}
			} else {
				rp.setStatus(false);
				rp.setMsg("Login errato");
			}
        	
        	if (rp.getStatus()) {
            	// Success forwards to the menu; any failure reopens newpassword.jsp with the
            	// message prefixed by Errore!.
            	forceJspPageRelative("/_inc-menu.jsp", req);
                RequestDispatcher rd =
        		    	getServletContext().getRequestDispatcher(getJspPage(req));
        		rd.forward(req, res);
        	} else {
        		forceJspPageRelative("/newpassword.jsp", req);
        		forceMessage(req, "Errore! " + rp.getMsg());
                RequestDispatcher rd =
        		    	getServletContext().getRequestDispatcher(getJspPage(req));
        		rd.forward(req, res);
        	}
			
		} catch (Exception e) {
			sendMessage(req, e.getMessage());
			handleDebug(e, 0);
			loginKO(req,res);
		}	
	}
	
	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res) {
		// An empty JSP page falls back to the admin menu include.
		return (getJspPage(req).isEmpty()? "/admin/menu/_inc-menu.jsp": getJspPage(req));
	}
	
	
	public void _callNewPasswordChangePage(HttpServletRequest req, HttpServletResponse res) {
		// Forwarding errors are only logged, so the response may be left empty.
		forceJspPageRelative("newpassword.jsp", req);
    	RequestDispatcher rd =
		    	getServletContext().getRequestDispatcher(getJspPage(req));
		try {
			rd.forward(req, res);
		} catch (Exception e) {
			handleDebug(e, 0);
		}
	}
	
}
