/*
 * Holds five values set together by the constructor: an identifier, the two last-update values, a
 * message and a status flag, each readable and replaceable through its own getter and setter.
 */
package it.quamezo.db;

public class DBAdapterSaveResponse 
{
	private String _id;
	// valore del campo LAST_UPD_TMST
	private String lastUpdTmst;
	// valore del campo LAST_UPD_INFO
	private String lastUpdInfo;
	private String msg;
	private boolean status;
	
	
	/**
	 * lastUpdTmst comes before lastUpdInfo; both are plain strings, so swapping the two arguments
	 * still compiles and quietly stores each in the other's field.
	 */
	public DBAdapterSaveResponse(String _id, String lastUpdTmst, String lastUpdInfo, String msg, boolean status) 
	{
		this._id			= _id;
		this.lastUpdInfo	= lastUpdInfo;
		this.lastUpdTmst	= lastUpdTmst;
		this.msg			= msg;
		this.status			= status;
	}

	public String get_id() 
	{
		return _id;
	}

	public void set_id(String _id) 
	{
		this._id = _id;
	}

	public String getMsg() 
	{
		return msg;
	}

	public void setMsg(String msg) 
	{
		this.msg = msg;
	}

	public String getLastUpdTmst() 
	{
		return lastUpdTmst;
	}

	public void setLastUpdTmst(String lastUpdTmst) 
	{
		this.lastUpdTmst = lastUpdTmst;
	}

	public String getLastUpdInfo() 
	{
		return lastUpdInfo;
	}

	public void setLastUpdInfo(String lastUpdInfo) 
	{
		this.lastUpdInfo = lastUpdInfo;
	}

	public boolean isStatus() 
	{
		return status;
	}

	public void setStatus(boolean dbStatus) 
	{
		this.status = dbStatus;
	}
	
	
}
