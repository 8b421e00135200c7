package it.quamezo.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.RewriteRule;
import it.quamezo.util.StringTokenizer;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"*.html", "*.jspx"})
public class RewriteUrlSvlt extends AblServletSvlt {
	private static final long serialVersionUID = -2678654399240943906L;
	public static final String REWRITE_RULE_ORIGINAL_SERVLET_PATH = "_originalServletPath";
	public static final String ERROR_404_PAGE = "/error404.jsp";
	
	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return null;
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return null;
	}

	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		boolean checkTs = checkUriTs9(req, res);
		if (!checkTs) { // La pagina richiesta non è esistita il browser è già stato reindirizzato
			return;
		}
		boolean calJsp = false;
	    boolean debug = false;
		String stringCode = "";
		if (getRewriteUrlEnable()) {
			ResParm rp = new ResParm(true);
			RewriteRule rr = null;
			String requestString = req.getServletPath();		// es. /operatore-it-ola+tre.jspx
			// Salva nella request l'URI originale prima di modificarla.
			req.setAttribute(REWRITE_RULE_ORIGINAL_SERVLET_PATH, requestString);
			int uIdx = requestString.indexOf("_") +1; 	// es: lista-it-ola+tre.jspx -> l'URI viene passato alla servlet in caratteri encodati, quindi uno spazio verrà tradotto in +
			int dIdx = requestString.lastIndexOf("."); 	// Trova l'ultimo DOT perché l'URI potrebbe avere più di una estensione
			if (uIdx==0) {
				uIdx = requestString.lastIndexOf("+") +1; // l'ultimo + perché potrebbero esserci molti parametri
				if (uIdx==0) {
					uIdx=1; // /lista.jsp -> lista.jsp
				}
			}
			if (dIdx>uIdx) {
				stringCode = requestString.substring(uIdx,dIdx); // es: lista oppure: operatore-it-ola+tre.jspx -> es: ola+tre quindi con jspx:
				// stringCode può contenere la stringa cod_ruolo-lingua-par1+par2-par3.. ecc.. Ad esempio operatore-it-ola+tre.jspx
				int codIdx = stringCode.indexOf("-");
				String theCode = stringCode;				// Codice
				if (codIdx>=0) { 	// c'è qualche altra info? (es.: la lingua)
					theCode = stringCode.substring(0,codIdx); 	// Ad esempio estrae operatore da operatore-it-ola+tre.jspx
				}
				rr = getRewriteRule(theCode); // Cerca nella tabella delle rewrite rules
				if (rr!=null) { // Il codice dell'url è stato trovato nella tabella delle rewrite rule
					if (codIdx>-1) {
						StringTokenizer parms = new StringTokenizer(stringCode.substring(codIdx+1), "-");
						int i=0;
						while(parms.hasMoreTokens()) {
							String aParm = parms.nextToken();
								if (!parms.hasMoreTokens() && !aParm.isEmpty() && getRewriteUrlLang().contains(aParm)) {
									// La prossima parola non c'è ed è una lingua?
									req.getSession().setAttribute("lang", aParm); // salva in sessione
								}
								else {
										if (rr.getParm(i)!=null) {
										DBAdapter.logDebug(debug, "parametro: "+rr.getParm(i)+" = "+aParm);
										req.setAttribute(rr.getParm(i), aParm); // Imposta la variabile nella request
									}
								}
							i = i+1;
						}
					}
					if (rr.getConstParms()!=null) {
						rr.getConstParms().moveFirst();
						while (rr.getConstParms().hasMoreElements()) {
							String theParm = (String) (rr.getConstParms().nextElement());
							String theValue = (String) rr.getConstValues().get(rr.getConstParms().getIndex()-1);
							req.setAttribute(theParm, theValue);
						}
					}
				}
				else {
					calJsp=callRewriteRuleJsp(req, res, theCode);
					if (!calJsp) {
						rp.setStatus(false);
						rp.setMsg("Rewrite Rule: richiesta non formattata correttamente o jsp corrispondente non trovata o con errori.");
					}
				}
			}
			else {
				calJsp=callRewriteRuleJsp(req, res, stringCode);
				if (!calJsp) {
					rp.setStatus(false);
					rp.setMsg("Rewrite Rule: richiesta non formattata correttamente o jsp corrispondente non trovata o con errori.");
				}
			}
			// Esegui Servlet
			if (rp.getStatus() && (rr!=null) && !calJsp) {
				if (rr.getCmd()!=null) {
					req.setAttribute("cmd", rr.getCmd());
				}
				if (rr.getAct()!=null) {
					req.setAttribute("act", rr.getAct());
				}
				try {
					RequestDispatcher rd = getServletContext().getRequestDispatcher(rr.getServlet());
					rd.forward(req, res);
				}
				catch (Exception e) {
					handleDebug(e);
				}
			}
			else if (!calJsp) {
				res.setStatus(HttpURLConnection.HTTP_NOT_FOUND); // Imposta l'errore 404
				appendMessage(req, "Errore rewrite rule: " + rp.getMsg());
				// Vai su pagina di errore 404
				RequestDispatcher rd = getServletContext().getRequestDispatcher(ERROR_404_PAGE);
				try {
					rd.forward(req, res);
				}
				catch(Exception e) {
					;
				}
			}
		}
		else {
			calJsp=callRewriteRuleJsp(req, res, stringCode);
			if (!calJsp) {
				sendHtmlMsgResponse(req, res, "Errore rewrite rule non abilitato e pagina jsp corrispondente non trovata.");
			}
		}
	}

	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}

	/** Cerca se esiste una pagina jsp (poichè non è tra le rewrite rule) e vi esegue il forward.
	 * @param theCode codice della rewrite rule. Cerca <thecode>-ln.jsp e poi: <thecode>.jsp
	 * @return true se la pagina è stata trovata false altrimenti*/
	protected boolean callRewriteRuleJsp(HttpServletRequest req, HttpServletResponse res, String theCode) {
		String requestString = req.getServletPath();
		boolean debug = false;
		try {
			String docBase = getDocBase();
			// Trova la lingua dell'URI
			StringBuilder pagineProvate = new StringBuilder();
			boolean paginaTrovata = false;
			int lastDot = requestString.lastIndexOf(".");		// es. piscina-lavaggia-it.jspx
			requestString = requestString.substring(0, lastDot)+".jsp"; 	// piscina-lavaggia-it.jspx -> piscina-lavaggia-it.jsp
			int lastMinus = requestString.lastIndexOf("-");
			String lang = "";
			if ((lastMinus>0) && (lastDot>lastMinus)) {
				lang = requestString.substring(lastMinus+1, lastDot); // estrai l'ultimo -? Ad esempio piscina-lavaggia-it.jspx -> it
				if (lang.isEmpty()) {
					lang=Locale.ITALIAN.getLanguage();
				}
				if (getRewriteUrlLang().contains(lang)) {
					// Salva la lingua in sessione
					req.getSession().setAttribute("lang", lang);
					// Provo prima con una jsp con la lingua. Esempio la home page: /lista-it.jsp
					String jspFile = docBase + requestString.substring(1);
					DBAdapter.printDebug(debug, "Provo jsp con lingua: " + jspFile);
					if ((new File(jspFile)).exists()) {
						paginaTrovata = true;
					}
					else {
						pagineProvate.append(requestString);
						pagineProvate.append("<br>");
						requestString = requestString.substring(0, lastMinus) + requestString.substring(lastDot);
					}
				}
			}
			// Esempio: itinerario_linee_della_societa-en.jspx oppure lista.jspx oppure did.jspx o 0300-infermieri.jspx
			if (!paginaTrovata) {
				// Provo prima con una jsp senza la lingua. Esempio la home page: /lista.jsp
				String jspFile = docBase + requestString.substring(1);
				DBAdapter.printDebug(debug, "Provo jsp senza lingua: " + jspFile);
				if ((new File(jspFile)).exists()) {
					paginaTrovata = true;
				}
				else {
					pagineProvate.append(requestString);
					pagineProvate.append("<br>");
				}
			}
			if (!paginaTrovata && !lang.isEmpty()) {
				// Provo con codice-languagecode. Ad esempio: 0400-it.jsp
				requestString = "/"+theCode+"-"+lang+".jsp";
				String jspFile = docBase + requestString.substring(1);
				DBAdapter.printDebug(debug, "Provo jsp con codice e lingua: " + jspFile);
				if ((new File(jspFile)).exists()) {
					paginaTrovata = true;
				}
				else {
					pagineProvate.append(requestString);
					pagineProvate.append("<br>");
				}
			}
			if (!paginaTrovata) {
				// Provo con il solo codice. Ad esempio 0300.jsp
				requestString = "/"+theCode+".jsp";
				String jspFile = docBase + requestString.substring(1);
				DBAdapter.printDebug(debug, "Provo jsp con codice: " + jspFile);
				if ((new File(docBase + requestString.substring(1))).exists()) {
					paginaTrovata = true;
				}
				else {
					pagineProvate.append(requestString);
					pagineProvate.append("<br>");
				}
			}
			
			boolean trovataPrimaDiUri = paginaTrovata;
			String requestStringUri = req.getRequestURI();		// es. /operatore-it-ola+tre.jspx
			if (!paginaTrovata) {
				// Provo prima con una URI jsp con la lingua. Esempio la home page: /lista-it.jsp
				String jspFile = docBase + requestStringUri.substring(1);
				DBAdapter.printDebug(debug, "Provo uri jsp con lingua: " + jspFile);
				if ((new File(jspFile)).exists()) {
					paginaTrovata = true;
				}
				else {
					pagineProvate.append(requestStringUri);
					pagineProvate.append("<br>");
				}
			}
			if (!paginaTrovata && !lang.isEmpty()) {
				// Provo con codice-languagecode. Ad esempio: 0400-it.jsp
				requestStringUri = "/"+theCode+"-"+lang+".jsp";
				String jspFile = docBase + requestStringUri.substring(1);
				DBAdapter.printDebug(debug, "Provo uri jsp con codice e lingua: " + jspFile);
				if ((new File(jspFile)).exists()) {
					paginaTrovata = true;
				}
				else {
					pagineProvate.append(requestStringUri);
					pagineProvate.append("<br>");
				}
			}
			if (!paginaTrovata) {
				// Provo con il solo codice. Ad esempio 0300.jsp
				requestStringUri = "/"+theCode+".jsp";
				String jspFile = docBase + requestStringUri.substring(1);
				DBAdapter.printDebug(debug, "Provo uri jsp con codice: " + jspFile);
				if ((new File(docBase + requestStringUri.substring(1))).exists()) {
					paginaTrovata = true;
				}
				else {
					pagineProvate.append(requestStringUri);
					pagineProvate.append("<br>");
				}
			}
			if (!paginaTrovata) {
				sendMessage(req, "Errore. Impossibile trovare una pagina tra:<br>"+pagineProvate.toString());
				DBAdapter.printDebug(debug, "callRewriteRuleJsp: pagina non trovata tra: "+DBAdapter.convertHtmlToString(pagineProvate.toString()));
				return false; // Pagina non trovata
			}
			RequestDispatcher rd = getServletContext().getRequestDispatcher(trovataPrimaDiUri ? requestString : requestStringUri);
			rd.forward(req, res);
			return true; // Pagina trovata
		}
		catch (Exception e) {
			handleDebug("callRewriteRuleJsp: "+requestString);
			DBAdapter.printDebug(debug, "callRewriteRuleJsp: errore nel forward alla jsp per rewrite rule: " + e.getMessage());
			handleDebug(e);
			return false;
		}
	}
}
