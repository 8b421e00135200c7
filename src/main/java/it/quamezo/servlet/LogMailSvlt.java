/*
 * Admin servlet for mail log records at /admin/config/LogMail.abl, built on AblServletSvlt hooks.
 * getBean and getBeanCR supply LogMail and LogMailCR objects, and the fill methods put a record's
 * attachments or the user list into request attributes. It also manages the crontab log file named
 * by DAILY_CRONTAB_MAIN_LOG_FILE: addRows clears it on act "delClog" and otherCommands sends it,
 * both only to users with a grant of at least 2 on the Log table bean. _delLogMailByCr deletes the
 * records matched by the submitted criteria in one call.
 */
package it.quamezo.servlet;

import it.quamezo.common.Users;
import it.quamezo.common.UsersCR;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.CrontabThread;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.log.Log;
import it.quamezo.log.LogMail;
import it.quamezo.log.LogMailCR;
import it.quamezo.util.AbMessages;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/admin/config/LogMail.abl" })
public class LogMailSvlt extends AblServletSvlt {

    @Override
    protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res) {
        LogMail bean = (LogMail)beanA;
        req.setAttribute("listaAllegati", bean.getAllegati());
    }

    @Override
    protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
        UsersCR CRU = new UsersCR(getLoginUser(req));
        req.setAttribute("listaUsers",new Users(getApFull(req)).findByCR(CRU,0,0));
    }

    @Override
    protected DBAdapter getBean(HttpServletRequest req) {
        return new LogMail(getApFull(req));
    }

    @Override
    protected CRAdapter getBeanCR(HttpServletRequest req) {
        return new LogMailCR(getApFull(req));
    }

    @Override
    protected boolean isSimpleServlet(HttpServletRequest req) {
        return false;
    }

    @Override
    protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
    }

    // Every path ends in search, so the list is shown again after a clear or a refusal. An
    // exception from any step, search included, shows SAVE_FAIL and the current bean instead.
    @Override
    protected void addRows(HttpServletRequest req, HttpServletResponse res) {
        ApplParmFull apFull = getApFull(req);            
        Log bean = new Log(apFull);
        try {
        	if(getAct(req).equals("delClog")) {
                if(getLoginUserGrant(req,bean.getTableBeanName()) >= 2L){
                    ResParm rp = CrontabThread.clearLog(apFull);
                    if(rp.getStatus()) 
                        sendMessage(req,"File crontab log "+getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto()+" cancellato.");
                    else 
                        sendMessage(req,"Attenzione! Impossibile cancellare il file crontab log "+getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto()+": "+rp.getMsg());
                }else{ 
                        sendGrantMessage(req, AbMessages.getMessage(getLocale(req),"GRANT_NO_RM"));
                }
                search(req,res);
            } else {
                search(req,res);
            }            
        } catch (Exception e) {
            forceMessage(req, AbMessages.getMessage(getLocale(req), "SAVE_FAIL"));
            showBean(req, res);
        }
    }    
    
    @Override
    protected ResParm beforeSearch(HttpServletRequest req, HttpServletResponse res){
        // Exposes the logged-in user's id as a string attribute before the parent search runs.
        req.setAttribute("id_logonUsers",String.valueOf(getLoginUser(req).getId_users()));
        return super.beforeSearch(req, res);
    }    

    @Override
    protected void otherCommands(HttpServletRequest req, HttpServletResponse res){
    	// A servlet path ending in Crontab.log, or the cmd getClog, downloads the crontab log;
    	// every other command goes to the parent class.
    	if(req.getServletPath().endsWith("Crontab.log") || getCmd(req).equals("getClog")){
            Log bean = new Log(getApFull(req));
            if(getLoginUserGrant(req,bean.getTableBeanName()) >= 2L){
                String cLogFile = getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto();
                sendFile(cLogFile,req,res);
            }else{ 
                sendGrantMessage(req, AbMessages.getMessage(getLocale(req),"GRANT_NO_RM"));
                search(req,res);
            }
    	}else{
            super.otherCommands(req, res);
    	}
    }
    // Fills the criteria from the request, sets the logged-in user id on it, then runs
    // cancellazioneMassiva and shows its message above the refreshed list.
    public void _delLogMailByCr(HttpServletRequest req, HttpServletResponse res){
        ApplParmFull apFull = getApFull(req);   
        
        LogMail bean = new LogMail(apFull);
        LogMailCR CR = new LogMailCR(apFull);
        fillObject(req, CR);
        CR.setId_logonUsers(getLoginUserId(req));
        
        ResParm rp = bean.cancellazioneMassiva(CR);
        forceMessage(req,rp.getMsg());
        search(req,res);
    }

}
