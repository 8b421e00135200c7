/*
 * Declares to the JSP container a Help-typed scripting variable visible only inside the tag body.
 */
package it.quamezo.help.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class WhileHelpTagExtraInfo extends TagExtraInfo
{

	public VariableInfo[] getVariableInfo(TagData tagdata)
    {
		// The default "rowBean" matches the name WhileHelpTag uses when rowbeanname is unset.
		String rowBeanName = tagdata.getAttributeString("rowbeanname") != null ? tagdata.getAttributeString("rowbeanname") : "rowBean";
		String rowBeanClass = "it.quamezo.help.Help";
		return (new VariableInfo[] { 
		  new VariableInfo(rowBeanName, rowBeanClass, true, VariableInfo.NESTED) });
	}
}
