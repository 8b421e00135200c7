/*
 * Renders a hierarchy of tipo records as a script that builds WebFXTree objects, one JavaScript
 * variable per parent node, named underscore plus its id. When the trimmed body is non-empty,
 * doAfterBody walks the tree from getTipo() depth-first into bodyString, ending with a
 * document.write of the variable for id_tipo; doEndTag prints it to the enclosing writer. Each
 * node's link calls selectKey with the key from the request's RI attribute, refilled for that
 * node.
 */
package it.quamezo.taglib;

import it.quamezo.common.TipoInterface;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.ReturnItem;
import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public abstract class TipoListTreeTag extends AbstractDbTag {
	private StringBuffer bodyString;

	private long id_tipo;

	private TipoInterface tipo;

	public int doAfterBody() throws JspException {

		try {
			String body = this.getBodyContent().getString().trim();
			if (!body.isEmpty()) {
				bodyString = new StringBuffer();
				bodyString.append("<script>\nif (document.getElementById) {\n\t");
				aggiungiFigli(bodyString, getTipo());
				bodyString.append("document.write(_"+ getId_tipo() + ");");
				bodyString.append("\n}</script>");
			}
			return SKIP_BODY;

		} catch (Exception e) {
			throw new JspException("Tag tarlist: doAfterBody(): "
					+ e.getMessage());
		}

	}

	@Override
	public int doEndTag() throws JspException {
		try {
			if (this.getBodyContent() == null) {
				throw new JspException(
						"Tag tarlist: doEndTag(): body content must be NOT empty");
			}

			this.getBodyContent().getEnclosingWriter().print(bodyString);
		} catch (IOException ioe) {
			throw new JspException("Tag tarlist: doEndTag(): "
					+ ioe.getMessage());
		}

		return super.doEndTag();
	}

	public int doStartTag() {
		return EVAL_BODY_TAG;
	}

	/**
	 * A node with children declares its own variable: a WebFXTree when its id equals id_tipo, a
	 * WebFXTreeItem otherwise. Each non-zero one is then added to its parent's variable, while
	 * leaves are added inline with no variable. Pre-order recursion declares a parent before any
	 * child adds itself to it. Example with root 0, child 7 and leaf 9 under 7: var _0=new
	 * WebFXTree("Elenco Tipi",...), var _7=new WebFXTreeItem(...), _0.add(_7), _7.add(new
	 * WebFXTreeItem(...)).
	 */
	protected StringBuffer aggiungiFigli(StringBuffer sb,
			TipoInterface currentTipo) {
		Vectumerator vec = currentTipo.findFigli(0, 0);

		ReturnItem RI = ((ReturnItem) this.getReq().getAttribute("RI"));
		RI.setRiValues("");
		RI.addRiValues(currentTipo.getId_tipo());
		RI.addRiValues(currentTipo.getDescrizioneCompleta());
		RI.addRiValues(currentTipo.getFlgUsaVarianti());
		
		
		if (vec.hasMoreElements()) {

			sb.append("var _");
			sb.append(currentTipo.getId_tipo());
			if (currentTipo.getId_tipo() != getId_tipo()) {

				sb.append("=new WebFXTreeItem(\"");

			} else {
				sb.append("=new WebFXTree(\"");
			}

			if (currentTipo.getId_tipo() != 0) {
				sb.append(currentTipo.getDescrizione4Script());
			} else {
				sb.append("Elenco Tipi");
			}
			sb.append("\",\"javascript:selectKey(");
			// Read before the loop below, because each child's call refills the shared RI.
			sb.append(RI.getSelectedKey());
			sb.append(")\");\n\t");

			if (currentTipo.getId_tipo() != 0l) {

				sb.append("_" + currentTipo.getId_tipoPadre());
				sb.append(".add(_");
				sb.append(currentTipo.getId_tipo());
				sb.append(");\n\t");
			}

			while (vec.hasMoreElements()) {
				TipoInterface tipoFiglio = (TipoInterface) vec
						.nextElement();

				aggiungiFigli(sb, tipoFiglio);
			}
		} else {

			sb.append("_" + currentTipo.getId_tipoPadre());
			sb.append(".add(new WebFXTreeItem(\"");
			sb.append(currentTipo.getDescrizione4Script());
			sb.append("\",\"javascript:selectKey(");
			sb.append(RI.getSelectedKey());
			sb.append(")\"));\n\t");
		}
		return sb;
	}

	private String getCbName(String fbn) {

		// For a/b/c/ this yields c, because the last-slash search skips the final character; an
		// empty string throws.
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

	public long getId_tipo() {
		return this.id_tipo;
	}

	public TipoInterface getTipo() {
		// A load failure is printed and rethrown as IllegalStateException; setId_tipo clears the
		// cached tipo so the next call reloads.
		if (this.tipo == null && getId_tipo() != 0) {
			try {
				DBAdapter tipo;
				tipo = getTipoBean();
				tipo.findByPrimaryKey(getId_tipo());

			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(e.getMessage(), e);
			}

		}
		return tipo == null ? (TipoInterface) getTipoBean() : tipo;
	}

	protected abstract DBAdapter getTipoBean();

	public void setId_tipo(long id_tipo) {
		this.id_tipo = id_tipo;
		setTipo(null);
	}

	public void setTipo(TipoInterface tipo) {
		this.tipo = tipo;
	}

}
