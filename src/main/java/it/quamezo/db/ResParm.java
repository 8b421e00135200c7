/*
 * Carries the outcome of an operation: a success flag, an error message and code, an optional
 * exception, an info message and a map of extra values keyed by name. Results of sub-steps are
 * merged with append, which ANDs the flags, chains both messages with "->" and copies the extra
 * entries. The JSON result and return object are two fixed keys in that map, read back through
 * their own getters.
 */
package it.quamezo.db;

import com.google.gson.JsonObject;

import it.quamezo.util.Out;

import java.util.HashMap;
import java.util.Map;

public class ResParm {

	/**
	 * Keys under which setJsonResult and setReturnObj store values in extraInfo; getJsonResult and
	 * getReturnObj read the same keys.
	 */
	public static final String _JSON_RESULT = "_jsonResult";
	public static final String _RETURN_OBJ = "_returnObj";
	/**
	 * Lower-case marker that getErrMsg searches for before prefixing a failure message.
	 */
	private static final String ERRO = "erro";
	private String fileName;
	private String[] fileNames;
	private String msg; //Messaggio di errore se status é false
	private boolean status;
	private long errorCode = 0;
	/** 
	 * Contiene l'eccezione generata. 
	 */
	private Exception exception;
	
	/**
	 * Messaggio informativo
	 */
	private String infoMsg;
	

	
	/**
	 * Created by the first put, so it stays null until something is stored; the lookup methods
	 * treat null as having no entries.
	 */
	private Map<String, Object> extraInfo; // - jsonResult, returnObj ecc.

	/**
	 * A new result counts as success.
	 */
	public ResParm() {
		super();
		setStatus(true);
	}
	public ResParm(boolean l_status, String l_msg) {
		super();
		setStatus(l_status);
		setMsg(l_msg);
	}
	public ResParm(boolean l_status) {
		super();
		setStatus(l_status);
		setMsg("");
	}
	public ResParm(boolean l_status, Exception e) {
		super();
		setStatus(l_status);
		setException(e);
		// The message comes from e.getMessage(), which can be null; getMsg then returns an empty
		// string.
		setMsg(e.getMessage());
	}
	public String getMsg() {
		return msg == null? "": msg;
	}
	/**
	 * 
	 * @param key
	 * @param value
	 */
	public void setExtraInfo(String key, Object value) {
		if (extraInfo == null)
			extraInfo = new HashMap<>();
		
		extraInfo.put(key, value);
	}
	
	/**
	 * Restituisce il campo tipizzato per l'oggetto. 
	 * @param key
	 * @param defaultValue - valore di ritorno se il campo non esiste
	 * @return
	 */
	public <T> T getExtraInfo(String key, T defaultValue){
		if (extraInfo != null && extraInfo.containsKey(key))
			try {
				Object val = extraInfo.get(key);
				// A stored value of another class yields defaultValue; with a null defaultValue
				// there is no class to compare, so the stored value is returned as it is.
				if (defaultValue != null && val != null && !defaultValue.getClass().isInstance(val))
					return defaultValue;
				return (T) val;
			} catch (ClassCastException e) {
				return defaultValue;
			}

		return defaultValue;
	}
	
	/**
	 * 
	 * @param key
	 * @return - true se esiste una valorizzazione, a prescindere dal tipo oggetto, per il campo indicato
	 * a false altrimenti
	 */
	public boolean hasExtraInfo(String key) {
		return extraInfo != null && extraInfo.containsKey(key);
	}
	
	public Map<String, Object> getAllExtraInfo() {
		return extraInfo;
	}
	
	public boolean getStatus() {
		return status;
	}

	public boolean isOk() {
		return getStatus();
	}
	
