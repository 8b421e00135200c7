/*
 * Serializable pair of dictionary id and language id; its getters return stored values as they
 * are, null included.
 */
package it.quamezo.common;

import java.io.Serializable;

public class DictionaryKey implements Serializable {

	public String getId_dictionary() {
		return id_dictionary;
	}

	public String getId_language() {
		return id_language;
	}

	public void setId_dictionary(String newId_dictionary) {
		id_dictionary=newId_dictionary;
	}

	public void setId_language(String newId_language) {
		id_language=newId_language;
	}

	private String id_dictionary;
	private String id_language;

}
