package it.quamezo.db;

import java.sql.SQLException;

/**
 * SQLException that can carry a ResParm and marks duplicate-key errors by their SQLState.
 */
public class DBAdapterException extends SQLException
{   
   private ResParm rp = null ;
	private boolean duplicateKeyError = false; 
	private String mySQLState;
   
   /**
    * DBAdapter generic constructor.
    *
    */
   public DBAdapterException()
   {
   }

   
   
   /**
    * DBAdapter constructor from a generic exception.
    * 
    * @param e
    * 
    * @category DBAdapter_construction
    */
   public DBAdapterException(Exception e)
   {
      // Uses toString(), so the message begins with the class name of the wrapped exception.
      super(e.toString());
   }
   

   
   /**
    * DBAdapter constructor from a message.
    * 
    * @param s
    * 
    * @category DBAdapter_construction
    */
   public DBAdapterException(String s)
   {
      super(s);
   }
	

   
   /**
    * DBAdapter constructor from a message and a result.
    * 
    * @param s
    * @param rp
    * 
    * @category DBAdapter_construction
    */
   public DBAdapterException(String s, ResParm rp)
   {
      super(s);
		this.setRp(rp);
   }
	

   
   /**
    * DBAdapter constructor by SQLException parameters.
    * 
    * @param sqle
    * 
    * @category DBAdapter_construction
    */
   public DBAdapterException(SQLException sqle)
   {
      super( sqle.getMessage() );
		// Keeps the original SQLState, which the super(String) constructor does not set.
		this.setSQLState(sqle.getSQLState() );

		
		if ( sqle.getSQLState()!=null )
		{
			// SQLStates S1000 and S1009 are both treated as duplicate-key errors. A null state
			// leaves the flag false.
			if ( sqle.getSQLState().equals( "S1000" ) ||
					sqle.getSQLState().equals( "S1009" ) )
			{
				this.duplicateKeyError = true; 
			}
			else
			{
				this.duplicateKeyError = false;
			}
		}
   }


   public String getMessage()
   {
   	// For a duplicate-key error, the driver message is replaced by a fixed text.
   	if ( this.isDuplicateKeyError() )
   	{
   		return("Duplicated Key error!!!");
   	}
   	else
   	{
   		return( super.getMessage() );
   	}
   }


	public ResParm getRp() {
		return rp;
	}


	public String getSQLState() {
   	// Falls back to the superclass value when no state was copied from an SQLException; that value
   	// is null for the other constructors.
   	if ( this.mySQLState==null )
   	{
   		return( super.getSQLState() );
   	}
   	else
   	{
   		return(this.mySQLState);
   	}
	}
	

	public boolean isDuplicateKeyError() {
		return duplicateKeyError;
	}
	
	
	private void setRp(ResParm newRp) {
		this.rp = newRp;
	}

	
	private void setSQLState(String newSQLState) {
		this.mySQLState = newSQLState;
	}
}