	public void appendMsg(String s) {
		setMsg(getMsg()+s);
	}
	public void append(ResParm rp) {
		// Status is the AND of both, so one failed part marks the whole result failed, e.g. true
		// merged with false gives false.
		setStatus(getStatus() && rp.getStatus());
		// Messages join with "->": "load" then "parse" gives "load->parse"; an empty side is
		// skipped, so no stray arrow appears.
		if (getMsg().isEmpty()) {
			if (!rp.getMsg().isEmpty())
				setMsg(rp.getMsg());
		}
		else
			if (!rp.getMsg().isEmpty())
				setMsg(getMsg() + "->" + rp.getMsg());
		
		if (getInfoMsg().isEmpty()) {
			if (!rp.getInfoMsg().isEmpty())
				setInfoMsg(rp.getInfoMsg());
		}
		else
			if (!rp.getInfoMsg().isEmpty())
				setInfoMsg(getInfoMsg() + "->" + rp.getInfoMsg());
		
		// rp's entries are copied in: this one's other entries stay, and the two maps stay apart.
		if (rp.getExtraInfo() != null) {
			if (extraInfo == null)
				extraInfo = new HashMap<>();
			// On equal keys rp's value replaces this one's.
			extraInfo.putAll(rp.getExtraInfo());
		}
	}
	
	public void setStatus(boolean l_status) {
		status = l_status;
	}
	
	public Exception getException() {
		return exception;
	}
	
	/**
	 * Restituisce un messaggio comprensivo di eccezione e stacktrace.
	 * @return
	 */
	public String getExceptionStackTrace(){
		if (getException() != null){
			// Returns the exception text, a newline, then out.getMsg() after the stack trace has
			// been printed into out; with no exception it returns an empty string.
			Out out = new Out(System.out);
			getException().printStackTrace(out);
			return getException().toString() + "\n" + out.getMsg(); 
		}
		return "";
	}
	public void setException(Exception e) {
		exception = e;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setMsg(StringBuilder msg) {
		this.msg = msg.toString();
	}
	public void setMsg(Exception e) {
		setException(e);
		// Unlike setMsg(String), this also stores the exception and builds the text from toString
		// and getMessage, e.g. an SQLException with message "x" gives "java.sql.SQLException: x:
		// x".
		msg = e.toString() + ": " + e.getMessage();
	}
	public long getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrMsg() {
		// Adds "Error! " only on failure and only when the lower-cased message has no "erro", e.g.
		// a failed "Timeout" becomes "Error! Timeout" while "Errore DB" is left as it is.
		if (!getStatus() && getMsg().toLowerCase().indexOf(ERRO) < 0)
			return "Error! " + getMsg();
		return this.getMsg();
	}
	public String getInfoMsg() {
		// Null gives an empty string; text that starts with a space comes back unchanged, and any
		// other text is trimmed and given one leading space, e.g. "ok " becomes " ok".
		return infoMsg==null?"": infoMsg.startsWith(" ")?infoMsg: " " + infoMsg.trim();
	}
	public void setInfoMsg(String infoMsg) {
		this.infoMsg = infoMsg;
	}
	public void appendInfoMsg(String s) {
		setInfoMsg(getInfoMsg() + s);		
	}
	public Object getReturnObj() {
		// No type check here: whatever is stored under _RETURN_OBJ is returned.
		if (extraInfo != null && extraInfo.containsKey(_RETURN_OBJ))
			return extraInfo.get(_RETURN_OBJ);
		return null;
	}
	@Deprecated
	public void setReturnObj(Object returnObj) {
		setExtraInfo(_RETURN_OBJ, returnObj);
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String[] getFileNames() {
		return fileNames;
	}
	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}
	public JsonObject getJsonResult() {
		if (extraInfo != null && extraInfo.containsKey(_JSON_RESULT)) {
			Object val = extraInfo.get(_JSON_RESULT);
			if (val instanceof JsonObject) {
				return (JsonObject) val;
			}			
		}
		return null;
	}
	
	@Deprecated
	public void setJsonResult(JsonObject jsonResult) {
		setExtraInfo(_JSON_RESULT, jsonResult);
	}
	@Override
	public String toString() {
		return "ResParm [status=" + status + ", msg=" + msg + ", extraInfo=" + extraInfo
				+ "]";
	}
	public Map<String, Object> getExtraInfo() {
		return extraInfo;
	}
	/**
	 * Replaces the map outright; later setExtraInfo(key, value) calls write into the map passed
	 * here.
	 */
	public void setExtraInfo(Map<String, Object> extraInfo) {
		this.extraInfo = extraInfo;
	}
}
