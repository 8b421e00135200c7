package it.quamezo.mail;

/***
 * Costruisce la stringa TR + TD di una riga di tabella.
 * La stringa e' pronta per essere utilizzata in una HTML TABLE
 *
 */
public class HtmlTableRow {
	/**
	 * Between calls, the buffer always ends inside an open tr element until newRow(false) is
	 * called.
	 */
	private StringBuilder res;
	private String rowClass;

	/**
	 * Costruttore
	 */
	public HtmlTableRow(String l_rowClass) {
		// The row class must not be null, because isEmpty is called on it. An empty class omits
		// the attribute.
		setRowClass(l_rowClass);
		res = new StringBuilder("\n<tr");
		if (!getRowClass().isEmpty())
			res.append(" class='").append(getRowClass()).append("'");
		res.append(">");
	}
	
	/**
	 * Nuova colonna
	 */
	public void addColumn(String value, String className, String align) {
		res.append("<td");
		// align must not be null. The value is appended without escaping.
		if (className != null && !className.isEmpty())
			res.append(" class='").append(className).append("'");
		if (!align.isEmpty())
			res.append(" align='").append(align).append("'");
		res.append(">");
		res.append(value);
		res.append("</td>\n");
	}
	public void addColumn(String value, String align) {
		res.append("<td");
			if (!align.isEmpty())
				res.append(" align='").append(align).append("'");
		res.append(">");
		res.append(value);
		res.append("</td>\n");
	}
	public void addColumn(String value) {
		res.append("<td");
		res.append(">");
		res.append(value);
		res.append("</td>\n");
	}

	/**
	 * ----------------------------------------------------- Nuova riga
	 */
	public void newRow(boolean hasMoreRow) {
		// Closes the current row. When more rows follow, it opens a new one with the same class.
		res.append("</tr>\n");
		if (hasMoreRow) {
			res.append("<tr");
			if (!getRowClass().isEmpty())
				res.append(" class='").append(getRowClass()).append("'");
			res.append(">");
		}
	}

	/**
	 * ----------------------------------------------------- Response della riga
	 */
	public String getRow() {
		return res.toString();
	}

	/**
	 * @return the rowClass
	 */
	private String getRowClass() {
		return rowClass;
	}

	/**
	 * @param rowClass the rowClass to set
	 */
	private void setRowClass(String rowClass) {
		this.rowClass = rowClass;
	}
}
