/*
 * Declares one nested String scripting variable for the random number tag, named by the tag's
 * "rowbeanname" attribute, or "rndNumber" when that attribute is not set.
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class RandomNumberTagExtraInfo extends TagExtraInfo {
	public RandomNumberTagExtraInfo() {
	}

	public VariableInfo[] getVariableInfo(TagData tagdata) {
		String rowBeanName = tagdata.getAttributeString("rowbeanname") != null ? tagdata.getAttributeString("rowbeanname") : "rndNumber";
		String rowBeanClass = "java.lang.String";
		return new VariableInfo[] {
			new VariableInfo(rowBeanName, rowBeanClass, true, VariableInfo.NESTED)
		};
	}
}
