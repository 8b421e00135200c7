package it.quamezo.db;

import it.quamezo.util.Debug;
import it.quamezo.util.SimpleDateFormat;

import java.sql.Date;
import java.text.ParseException;

/**
 * Classe di definizione di un adapter astratto per i db con parametri DB e con
 * costruttor di default.
 *
 */
public abstract class DBReflectAdapter  extends Debug implements DBReflectInterface
{
	
   private ApplParm fieldAp;



	public DBReflectAdapter()
   {
      super();
   }


   public ApplParm getApFull()
   {
      return fieldAp;
   }

	
	@Override
	public Object[] getFieldSetArg( String parmValue, Class type )throws ParseException
	{
		// The result is a one-element argument array. Types not handled below leave it as {null}.
		Object retParm[]={null}; // x la get va x forza inizializzato a null
				
		if ( type.equals( String.class ) )
		{
			retParm[0]=parmValue;
		}
		else if ( type.equals( Long.class ) || type.getName().equals("long") )
		{
			// Non-numeric text throws NumberFormatException, and unlike double and float, a
			// decimal comma is not accepted.
			retParm[0]=new Long( parmValue );
		}
		else if ( type.equals( Integer.class ) || type.getName().equals("int") )
		{
			retParm[0]=new Integer( parmValue );
		}
		else if ( type.equals( Double.class ) || type.getName().equals("double") )
		{
			// A decimal comma is converted to a dot, so "3,5" becomes 3.5.
			retParm[0]=Double.valueOf( parmValue.replace(',', '.') );
		}
		else if ( type.equals( Float.class ) || type.getName().equals("float") )
		{
			retParm[0]=Float.valueOf( parmValue.replace(',', '.') );
		}
		else if ( type.equals( Date.class ) )
		{
	    	// Prima provo il formato data corrente
			try
	    	{
		    	// setAp must be called first. If the application date format fails, dd/MM/yy is
		    	// tried, and a ParseException from that second attempt reaches the caller.
		    	retParm[0] = new Date( getApFull().getDataFormat().parse( parmValue ).getTime() );
	    	}
	    	catch (ParseException e) 
			{
				// poi se non riesco provo col formato ita
		   		retParm[0] = new Date( (new SimpleDateFormat( "dd/MM/yy" )).parse( parmValue ).getTime() );
	        }
		}
		return (retParm);
	}	
	
	
	public void setAp(ApplParm newFieldAp)
   {
      this.fieldAp = newFieldAp;
   }
}
