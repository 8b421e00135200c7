/*
 * Declares the nested scripting variables "parm", typed as the Parm bean class, and "nfP", typed
 * as java.text.NumberFormat, matching the page attributes that ParmTag sets in doStartTag.
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ParmTagExtraInfo extends TagExtraInfo {
	public ParmTagExtraInfo() {
	}

	public VariableInfo[] getVariableInfo(TagData tagdata) {
		return new VariableInfo[] {
			new VariableInfo("parm", ParmTag.BEAN_CLASS, true, VariableInfo.NESTED),
			new VariableInfo("nfP", "java.text.NumberFormat", true, VariableInfo.NESTED)
		};
	}
}
