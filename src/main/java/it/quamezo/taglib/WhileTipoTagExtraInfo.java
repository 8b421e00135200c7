/*
 * Declares one scripting variable typed it.quamezo.ecom.Tipo, visible from the start tag on. It is
 * named by the rowbeanname attribute, or "rowBean" when that attribute is absent.
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class WhileTipoTagExtraInfo extends TagExtraInfo {

  public WhileTipoTagExtraInfo() {
  super();
  }

  public VariableInfo[] getVariableInfo(TagData data) {
  VariableInfo vi;
  String rowBeanName = null ;
  // getAttributeString returns null for an attribute that is not given, which selects the default
  // name.
  rowBeanName = (data.getAttributeString("rowbeanname") != null) ? data.getAttributeString("rowbeanname") : "rowBean" ;
  String rowBeanClass = "it.quamezo.ecom.Tipo" ;

  vi = new VariableInfo(rowBeanName,
		   rowBeanClass,
		true,
		VariableInfo.AT_BEGIN);
  return new VariableInfo[] { vi };
  }
}
