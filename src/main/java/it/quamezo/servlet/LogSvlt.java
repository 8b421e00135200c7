/*
 * Admin servlet for Log records at /admin/config/Log.abl, plugging the Log and LogCR beans into
 * the AblServletSvlt request cycle. Besides the inherited search and detail flow, it handles two
 * crontab-log actions, download and clear. Each of these requires the login user's grant on the
 * Log table to be at least 2. It also offers a bulk delete driven by search criteria that are
 * always scoped to the current login user.
 */
package it.quamezo.servlet;

import it.quamezo.common.Users;
import it.quamezo.common.UsersCR;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CrontabThread;
import it.quamezo.db.ResParm;
import it.quamezo.log.Log;
import it.quamezo.log.LogCR;
import it.quamezo.util.AbMessages;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns={"/admin/config/Log.abl"})
public class LogSvlt extends  AblServletSvlt {

	 

	protected void fillComboAfterDetail(it.quamezo.db.DBAdapter beanA,  HttpServletRequest req, HttpServletResponse res) {
	}
	   
	
	 
	protected void fillComboAfterSearch(it.quamezo.db.CRAdapter CR,  HttpServletRequest req, HttpServletResponse res) {
 		// The users combo stored in listaUsers is read through criteria built from the login user.
 		UsersCR CRU = new UsersCR(getLoginUser(req));
 		
  		req.setAttribute("listaUsers", new Users(getApFull(req)).findByCR(CRU, 0, 0));
 	}
	
	 
	protected it.quamezo.db.DBAdapter getBean(HttpServletRequest req) { return new Log(getApFull(req));}  
	
 	 
	protected it.quamezo.db.CRAdapter getBeanCR(HttpServletRequest req) {return new LogCR(getApFull(req));}

	protected boolean isSimpleServlet(HttpServletRequest req) {return false;}
	
	
	protected void prepareNewRecord(HttpServletRequest req,   HttpServletResponse res) {
		 
	}
	
	protected void addRows(HttpServletRequest req,  HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req); 
		Log bean = new Log(apFull);
		try {
 
			// Only the delClog action is handled here; every other act falls through to a plain
			// search, so this override never adds rows itself. In both the delClog grant and
			// no-grant branches, the list is redisplayed by search afterwards.
			if (getAct(req).equals("delClog")) {
				if (getLoginUserGrant(req, bean.getTableBeanName()) >= 2L) {
					ResParm rp = CrontabThread.clearLog(apFull); 
					if (rp.getStatus()) {
						// The message names the file from the DAILY_CRONTAB_MAIN_LOG_FILE
						// parameter, not a path returned by clearLog.
						sendMessage(req, "File crontab log " +getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto()+ " cancellato.");
					} else {
						sendMessage(req, "Attenzione! Impossibile cancellare il file crontab log " +getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto()+": " +rp.getMsg());
					}
						
				} else
					sendGrantMessage(req, AbMessages.getMessage(this.getLocale(req), "GRANT_NO_RM"));
				search(req, res);
			} else 				
				search(req, res);
			
			
		} catch (Exception e) {
			// Any exception in the branch reports a save failure and shows the bean detail instead
			// of the list.
			forceMessage(req, AbMessages.getMessage(this.getLocale(req), "SAVE_FAIL"));
			showBean(req, res);
		}
	}	
	
	protected ResParm beforeSearch(HttpServletRequest req, HttpServletResponse res) {
 		// The login user's id is exposed as a string for the search page before the inherited
 		// search runs.
 		req.setAttribute("id_logonUsers", String.valueOf( getLoginUser(req).getId_users()));
		return super.beforeSearch(req, res);
	}

	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// Matches a request path ending in Crontab.log or the getClog command, so the file can be
		// fetched by path or by cmd; every other command goes to the parent.
		if (req.getServletPath().endsWith("Crontab.log") || getCmd(req).equals("getClog")) {
    		Log bean = new Log(getApFull(req));
    		if (getLoginUserGrant(req, bean.getTableBeanName()) >= 2L) {
    			// The file path comes from the same DAILY_CRONTAB_MAIN_LOG_FILE parameter named in
    			// the delClog messages.
    			String cLogFile = getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto();
    			LogSvlt.this.sendFile(cLogFile, req, res);
    		} else {
    			sendGrantMessage(req, AbMessages.getMessage(this.getLocale(req), "GRANT_NO_RM"));
    			search(req, res); 		
    		}
    	} else
    		super.otherCommands(req, res);
	}
	
	public void _delLogByCr(HttpServletRequest req, HttpServletResponse res) {
		ApplParmFull apFull = getApFull(req); 
		Log bean = new Log(apFull);
		LogCR CR = new LogCR(apFull);
		fillObject(req, CR);
		// The criteria are filled from request fields first, and the logon user id is set
		// afterwards, so a request value cannot replace it.
		CR.setId_logonUsers(this.getLoginUserId(req));
 		ResParm rp = bean.cancellazioneMassiva(CR);
		// The ResParm message is forced onto the page whether the bulk delete succeeded or not.
		forceMessage(req,  rp.getMsg());
		search(req, res);
	}
	
	
	
 	
}
