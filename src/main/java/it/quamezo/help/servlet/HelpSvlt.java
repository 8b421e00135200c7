/*
 * Looks up Help records by their cod code rather than by id and runs searches that need a
 * non-empty search text. The HELP_PUBLIC_CODES parameter decides which requests isSecureServlet
 * reports as not secure. sqlActions only redisplays, and getLoginPage returns a fixed help view
 * page.
 */
package it.quamezo.help.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.help.Help;
import it.quamezo.help.HelpCR;
import it.quamezo.servlet.AblServletSvlt;
import it.quamezo.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelpSvlt extends AblServletSvlt{
	public HelpSvlt() {
		super();
	}
	protected DBAdapter getBean (HttpServletRequest req){
		return new Help(this.getApFull(req));
	}
	protected void fillComboAfterDetail(DBAdapter dba, HttpServletRequest req, HttpServletResponse res){
		Help bean=(Help)dba;
		
		req.setAttribute("listaAllegati", bean.getHelpAllegati());
		req.setAttribute("listaPadri", bean.findPadri());
		req.setAttribute("listaHelpRel", bean.getHelpRel());
	}
	
	protected void fillComboAfterSearch(CRAdapter bCR, HttpServletRequest req, HttpServletResponse res){
	}
	
	protected CRAdapter getBeanCR(HttpServletRequest req){
		return new HelpCR(this.getApFull(req));		
	}
	protected void prepareNewRecord (HttpServletRequest req, HttpServletResponse res){
	}
	protected void sqlActions(HttpServletRequest req, HttpServletResponse res){
		this.showBean(req, res);
		
	}
	protected void search(HttpServletRequest req, HttpServletResponse res){
		HelpCR CR = new HelpCR(this.getApFull(req));
		this.fillObject(req, CR);
		// An empty search text sets a message and no list attribute, but helpCR.jsp is still
		// rendered with the criteria.
		if (CR.getSearchTxt().isEmpty()){
			sendMessage(req,"Campo di ricerca vuoto");
		}else{
	  
			Help help=new Help(this.getApFull(req));
			// Paging uses the request's page number and the servlet's rows per page.
			req.setAttribute("list", help.findByCR(CR, this.getPageNumber(req), this.getPageRow()));
		}
		req.setAttribute("CR", CR);
		setJspPageRelative("helpCR.jsp", req);
		callJsp(req, res);
	}
	protected boolean isSecureServlet(HttpServletRequest req){
		// A value of * makes every request public, and an empty value makes all of them secure.
		// Otherwise, comma-separated codes are matched case-insensitively as substrings of cod;
		// for example, codes faq, intro make cod=FAQ_orders public.
		if (this.getParm("HELP_PUBLIC_CODES").getTesto().trim().equals("*")){
			return false;
		}else if (this.getParm("HELP_PUBLIC_CODES").getTesto().trim().isEmpty()){
			return true;
		}else{
			StringTokenizer st = new StringTokenizer(this.getParm("HELP_PUBLIC_CODES").getTesto().trim(),",");
			while(st.hasMoreTokens()){
				String cod = st.nextToken().trim().toLowerCase();
				if (!cod.isEmpty() && this.getRequestParameter(req, "cod").toLowerCase().indexOf(cod)>=0){
					return false;	
				}
			}
			return true;
		}
	}
	protected void showBean(HttpServletRequest req,HttpServletResponse res){
		String l_codice = this.getRequestParameter(req, "cod");
		// Without cod, only the base showBean runs.
		if (!l_codice.isEmpty()){
			Help bean = new Help(this.getApFull(req));
			bean.findByCodice(l_codice);
			req.setAttribute("bean", bean);
			// A DBState of 0 after findByCodice counts as not found; the empty bean is still set,
			// and an error message is added.
			if (bean.getDBState()==0){
				sendMessage(req,"ERRORE: help per "+l_codice+" non presente.");
			}
		}
		super.showBean(req, res);
	}
	protected String getLoginPage(HttpServletRequest req, HttpServletResponse res){
		return "admin/help/v/helpView.jsp";
	}
}
