/*
 * Gives DBAdapter a variant with no database behind it: the cascade check reports success, save
 * and delete return null, and lookups, cascade deletes and field conversion do nothing.
 */
package it.quamezo.db;

public class DBAdapterNoDb extends DBAdapter
{  
	private static final long serialVersionUID = -6061346319271726745L;

	@Override
	protected ResParm checkDeleteCascade()
	{
		return new ResParm( true );
	}


	@Override
	protected void deleteCascade() 
   {
   }


	
	public Object[] getFieldSetArg(String parmValue, Class<?> type) 
	{
		return null;
	}
	
			
	@Override
	public int getDBState()
	{
		return(1);
	}
	
	
	
	public void setNuovaIstanzaOggettoRemoto( boolean newNuovaIstanzaOggettoRemoto )
	{
	}


	@Override
	protected boolean isDatabaseBean() 
	{
		return false;
	}


	/**
	 * Callers get null here rather than a ResParm, so they must check for null before reading a
	 * status.
	 */
	@Override
	public ResParm save()
	{
		return null;
	}


	@Override
	public ResParm delete()
	{
		return null;
	}


	@Override
	public void findByPrimaryKey(Object key)
	{
	}
}
