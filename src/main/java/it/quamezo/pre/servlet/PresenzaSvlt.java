/*
 * Handles attendance records on top of AblServletSvlt. getBean and getBeanCR give the parent a
 * fresh Presenza and PresenzaCR. The detail, search and new-record hooks all put the
 * findUsersPresenze list under "listaUsers". otherCommands saves an "in" or "out" movement for the
 * logged-in user. print and view query findByCR and forward to their own JSP pages.
 */
package it.quamezo.pre.servlet;

import it.quamezo.common.Users;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.pre.Presenza;
import it.quamezo.pre.PresenzaCR;
import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PresenzaSvlt extends AblServletSvlt {

	/**
	 * Sets the same "listaUsers" attribute as after a search and for a new record, so every page
	 * that offers a choice of user gets an identical list.
	 */
	@Override
	protected void fillComboAfterDetail(DBAdapter beanA,HttpServletRequest req, HttpServletResponse res) {
		Presenza bean = (Presenza)beanA;
		req.setAttribute("listaUsers", (new Users(getApFull(req)).findUsersPresenze()));
	}
	
	@Override
	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("listaUsers", (new Users(getApFull(req)).findUsersPresenze()));
	}
	
	/**
	 * Each call builds a new bean bound to the request's getApFull value, and getBeanCR does the
	 * same for the criteria.
	 */
	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new Presenza(getApFull(req));
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) { 
		return new PresenzaCR(getApFull(req));
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
		req.setAttribute("listaUsers", (new Users(getApFull(req)).findUsersPresenze()));
		Presenza bean = new Presenza(getApFull(req));
	}
	
	/**
	 * The empty body means this servlet adds no rows in this step.
	 */
	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}
	
	protected ResParm beforeSearch(HttpServletRequest req, HttpServletResponse res) {
		// The parent's ResParm is returned unchanged.
		ResParm rp = super.beforeSearch(req, res);
		return rp;
	}
  
	/**
	 * Mi permette di avviare i comandi aggiuntivi al normale comando di
	 * default (ADD, SEARCH, EDIT...)
	 */
	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// Only "in" and "out" are handled here, and any other command falls back to search.
		if (getCmd(req).equals("in")||getCmd(req).equals("out")) {
			Presenza bean = new Presenza(getApFull(req));
			// The movement always belongs to the logged-in user, never to a user named in the
			// request.
			bean.setId_users(getLoginUserId(req));
			// "in" stores flag 1 and "out" stores 2.
			if (getCmd(req).equals("in")) bean.setFlgIngressoUscita(1);
			else bean.setFlgIngressoUscita(2);
			ResParm rp = bean.save();
			// The message from the save result is shown on menu.jsp whatever the outcome.
			sendMessage(req,rp.getMsg());
			setJspPageRelative("menu.jsp",req);
			callJsp(req,res);
		}
		else
			search(req,res);
	}

	protected void print(HttpServletRequest req, HttpServletResponse res) {

		boolean flgPrint=false;
		try {
			long l_id=0;
			int l_flgTipo = (int) getRequestLongParameter(req,"flgTipoReport");
			Presenza bean = new Presenza(getApFull(req));
			PresenzaCR CR = new PresenzaCR(getApFull(req));
			// Request parameters fill the criteria before the query runs.
			fillObject(req,CR);
			// pagina 0 di 0 righe: il report raggruppato per data e utente
			req.setAttribute("list", bean.findByCR(CR,0,0));
			req.setAttribute("CR", CR);
			forceJspPageRelative("presenzaPrint.jsp", req);
			callJsp(req, res);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(req, e.toString());
			forceJspPageRelative("menu.jsp", req);
			callJsp(req, res);
		}
	}

	/**
	 * Con act "refresh" ricarica il bean dal data base e lo mostra
	 */
	protected void showBean(HttpServletRequest req, HttpServletResponse res) {
		// Only act "refresh" reloads the record by id_presenza and exposes getMovValido as
		// "flgIngressoUscita". The parent showBean runs in every case.
		if (getAct(req).equals("refresh")) {
			long l_id = getRequestLongParameter(req,"id_presenza");
			Presenza bean = new Presenza(getApFull(req));
			bean.findByPrimaryKey(l_id);  
			fillObject(req,bean);
			req.setAttribute("flgIngressoUscita",String.valueOf(bean.getMovValido()));
		}
		super.showBean(req, res);
	}

	/**
	 * Ritorna i dati da visualizzare... 
	 */
	protected void view(HttpServletRequest req, HttpServletResponse res) {
		
		PresenzaCR CR =  new PresenzaCR(getApFull(req));
		// The criteria are fixed to the logged-in user and today's date, so request parameters
		// cannot widen the list.
		CR.setId_users(getLoginUserId(req));
		CR.setDataPresenza(DBAdapter.getToday());

		Presenza bean = new Presenza(getApFull(req));
		// Asks for page 1 of 40 rows, unlike the 0,0 used by print.
		req.setAttribute("list", bean.findByCR(CR,1,40));
		req.setAttribute("CR", CR);
		forceJspPageRelative("/presenzaView.jsp", req);
		callJsp(req, res);
		
	}
}
