/*
 * Declares two scripting variables for the directory loop, both visible from the start tag on:
 * "rowBean" typed java.io.File, which matches WhileDirTag.ROWBEAN_NAME, and "rowBeancolor" typed
 * Boolean.
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class WhileDirTagExtraInfo extends TagExtraInfo {

  public WhileDirTagExtraInfo() {
    super();
  }
  public VariableInfo[] getVariableInfo(TagData data) {
    VariableInfo vi;
    String rowBeanName = "rowBean" ;
    String rowBeanClass = "java.io.File" ;

    vi = new VariableInfo(rowBeanName,
               rowBeanClass,
                true,
                VariableInfo.AT_BEGIN);

    // The second name is formed by appending "color" to the row bean name.
    VariableInfo vic = new VariableInfo(rowBeanName+"color",
    "Boolean",
                true,
    VariableInfo.AT_BEGIN);


    return new VariableInfo[] { vi, vic };
  }

}
