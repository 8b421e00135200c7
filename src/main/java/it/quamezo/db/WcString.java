/*
 * Builds the tail of a SQL query from three parts: a WHERE clause joined with AND, a GROUP BY
 * column list joined with commas, and a HAVING clause joined with AND. Each part has its own
 * lazily created buffer, so the add methods can be called in any order, and toString always emits
 * the parts as WHERE, GROUP BY, HAVING, separated by single spaces.
 */
package it.quamezo.db;

public class WcString {

	private static final String GROUP_BY = " GROUP BY";
	private static final String WHERE = " WHERE";
	private static final String SPACE = " ";
	private StringBuilder wcString;
	private StringBuilder theGroupBy;
	private StringBuilder havingString;
	private static final String AND = " AND ";
	private static final String HAVING = " HAVING";
	
	@Override
	public String toString() {
		return getWcString().toString()+SPACE+
				getTheGroupBy().toString()+SPACE+
				getHavingString().toString();
	}
	/**
	 * Aggiunge una condizione in AND; le stringhe vuote sono ignorate.
	 * 
	 * @param l_wc
	 */
	public void addWc(String l_wc) {
		if (!l_wc.trim().isEmpty()) {
			if (getWcString().length() == 0)
				getWcString().append(WHERE);
			else
				getWcString().append(AND);
		
			getWcString().append(SPACE);
			getWcString().append(l_wc);
		}
	}
	
	/**
	 * Unlike addWc, this does not skip a blank condition, so it still appends HAVING or AND.
	 */
	public void addHavingWc(String l_wc) {
		if (getHavingString().length() == 0)
			getHavingString().append(HAVING);
		else
			getHavingString().append(AND);
	
		getHavingString().append(SPACE);
		getHavingString().append(l_wc);
	}
	private StringBuilder getWcString() {
		if (wcString == null)
			wcString = new StringBuilder();
		return wcString;
	}

	public void addGroupBy(String l_column) {
		if (!l_column.trim().isEmpty()) {
			if (getTheGroupBy().length() == 0)
				getTheGroupBy().append(GROUP_BY);
			else
				getTheGroupBy().append(",");
			getTheGroupBy().append(SPACE);
			getTheGroupBy().append(l_column);
		}
	}
	private StringBuilder getTheGroupBy() {
		if (theGroupBy == null)
			theGroupBy = new StringBuilder();
		return theGroupBy;
	}
	public String toStringWOWhere() {
		if (getWcString().length()==0)
			return getWcString().toString();
		// Strips the leading " WHERE " (seven characters), e.g. " WHERE a=1 AND b=2" gives "a=1
		// AND b=2".
		return getWcString().toString().substring(WHERE.length()+SPACE.length());
		
	}
	
	/**
	 * Replaces all conditions so far with the given text as it is; the text needs its own leading
	 * " WHERE" for toStringWOWhere to strip correctly, and later addWc calls join it with AND.
	 */
	public void setWhere(String l_whereCondition) {
		wcString = new StringBuilder(l_whereCondition); 
	}
	
	/**
	 * Same quote doubling as OrString.prepareSqlStatement.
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
	/**
	 * @return the havingString
	 */
	private StringBuilder getHavingString() {
		if (havingString == null)
			havingString = new StringBuilder();
		return havingString;
	}
}
