/*
 * Serializable holder of named values plus two flags, ready and checking. setKey stores any value,
 * and typed getters read it back, returning 0, "" or null when the key is absent.
 */
package it.quamezo.reg;

import java.io.Serializable;
import java.sql.Date;
import java.util.Hashtable;

public class RegKey implements Serializable{

	private static final long serialVersionUID = 717875367283361273L;
	
	private boolean ready=false;
	private Hashtable keys;
	private boolean checking=false;

	public RegKey() {
	}
	
	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean b) {
		ready = b;
	}

	public boolean isChecking() {
		return checking;
	}

	public void setChecking(boolean b) {
		checking = b;
	}

	/**
	 * Created lazily, so an instance whose map is still null works on first use.
	 */
	protected Hashtable getKeys() {
		if (keys == null)
			keys = new Hashtable();
		return keys;
	}

	
	public int getKeyI(String l_key) { 
		// A number stored under the key is read whatever its type.
		if (getKeys().get(l_key)!=null) return ((Number) getKeys().get(l_key)).intValue();
		else return 0;
	}
	
	public String getKeyS(String l_key) { 
		// Any stored type becomes text through String.valueOf.
		if (getKeys().get(l_key)!=null) return String.valueOf(getKeys().get(l_key));
		else return "";
	}

	public long getKeyL(String l_key) { 
		if (getKeys().get(l_key)!=null) return ((Number) getKeys().get(l_key)).longValue();
		else return 0;
	}

	public Date getKeyD(String l_key) { 
		// Expects a java.sql.Date, and any other stored type throws ClassCastException.
		if (getKeys().get(l_key)!=null) return (Date) getKeys().get(l_key);
		else return null;
	}

	public void setKey(String l_key,Object l_value) { 
		getKeys().put(l_key,l_value);
	}
	
}
