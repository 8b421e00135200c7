/*
 * Serves the admin page for application parameters (Parm records), which only profile 1 may reach,
 * by filling the hooks its base servlet calls for search, detail and new-record views. Those views
 * each get the same "listaTipiParm" list of parameter types. otherCommands handles the maintenance
 * commands: reset of caches and bundles, a test mail. The command name's suffix picks whether the
 * list or the detail page is shown afterwards. _init reloads the standard parameters and
 * _cambiaBool flips the numeric flag of one record.
 */
package it.quamezo.servlet;

import it.quamezo.common.Parm;
import it.quamezo.common.ParmCR;
import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.log._LogAdapter;
import it.quamezo.util.Out;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/admin/config/Parm.abl"})
public class ParmSvlt extends AblServletSvlt {		

	/** Determina quali profili possono accedere alla servlet
	 * @return String con l'elenco degli id separati da virgola (es:'1,2').*/
	@Override 
	protected String getGrantedProfiles() {
		// A single profile id with no comma, so only profile 1 is granted.
		return "1"; // Solo Admin
	}
	
	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}
	
	@Override
	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
		// The same attribute is set in fillComboAfterSearch and prepareNewRecord, so the page's
		// type list is filled whichever view is rendered.
		req.setAttribute("listaTipiParm",	(new Parm(getApFull(req))).findTipiParm());
	}
	
	@Override
	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("listaTipiParm",	(new Parm(getApFull(req))).findTipiParm());
	}
	
	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new Parm(getApFull(req));
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		ParmCR CR = new ParmCR(getApFull(req));
		// The criteria object carries the logged-in user's id.
		CR.setId_user(getLoginUserId(req));
		return CR;
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("listaTipiParm",	(new Parm(getApFull(req))).findTipiParm());
	}

	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// For "init" this method does nothing. Every other command also requires the logged-in
		// user to have profile 1, checked again here besides getGrantedProfiles.
		if (!getCmd(req).equals("init")) {
			if (getLoginUser(req).getId_userProfile()==1) {
				// Matched by prefix. Exactly "_RST_ALL" returns to the search list, while any
				// longer variant such as "_RST_ALL_D" shows the detail.
				if (getCmd(req).startsWith("_RST_ALL")) {
					// Parameters
					apFull.resetCurrentApParms();
					// Status Messages
					StatusMsg.deleteAllMsg(getApFull());
					// Language
					getJspLangPages().clear();
					DBAdapter.resetHashtables(getApFull().getApCode());
					AcServlet.resetStaticVars();
					StringBuilder msg = new StringBuilder("Ht parametri cancellata e ricaricata. Dictionary Resource Bundle ricaricati.");
					// Whether the log database is created only changes the message text, not which
					// page follows.
					boolean result = _LogAdapter.createLogDatabase(apFull);
		            if (result) {
		            	msg.append("<br>Database Log creato correttamente.");
		            }
		            else {
		            	msg.append("<br>ERRORE! Impossibile creare database Log.");
		            }
					sendMessage(req,msg.toString());
					if (getCmd(req).equals("_RST_ALL")) {
						search(req, res);
					}
					else {
						showBean(req, res);
					}
				}
				else if (getCmd(req).startsWith("_RST_BUNDLE")) {
					// Language
					apFull.getAp().reloadAllResourceBundles();
					getJspLangPages().clear();
					sendMessage(req, "Dictionary Resource Bundle ricaricati");
					if (getCmd(req).equals("_RST_BUNDLE")) {
						search(req, res);
					}
					else {
						showBean(req, res);
					}
				}
				else if (getCmd(req).startsWith("_TEST_MAIL")) {
					// The outcome goes to the user: a fixed success text, or the error message
					// from ResParm.
					ResParm rp = Parm.sendTestMail(apFull);
					if (rp.getStatus()) {
						sendMessage(req, "Test email inviata correttamente.");
					}
					else {
						sendMessage(req, rp.getErrMsg());
					}
					// Here the choice is by suffix: "_TEST_MAIL_D" shows the detail, while
					// "_TEST_MAIL" or any other variant goes to the list.
					if (getCmd(req).endsWith("_D")) {
						showBean(req, res);
					}
					else {
						search(req, res);
					}
				}
				else {
					// Unknown commands from a profile-1 user fall back to the search list.
					search(req, res);
				}
			}
			else {
				sendMessage(req,"ERRORE! permessi mancanti!"); 
				search(req, res);
			}
		}
	}
	
	/** Ricarica i parametri standard dell'applicazione.
	 * @param req - Può contenere newPwd1 */
	public void _init(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req);
		// This check uses the user id, not the profile, so only the user with id 1 may reload,
		// unlike the commands in otherCommands.
		if (getLoginUser(req).getId_users() == 1) {
			StringBuilder msg = new StringBuilder("Ricaricati parametri standard.");
			// Runs in the request itself, which the reload needs until it ends.
			try {
				// Gets the web application's real root path and the optional "newPwd1" request
				// value.
				Parm.initMainParms(apFull, req, getServletContext().getRealPath(""), getRequestParameter(req, "newPwd1"));
				getLoginUser(req).initApplicationParms(apFull); // Init users parms
			}
			catch (Exception e) {
				// The stack trace is printed into an Out built on System.out, and its collected
				// text is appended to the message shown to the user.
				Out o = new Out(System.out);
				e.printStackTrace(o);
				msg.append("<br>ERRORE! Probabile mancanza database log. "+o.getMsg());
			}
			sendMessage(req, msg.toString());
			search(req, res);
		}
		else {
			sendMessage(req,"ERRORE! permessi mancanti!");
			search(req, res);
		}
	}
	
	/** Cambia il valore booleano del Parm (1 -> 0 o viceversa)
	 * @param req - Deve contenere id_parm identificativo del Parm */
	public void _cambiaBool(HttpServletRequest req, HttpServletResponse res) {		
		getApFull(req);
		Parm bean = new Parm(getApFull(req));
		long l_id_parm = getRequestLongParameter(req, "id_parm");
		bean.findByPrimaryKey(l_id_parm);
		// Any value other than 1 becomes 1. For example, 1 gives 0, 0 gives 1 and 5 gives 1.
		bean.setNumero(bean.getNumero()==1 ? 0 : 1);
		ResParm rp = bean.save();
		if (rp.getStatus()) {
			sendMessage(req, "Aggiornamento Effettuato");
		}
		else {
			sendMessage(req, "Errore! "+rp.getMsg());
		}
		search(req, res);
	}
}
