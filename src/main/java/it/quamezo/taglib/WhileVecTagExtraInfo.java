/*
 * Declares the scripting variables that WhileVecTag publishes, all visible from the start tag on.
 * The row bean is named by rowbeanname (default "rowBean") and typed by rowbeanclass (default
 * it.quamezo.db.DBAdapter). Two Boolean variables come with it: the name plus "Odd" and the name
 * plus "First".
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class WhileVecTagExtraInfo extends TagExtraInfo {

  public WhileVecTagExtraInfo() {
    super();
  }
  public VariableInfo[] getVariableInfo(TagData data) {
    VariableInfo vi;
    String rowBeanName = null ;
    rowBeanName = (data.getAttributeString("rowbeanname") != null) ? data.getAttributeString("rowbeanname") : "rowBean" ;
    String rowBeanClass = null ;
    // The declared class only sets the type of the scripting variable; the object actually stored
    // is whatever element the list yields.
    rowBeanClass = (data.getAttributeString("rowbeanclass") != null) ? data.getAttributeString("rowbeanclass") : "it.quamezo.db.DBAdapter" ;

    vi = new VariableInfo(rowBeanName,
               rowBeanClass,
                true,
                VariableInfo.AT_BEGIN);

    // The suffixes must match the ones WhileVecTag appends when setting the Odd and First page
    // attributes.
    VariableInfo vic = new VariableInfo(rowBeanName+"Odd",
    "Boolean",
                true,
    VariableInfo.AT_BEGIN);

    VariableInfo vicF = new VariableInfo(rowBeanName+"First",
    "Boolean",
                true,
    VariableInfo.AT_BEGIN);

    return new VariableInfo[] { vi, vic, vicF };
  }

}
