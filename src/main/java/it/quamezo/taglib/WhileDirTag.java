package it.quamezo.taglib;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * While per directory, itera tra i file in una directory.
 * Rispetto al while database non abbiamo la next() ma dobbiamo scorrere l'oggetto ritornato,
 * mediante una "gestione a mano" dell'indice.
 */
public class WhileDirTag extends AbstractDbTag {

  public static final String ROWBEAN_NAME = "rowBean";
  private int currentIdx;
  private String dir;
  private File[] theList;

  public WhileDirTag() {
    super();
  }

  public int doAfterBody() throws JspException  {

    try {

      // The body content builds up across passes and is written to the enclosing writer only once,
      // after the last file.
      if (currentIdx < theList.length) {
        pageContext.setAttribute(ROWBEAN_NAME, theList[currentIdx]);
        currentIdx++;
        return EVAL_BODY_AGAIN;
      }
      else {

        String body = getBodyContent().getString();
        bodyContent.getEnclosingWriter().print(body);
        return SKIP_BODY;
      }
    }
    catch (IOException ioe) {
      throw new JspException(ioe.getMessage()) ;
    }
    catch (Exception e) {
      throw new JspException(e.getMessage()) ;
    }
  }

  /** @see javax.servlet.jsp.tagext.TagSupport#doEndTag() */
  public int doEndTag() throws JspException {
    // Drops the listing so that a reused tag instance does not hold it.
    theList = null;
    return super.doEndTag();
  }

  public void doInitBody() {
  }

  public int doStartTag() throws JspException {
    // la stringa viene letta strada e file da java implicitemente
    theList = new File (getDocBase()+getDir()).listFiles();
    // listFiles() returns null when the path is not a directory. That case and an empty directory
    // both skip the body.
    if (theList == null || theList.length==0) {
      return SKIP_BODY;
    }
    // currentIdx always points at the next file to expose. The first file is set here so that the
    // body's first pass sees it.
    currentIdx = 0;
    pageContext.setAttribute(ROWBEAN_NAME, theList[currentIdx]);
    currentIdx++;
    return EVAL_BODY_AGAIN;
  }
  /**
   * Returns the dir.
   * @return String
   */
  public String getDir() {
    return dir;
  }

  /**
   * Sets the dir.
   * @param dir The dir to set
   */
  public void setDir(String dir) {
    this.dir = dir;
  }
}
