package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class WhileDataTagExtraInfo extends TagExtraInfo {

  public WhileDataTagExtraInfo() {
    super();
  }
  /**
   * Declares a java.sql.Date scripting variable named "rowBean", visible from the start tag on.
   */
  public VariableInfo[] getVariableInfo(TagData data) {
    VariableInfo vi;
    vi = new VariableInfo("rowBean",
               "java.sql.Date",
                true,
                VariableInfo.AT_BEGIN);
    return new VariableInfo[] { vi };
  }

}
