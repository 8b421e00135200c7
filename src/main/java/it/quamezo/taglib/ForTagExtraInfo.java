/*
 * Declares to the JSP container the scripting variables ForTag publishes in its body: a Long
 * counter and the Boolean Odd and First flags, all NESTED so they exist only inside the tag.
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Dichiara le variabili di scripting esposte da ForTag.
 */
public class ForTagExtraInfo extends TagExtraInfo {


	/**
	 * @return javax.servlet.jsp.tagext.VariableInfo[]
	 * @param tagdata javax.servlet.jsp.tagext.TagData
	 */
	public VariableInfo[] getVariableInfo(TagData tagdata) {
		String s;
		// The counter name follows the varname attribute; without it, ForTag's default name is
		// used.
		if(tagdata.getAttributeString("varname") != null)
			s = tagdata.getAttributeString("varname");
		else
			s = "_count";

		return new VariableInfo[] {
			new VariableInfo(s, "Long", true, VariableInfo.NESTED),
			new VariableInfo("Odd", "Boolean", true, VariableInfo.NESTED),
			new VariableInfo("First","Boolean", true, VariableInfo.NESTED)
			};
	}
}
