/*
 * Renders a hierarchy of tipo records as nested HTML list items and turns it into a collapsible
 * tree with a jQuery treeview call. When the trimmed body is non-empty, doAfterBody walks the tree
 * from getTipo() depth-first and stores the markup in bodyString; doEndTag later writes it to the
 * enclosing writer. Each linked node calls selectKey with the key the request's RI attribute
 * yields after being refilled with that node's id, full description and variant flag.
 */
package it.quamezo.taglib;

import it.quamezo.common.TipoInterface;
import it.quamezo.db.DBAdapter;
import it.quamezo.util.ReturnItem;
import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public abstract class TipoListJQTreeTag extends AbstractDbTag {
	private StringBuffer bodyString;

	private long id_tipo;

	private TipoInterface tipo;

	public int doAfterBody() throws JspException {

		try {
			String body = this.getBodyContent().getString().trim();
			if (!body.isEmpty()) {
				bodyString = new StringBuffer();
				bodyString.append("<ul id=\"Tree\">\n\t");
				aggiungiFigli(bodyString, getTipo());
				bodyString.append("</ul>");
				bodyString.append("\n<script> $(\"#Tree\").treeview({"+
				"animated: 100,"+
		        "unique: true,"+
		        "collapsed: true"+
				"});</script>");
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
			// A null body content means no body was evaluated, so there is nothing built to print.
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
	 * RI is a single request attribute reset on every call, so each node reads its selected key
	 * before recursing into its children, whose calls overwrite it. A node with id 0 gets no link
	 * or ul of its own, so its children's items sit directly inside the outer ul.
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

			if (currentTipo.getId_tipo() != 0) {
				sb.append("<li><a href=\"javascript:selectKey(");
				sb.append(RI.getSelectedKey());
				sb.append(")\">");
				sb.append(currentTipo.getDescrizione4Script());
				sb.append("</a>");
				
			}

			if (vec.getTotNumberOfRecords() > 0) {
				if (currentTipo.getId_tipo() != 0) {
					sb.append("<ul>");
				}
				while (vec.hasMoreElements()) {
					TipoInterface tipoFiglio = (TipoInterface) vec
							.nextElement();

					aggiungiFigli(sb, tipoFiglio);
				}
				if (currentTipo.getId_tipo() != 0) {
					sb.append("</ul>");
				}
			}

			sb.append("</li>\n");
		} else {
			sb.append("<li><a href=\"javascript:selectKey(");
			sb.append(RI.getSelectedKey());
			sb.append(")\">");
			sb.append(currentTipo.getDescrizione4Script());
			sb.append("</a></li>\n");
		}
		return sb;
	}

	private String getCbName(String fbn) {

		// Works on slash-separated paths ending in a slash. For a/b/c/ the last-slash search skips
		// the final character and gives c. An empty string throws, because substring(0, -1) is
		// invalid.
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
		// A loaded tipo stays cached until setId_tipo clears it. With a non-zero id_tipo, the bean
		// from getTipoBean is asked to load that record. When no tipo was set, the result of
		// getTipoBean() cast to TipoInterface is returned.
		if (this.tipo == null && getId_tipo() != 0) {
			try {
				DBAdapter tipo;
				tipo = getTipoBean();
				tipo.findByPrimaryKey(getId_tipo());

			} catch (Exception e) {
				throw new RuntimeException("Tag tarlist: getTipo(): "
						+ e.getMessage(), e);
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
