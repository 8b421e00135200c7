package it.quamezo.servlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Questa classe consente di salvare tutti i parametri di una richiesta.
 */
public class SavedHttpRequest {
	private String			servletPath;
	private Vector allParametersNAttributes; // Contenitore di parametri e attributi
	private boolean useSendRedirect = false;
	private String completeRequestedURI;

	public Vector getAllParametersNAttributes() {
		if (allParametersNAttributes==null) {
			allParametersNAttributes=new Vector<RequestAttribute>();
		}
		return allParametersNAttributes;
	}
	public String getCompleteRequestedURI() {
		return completeRequestedURI;
	}
	public boolean isUseSendRedirect() {
		return useSendRedirect;
	}
	public boolean isOk() {
	boolean result = true;
		if ( (getServletPath()==null) || (getServletPath().isEmpty()) ) {
			result=false;
		}
		return result;
	}
	/** Carica i parametri e gli attributi salvati nella request in oggetto
	 * @param request Oggetto request che sarà modificato impostando i parametri ed attributi memorizzati */
	public void loadRequest(HttpServletRequest request) {
		// Indica che non è una richiesta da bottone.
		request.setAttribute("cmdIU", "null");
		Enumeration<RequestAttribute> parms = getAllParametersNAttributes().elements();
		while (parms.hasMoreElements()) {
			RequestAttribute ra = parms.nextElement();
			request.setAttribute(ra.getName(), ra.getObject());
		}
	}
	/** Imposta il vettore che conterrà tutti gli attributi e parametri della request
	 * @param newAllParametersNAttributes Vettore da impostare */
	public void setAllParametersNAttributes(Vector newAllParametersNAttributes) {
		allParametersNAttributes = newAllParametersNAttributes;
	}
	/** Riempie il vettore AllParametersNAttributes con tutti i parametri e gli attributi della request in oggetto
	 * @param request HttpRequest dal quale caricare tutti i parmentri e gli attributi */
	public void setAllParametersNAttributes(HttpServletRequest request) {
		Vector vec = new Vector<RequestAttribute>();
		String parmName = "";
		Object parmValue;
		Enumeration parms;
		parms = request.getParameterNames();
		while (parms.hasMoreElements()) {
			parmName = (String)parms.nextElement();
			parmValue = request.getParameter(parmName);
			if (parmName.toLowerCase().equals("usesendredirect") && ((String)parmValue).toLowerCase().equals("yes")) {
				setUseSendRedirect(true);
			}
			else {
				vec.addElement(new RequestAttribute(parmName,parmValue));
			}
		}
		parms = request.getAttributeNames();
				
		while (parms.hasMoreElements()) {
			parmName = (String)parms.nextElement();
			parmValue = request.getAttribute(parmName);
			if (parmName.toLowerCase().equals("usesendredirect") && ((String)parmValue).toLowerCase().equals("yes")) {
				setUseSendRedirect(true);
			}
			else {
				vec.addElement(new RequestAttribute(parmName,parmValue));
			}
		}
		setAllParametersNAttributes(vec);
	}
	/** Imposta la pagina richiesta con l'URL completo
	 * @param newCompleteRequestedURI URL della richiesta. */
	public void setCompleteRequestedURI(String newCompleteRequestedURI) {
		completeRequestedURI = newCompleteRequestedURI;
	}
	/** Imposta True se è necessario usare il sendRedirect.
	 * @param newUseSendRedirect True o false. */
	public void setUseSendRedirect(boolean newUseSendRedirect) {
		useSendRedirect = newUseSendRedirect;
	}
	public String getServletPath() {
		return servletPath;
	}
	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}
}
