/*
 * Emits a script block that builds a JavaScript tree of help topics from WebFXTree and
 * WebFXTreeItem objects and writes it into the page. doAfterBody, when the trimmed body is
 * non-empty, starts at the topic from getHelp and recurses through aggiungiFigli. Each topic with
 * children declares a variable named "_" plus its id. Each childless topic is added directly to
 * its parent's variable. When a ReturnItem is stored in request attribute "RI", links call
 * selectKey with its selected key instead of selectHelp with the topic code. doEndTag prints the
 * buffered script.
 */
package it.quamezo.help.taglib;

import it.quamezo.db.DBAdapter;
import it.quamezo.help.Help;
import it.quamezo.help.HelpCR;
import it.quamezo.taglib.AbstractDbTag;
import it.quamezo.util.ReturnItem;
import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class HelpListTreeTag extends AbstractDbTag {

	private StringBuffer bodyString;
	private long id_help;
	private Help help;
	private boolean solovisibili;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
	 */
	public int doAfterBody() throws JspException {
		try {
			String body = getBodyContent().getString().trim();
			if (!body.isEmpty()) {
				bodyString = new StringBuffer();
				bodyString.append("<script>\n"
						+ "if (document.getElementById) {\n\t");
				aggiungiFigli(bodyString, getHelp());
				// The written variable is the one declared for the tag's own id, e.g. id_help 5
				// gives "document.write(_5);". It only exists if that root topic has children.
				bodyString.append("document.write(_" + getId_help() + ");");
				bodyString.append("\n}</script>");
			}
		} catch (Exception e) {
			// Failures propagate as JspException rather than being replaced by a message.
			throw new JspException("Tag tarlist: doAfterBody(): "
					+ e.getMessage());
		}
		return SKIP_BODY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		try {
			if (getBodyContent() == null)
				throw new JspException(
						"Tag tarlist: doEndTag(): body content must be NOT empty");
			getBodyContent().getEnclosingWriter().print(bodyString);
		} catch (IOException ioe) {
			throw new JspException("Tag HelpListTreeTag: doEndTag(): "
					+ ioe.getMessage());
		}
		return super.doEndTag();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() {
		return EVAL_BODY_BUFFERED;
	}

	protected StringBuffer aggiungiFigli(StringBuffer sb, Help currentHelp) {
		
		// Each recursive call builds its own criteria, filtering to visible topics when
		// solovisibili is set.
		HelpCR CR = new HelpCR();
		if (isSolovisibili())
			CR.setFlgVisibile(1);
		Vectumerator vec = currentHelp.findFigli(CR, 0, 0);
		ReturnItem RI = (ReturnItem) getReq().getAttribute("RI");
		if (RI != null) {
		  // RI is reset and loaded with this topic's id and full description before its selected
		  // key is read below.
		  RI.setRiValues("");
		  RI.addRiValues(currentHelp.getId_help());
		  RI.addRiValues(currentHelp.getDescrizioneCompleta());
		}
		if (vec.hasMoreElements()) {
			sb.append("var _");
			sb.append(currentHelp.getId_help());
			// The node whose id equals the tag's id_help becomes the WebFXTree root. Every other
			// node becomes a WebFXTreeItem.
			if (currentHelp.getId_help() != getId_help())
				sb.append("=new WebFXTreeItem(\"");
			else
				sb.append("=new WebFXTree(\"");
			// Id 0 means no root was loaded, so a fixed label is used.
			if (currentHelp.getId_help() != 0)
				sb.append(currentHelp.getDescrizione4Script());
			else
				sb.append("Elenco Argomenti");
			if (RI != null) {
			  sb.append("\",\"javascript:selectKey(");
			  sb.append(RI.getSelectedKey());
			  sb.append(")\");\n\t");
			} else {
			  sb.append("\",\"javascript:selectHelp('");
			  sb.append(currentHelp.getCodice());
			  sb.append("')\");\n\t");
			}
			// Non-root nodes attach to their parent's variable, e.g. topic 12 under parent 5 emits
			// "_5.add(_12);". The parent variable is already declared because a node's declaration
			// is written before its children are visited.
			if (currentHelp.getId_help() != getId_help()) {
				sb.append("_" + currentHelp.getId_helpPadre());
				sb.append(".add(_");
				sb.append(currentHelp.getId_help());
				sb.append(");\n\t");
			}
			while (vec.hasMoreElements())
				aggiungiFigli(sb, (Help) vec.nextElement());
		} else { // sono alla fine in quanto non trovo nulla sotto questo id
			// A childless topic gets no variable of its own; it is created inline inside the
			// parent's add call.
			sb.append("_" + currentHelp.getId_helpPadre());
			sb.append(".add(new WebFXTreeItem(\"");
			sb.append(currentHelp.getDescrizione4Script());
			if (RI != null) {
			  sb.append("\",\"javascript:selectKey(");
			  sb.append(RI.getSelectedKey());
			  sb.append(")\"));\n\t");
			} else {
			  sb.append("\",\"javascript:selectHelp('");
			  sb.append(currentHelp.getCodice());
			  sb.append("')\"));\n\t");
			}
		}
		return sb;
	}

	private String getCbName(String fbn) {
		int idxStart = fbn.substring(0, fbn.length() - 1).lastIndexOf("/") + 1;
		int idxEnd = fbn.length() - 1;
		return fbn.substring(idxStart, idxEnd);
	}

	private String getParentBranchName(String fbn) {
		int idxStart = 0;
		int idxEnd = fbn.substring(0, fbn.length() - 1).lastIndexOf("/") + 1;
		return fbn.substring(idxStart, idxEnd);
	}

	private String getLeafName(String fbn) {
		int idxStart = fbn.substring(0, fbn.length() - 1).lastIndexOf("/") + 1;
		int idxEnd = fbn.length();
		return fbn.substring(idxStart, idxEnd);
	}

	public long getId_help() {
		return id_help;
	}

	public Help getHelp() {
		if (help == null && getId_help() != 0) {
			try {
				DBAdapter help = getHelpBean();
				help.findByPrimaryKey(getId_help());
				this.help = (Help) help;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Falls back to a fresh unloaded Help bean when id_help is 0 or loading failed.
		return (help == null) ? (Help) getHelpBean() : help;
	}

	public void setId_help(long id_help) {
		this.id_help = id_help;
		// Clearing the cached topic forces getHelp to reload it for the new id.
		setHelp(null);
	}

	public void setHelp(Help help) {
		this.help = help;
	}

	protected DBAdapter getHelpBean() {
		return(DBAdapter) new Help(getApFull());
	}

	/**
	 * @return the solovisibili
	 */
	public boolean isSolovisibili() {
		return solovisibili;
	}

	/**
	 * @param solovisibili the solovisibili to set
	 */
	public void setSolovisibili(boolean solovisibili) {
		this.solovisibili = solovisibili;
	}

}
