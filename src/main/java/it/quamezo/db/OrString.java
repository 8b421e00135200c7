/*
 * Builds a parenthesised OR group for a SQL condition: the first non-blank term opens it with "
 * (", later terms are joined with " OR ", and toString closes it with ") ".
 */
package it.quamezo.db;

public class OrString {

	private static final String OR = " OR ";
	private static final String SPACE = " ";
	private StringBuilder theString;
	private static final String START = " (";
	private static final String STOP = ") ";
	
	@Override
	public String toString() {
		// With no terms added this still returns just ") ".
		return getTheString().toString() + STOP;
	}
	/**
	 * Aggiunge una condizione in OR; le stringhe vuote sono ignorate.
	 * 
	 * @param l_or
	 */
	public void addOr(String l_or) {
		if (!l_or.trim().isEmpty()) {
			if (getTheString().length() == 0)
				getTheString().append(START);
			else
				getTheString().append(OR);
		
			getTheString().append(SPACE);
			getTheString().append(l_or);
		}
	}
	private StringBuilder getTheString() {
		if (theString == null)
			theString = new StringBuilder();
		return theString;
	}
	/**
	 * Doubles each single quote so the text can sit inside a SQL string literal, e.g. it's becomes
	 * it''s; the search resumes two places on so the pair just made is not doubled again.
	 */
	public static final String prepareSqlStatement(String sqlString){
		int idx = sqlString.indexOf('\'');
		while (idx != -1){
			sqlString = sqlString.substring(0, idx) + "'" + 
				sqlString.substring(idx, sqlString.length());
			idx = sqlString.indexOf('\'', idx+2);
		}

		return sqlString;
		
	}
}
