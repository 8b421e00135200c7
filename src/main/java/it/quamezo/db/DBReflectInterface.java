package it.quamezo.db;

import java.text.ParseException;

/**
 * Interfaccia con prerequisiti x la gestione a metodi reflect
 * 
 *
 */
public interface DBReflectInterface 
{
	/**
	 * Builds the argument array for calling a setter of the given type from a string value.
	 */
	public Object[] getFieldSetArg( String parmValue, Class type )throws ParseException;

}
