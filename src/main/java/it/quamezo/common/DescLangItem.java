/*
 * Serializable holder of one text value tagged with a field name and a language code. Its getters
 * trim and turn null into an empty string, so callers never receive null.
 */
package it.quamezo.common;

import java.io.Serializable;

public class DescLangItem implements Serializable {

	private static final long serialVersionUID = -1620876542730237150L;

	private String value;
	private String lang;
	private String campo;

	/**
	 * The argument order is campo, lang, value, which differs from the field declaration order.
	 */
	public DescLangItem(String campo, String lang, String value) {
		this.value = value;
		this.lang = lang;
		this.campo = campo;
	}

	public DescLangItem() {
	}

	public String getCampo() {
		return (campo == null ? "" : campo.trim());
	}

	public void setCampo(String newCampo) {
		campo = newCampo;
	}

	public String getLang() {
		return (lang == null ? "" : lang.trim());
	}

	public void setLang(String newLang) {
		lang = newLang;
	}

	public String getValue() {
		return (value == null ? "" : value.trim());
	}

	public void setValue(String value) {
		this.value = value;
	}

}
