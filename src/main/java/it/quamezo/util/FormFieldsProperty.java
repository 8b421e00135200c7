/*
 * Records a display mode for each field name and turns it into an HTML class attribute fragment
 * for form rendering.
 */
package it.quamezo.util;

import java.util.Hashtable;

public class FormFieldsProperty {

	private Hashtable fieldPropertyHT;
	
	private Hashtable getFieldPropertyHT() {
		if (fieldPropertyHT == null) {
			fieldPropertyHT = new Hashtable();
		}
		return fieldPropertyHT;
	}
	
	public static final int FIELD_STD=0;
	public static final int FIELD_MANDATORY=1;
	public static final int FIELD_READONLY=2;
	
	public void putFieldProperty(String l_name, int l_value) {
		getFieldPropertyHT().put(l_name,new Integer(l_value));
	}
	
	public int getFieldProperty(String l_name) {
		if (getFieldPropertyHT().containsKey(l_name)) {
			return ((Integer)getFieldPropertyHT().get(l_name)).intValue();
		}
		return FIELD_STD;
	}
	
	/**
	 * A name with no entry counts as FIELD_STD and, like any code other than 1 or 2, yields an
	 * empty string.
	 */
	public String getFieldClass(String l_name) {
		int prop = getFieldProperty(l_name);
		switch (prop) {
			case FIELD_MANDATORY : return " class=\"mandatoryField\" ";
			case FIELD_READONLY : return " class=\"readonlyField\" readonly ";
		}
		return "";
	}
}
