package it.quamezo.help.taglib;

import it.quamezo.help.Help;
import it.quamezo.help.HelpCR;
import it.quamezo.taglib.AbstractDbTag;
import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Loops over the visible children of a parent Help. Each child with a non-empty description in
 * getLang() is exposed under getRowbeanname().
 */
public class WhileHelpTag extends AbstractDbTag {
	private String rowbeanname; // nome della classe dei dati
	private Vectumerator theList; // l'elenco dati
	private String lang; // codici lingua
	private long id_HelpPadre; // id del padre nella gerarchia
	private long id_HelpPadreSelected; // id del padre selezionato nella gerarchia
	private long id_reparto; // id del reparto
	private String flgStockOfferte;

	public int doAfterBody() throws JspException {
		try {
			// Children whose description is empty for the language are skipped.
			boolean flgOk = false; //a false finché non si trova il primo giusto
			Help obj = null; // tino giusto
			while (theList.hasMoreElements()) {
				obj = (Help) theList.nextElement();
				if (!obj.getDescrizioneCompleta(getLang()).equals(""))
				{ flgOk = true;
				  break;
				}
			}
			// giro scemo ma funziona, verifico se c'è almeno una tipologia
			// giusta e poi la ritorno
			if (flgOk) {
				pageContext.setAttribute(getRowbeanname(), obj);
				return EVAL_BODY_AGAIN;
			} else
				bodyContent.writeOut(bodyContent.getEnclosingWriter());
			return SKIP_BODY;
		} catch (IOException ioexception) {
			throw new JspException(ioexception.getMessage());
		} catch (Exception exception) {
			throw new JspException(exception.getMessage());
		}
	}

	public void doInitBody() {
	}

	public int doStartTag() {
		try {
			// prendo solo i nodi figli del nodo indicato come padre
			if (getId_HelpPadre() != 0 && getId_HelpPadre() != getId_HelpPadreSelected())
				return SKIP_BODY;
			Help bean = new Help(getApFull());
			// With a parent of 0, findFigli runs on an unloaded bean.
			if (getId_HelpPadre() != 0)
				bean.findByPrimaryKey(getId_HelpPadre());
			HelpCR CR = new HelpCR();
			CR.setFlgVisibile(1);
			theList = bean.findFigli(CR, 0, 0);
		} catch (Exception e) {
			// A lookup failure yields an empty list, so the tag then skips its body.
			theList = new Vectumerator<Help>();
		}
		if (theList == null)
			return SKIP_BODY;
		// The request attribute holds the full list, including entries later skipped for an empty
		// description.
		pageContext.getRequest().setAttribute("listaTipi", theList);
		// Rewinds the list before scanning. doAfterBody continues from where this scan stopped.
		theList.moveFirst();
		boolean flgOk = false; //a false finché non si trova il primo giusto
		Help obj = null; // tino giusto
		while (theList.hasMoreElements()) {
			obj = (Help) theList.nextElement();
			if (!obj.getDescrizioneCompleta(getLang()).equals(""))
			{ flgOk = true;
			  break;
			}
		}
		// giro scemo ma funziona, verifico se c'è almeno una tipologia
		// giusta e poi la ritorno
		if (flgOk) {
			pageContext.setAttribute(getRowbeanname(), obj);
			return EVAL_BODY_AGAIN;
		} else
			return SKIP_BODY;
	}

	public String getRowbeanname() {
		// The "rowBean" default must match WhileHelpTagExtraInfo.
		return rowbeanname == null ? "rowBean" : rowbeanname;
	}

	public void setRowbeanname(String s) {
		rowbeanname = s;
	}

	/**
	 * @return the id_HelpPadreSelected
	 */
	public long getId_HelpPadreSelected() {
		return id_HelpPadreSelected;
	}

	/**
	 * @param id_HelpPadreSelected the id_HelpPadreSelected to set
	 */
	public void setId_HelpPadreSelected(long id_HelpPadreSelected) {
		this.id_HelpPadreSelected = id_HelpPadreSelected;
	}

	/**
	 * @return the lang
	 */
	@Override
	public String getLang() {
		return (lang == null) ? "" : lang;
	}

	/**
	 * @param lang
	 *            the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @return the id_HelpPadre
	 */
	public long getId_HelpPadre() {
		return id_HelpPadre;
	}

	/**
	 * @param id_HelpPadre
	 *            the id_HelpPadre to set
	 */
	public void setId_HelpPadre(long id_HelpPadre) {
		this.id_HelpPadre = id_HelpPadre;
	}

	/**
	 * @return the id_reparto
	 */
	public long getId_reparto() {
		return id_reparto;
	}

	/**
	 * @param id_reparto
	 *            the id_reparto to set
	 */
	public void setId_reparto(long id_reparto) {
		this.id_reparto = id_reparto;
	}

	/**
	 * @return the flgStockOfferte
	 */
	public String getFlgStockOfferte() {
		return (flgStockOfferte == null) ? "" : flgStockOfferte;
	}

	/**
	 * @param flgStato
	 *            the flgStockOfferte to set
	 */
	public void setFlgStockOfferte(String flgStato) {
		flgStockOfferte = flgStato;
	}
}
