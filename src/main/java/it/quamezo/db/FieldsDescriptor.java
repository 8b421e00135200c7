/*
 * Describes one field by name, sort order, description and value; the text getters trim and turn
 * null into an empty string.
 */
package it.quamezo.db;

import java.io.Serializable;

public class FieldsDescriptor implements Serializable{
	private static final long serialVersionUID = 556854217105509091L;
	private String fieldName;
	private long order;
	private String desc, val;
	public FieldsDescriptor(String fn, long or, String desc, String val) {
		// Stored untrimmed here; trimming happens on each read.
		fieldName = fn; order = or; this.desc = desc; this.val = val;
	}
	public String getFieldName() {
		return fieldName==null? "": fieldName.trim();
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public long getOrder() {
		return order;
	}
	public void setOrder(long order) {
		this.order = order;
	}
	public String getDesc() {
		return desc==null? "": desc.trim();
	}
	public void setDesc(String desc) {
		// Only setDesc trims and replaces null when storing; the other setters keep the raw text.
		this.desc = (desc==null? "": desc.trim());
	}
	public String getVal() {
		return val==null? "": val.trim();
	}
	public void setVal(String val) {
		this.val = val;
	}
}
