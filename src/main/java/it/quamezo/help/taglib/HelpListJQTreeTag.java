/*
 * Renders a tree of help topics as nested HTML unordered lists. doStartTag asks for the body to be
 * buffered. Only when the trimmed body is non-empty does doAfterBody build the markup into
 * bodyString, starting from the topic returned by getHelp and recursing through aggiungiFigli over
 * each child that findFigli returns. doEndTag then prints bodyString to the enclosing writer. The
 * criteria field CR is set once in doAfterBody and read by every recursive call, so the visibility
 * filter applies at all depths.
 */
package it.quamezo.help.taglib;

import it.quamezo.db.DBAdapter;
import it.quamezo.help.Help;
import it.quamezo.help.HelpCR;
import it.quamezo.taglib.AbstractDbTag;
import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class HelpListJQTreeTag extends AbstractDbTag
{
  
	private StringBuffer bodyString;
	private Help help;
	private long id_help;
	private boolean solovisibili;
	private HelpCR CR = new HelpCR();

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
	 */
	public int doAfterBody() throws JspException
    {  
		try
        {
			// CR is rebuilt on each evaluation so that a visibility filter from an earlier use of
			// this tag instance does not carry over.
			CR = new HelpCR();
			if (isSolovisibili())
				CR.setFlgVisibile(1);
			String body = getBodyContent().getString().trim();
			if (!body.isEmpty()) {
			  bodyString = new StringBuffer();
			  bodyString.append("<ul id=\"mymenu\" class=\"filetree\">");
			  Vectumerator vec = getHelp().findFigli(CR, 0, 0);
				while (vec.hasMoreElements())
					aggiungiFigli(bodyString, (Help) vec.nextElement());
				bodyString.append("</ul>");
			}
		}
        catch (Exception e)
        {
		  e.printStackTrace();
		  // On any failure, partial markup is discarded and this fixed message is what doEndTag
		  // prints.
		  bodyString = new StringBuffer("Nessu argomento visibile...");
		}
		return SKIP_BODY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException
    {
		try
        {
			if (getBodyContent() == null)
				throw new JspException("Tag tarlist: doEndTag(): body content must be NOT empty");
			getBodyContent().getEnclosingWriter().print(bodyString);
		}
        catch (IOException ioe)
        {
			throw new JspException("Tag HelpListJQTreeTag: doEndTag(): " + ioe.getMessage());
		}
		return super.doEndTag();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
    public int doStartTag()
    {
	  return EVAL_BODY_BUFFERED;
    }


	protected StringBuffer aggiungiFigli(StringBuffer sb, Help currentHelp)
    {
	  // A topic with id 0 is skipped together with its whole subtree.
	  if (currentHelp.getId_help() != 0) {
		Vectumerator vec1 = currentHelp.findFigli(CR, 0, 0);
		// Topics with children become folder items wrapping a nested list. The else branch emits
		// childless topics as plain links.
		if (vec1.getTotNumberOfRecords() > 0) {
			if (currentHelp.getId_help() != 0) {
				sb.append("<li><span class=\"folder\"><a href=\"javascript:selectHelp('");
				sb.append(currentHelp.getCodice());
				sb.append("')\">");
				sb.append(currentHelp.getDescrizione4Script());
				sb.append("</a></span>");
			}
			sb.append("<ul>");
			while (vec1.hasMoreElements())
				aggiungiFigli(sb, (Help) vec1.nextElement());
			sb.append("</ul>");
			sb.append("</li>\n");
		} else { // sono alla fine in quanto non trovo nulla sotto questo id
			sb.append("<li><a href=\"javascript:selectHelp('");
			sb.append(currentHelp.getCodice());
			sb.append("')\">");
			sb.append(currentHelp.getDescrizione4Script());
			sb.append("</a></li>\n");
		}
	  }
	  return sb;
	}

	/**
	 * @return the help
	 */
	public Help getHelp() {
		// The topic is loaded by primary key at most once until setId_help clears the cache.
		if (help == null && getId_help() != 0) {
			try {
				DBAdapter help = getHelpBean();
				help.findByPrimaryKey(getId_help());
				this.help = (Help) help;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If id_help is 0 or the load failed, a fresh unloaded Help bean is returned instead of
		// null.
		return (help == null) ? (Help) getHelpBean() : help;
	}

	/**
	 * @return the id_help
	 */
	public long getId_help() {
		return id_help;
	}

	/**
	 * @param help the help to set
	 */
	public void setHelp(Help help) {
		this.help = help;
	}

	/**
	 * @param id_help the id_help to set
	 */
	public void setId_help(long id_help) {
		this.id_help = id_help;
		setHelp(null);
	}
	protected DBAdapter getHelpBean()
	{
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
