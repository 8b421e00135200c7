package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Dichiara la variabile di scripting esposta da IfBlockDateTag.
 */
public class IfBlockDateTagExtraInfo extends TagExtraInfo {


	/**
	 * @return javax.servlet.jsp.tagext.VariableInfo[]
	 * @param tagdata javax.servlet.jsp.tagext.TagData
	 */
	public VariableInfo[] getVariableInfo(TagData tagdata) {

		// The name must match the attribute IfBlockDateTag sets. NESTED means it is visible only
		// inside the body.
		return new VariableInfo[] {
			new VariableInfo("blockText", "java.lang.String", true, VariableInfo.NESTED)
			};
	}
}
