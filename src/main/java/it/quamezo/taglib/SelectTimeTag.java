/*
 * Completes a select element in the tag body with time options from start to stop, in steps of
 * step (30 when unset). Each option is labelled either as the raw number (mh equal to MH_HOUR) or
 * as h:mm read from a count of minutes. A blank option leads the list, and the option equal to
 * value is marked selected. The body must contain a closing select tag; everything from it onward
 * is replaced by the generated options and a new closing tag.
 */
package it.quamezo.taglib;

import it.quamezo.jsp.Ab;

import javax.servlet.jsp.JspException;

public class SelectTimeTag extends AbstractDbTag {
	/**
	 * Any mh other than MH_HOUR, including the default 0, gives h:mm labels.
	 */
	static final int MH_MINUTES = 0 ;
	static final int MH_HOUR = 1 ;
	
	private int mh ;
	private String name ;
	private int start;
	private int step;
	private int stop;
	private long value;
	
	private String nextField;
	

	public int doAfterBody() throws JspException {
		try {
			StringBuffer bodyString = new StringBuffer();
			String temp = getBodyContent().getString().trim();
			int idx = temp.indexOf("</select>");
			// idx > 0 needs "</select>" present and not at the very start; otherwise an error
			// message is printed in place of the select.
			if (idx > 0) {
				bodyString.append(temp.substring(0,idx));
				bodyString.append("\n<option value = \"\"></option>"); 
				// Example: start 480, stop 600, step 60 gives options 480, 540 and 600, labelled
				// 8:00, 9:00 and 10:00; with stop below start only the blank option is emitted.
				for (int minutes = getStart(); minutes <= getStop(); minutes += getStep()) {

					bodyString.append("\n<option value = \"");
					bodyString.append(minutes);
					bodyString.append("\"");
					// value defaults to 0, so with start 0 the first timed option is selected
					// unless value is set.
					if (getValue() == minutes) {
						bodyString.append(" selected");
					}	
					bodyString.append(">");
					if (getMh() == MH_HOUR) {
						bodyString.append(minutes);
					} else {
						bodyString.append(getHour(minutes));
					}
					bodyString.append("</option>");
				}
				bodyString.append("\n</select>");
			} else {
				bodyString.append("ERRORE TAG SELECT YEAR! Body string non contiene oggetto select"); 
			}
			getBodyContent().getEnclosingWriter().print(bodyString);
			return SKIP_BODY;
		} catch (Exception e) {
			throw new JspException("Tag SelectTimeTag: doAfterBody(): " + e.getMessage());
		}
	}
	
	private String getHour(int minutes) {
		// Example: 545 minutes gives hour "9" and minutes "5", padded to "05", producing "9:05".
		String h = String.valueOf(minutes / 60);
		String min = String.valueOf(minutes - (minutes / 60) * 60);
		if (min.length() == 1) min = "0" + min;
		return h+":"+min;
	} 
	public int getMh() {
		return mh;
	}
	public String getName() {
		return name;
	}
	public int getStart() {
		return start;
	}
	public int getStep() {
		// A zero step would never advance the option loop, so it is mapped to 30.
		return (step == 0) ? 30 : step;
	}
	public int getStop() {
		return stop;
	}
	public long getValue() {
		return value;
	}
	public void setMh(int newMh) {
		mh = newMh;
	}
	public void setName(String newName) {
		name = newName;
	}
	public void setStart(int newStart) {
		start = newStart;
	}
	public void setStep(int newStep) {
		step = newStep;
	}
	public void setStop(int newStop) {
		stop = newStop;
	}
	public void setValue(long newValue) {
		value = newValue;
	}
	
	public String getNextField() {
		return (nextField == null) ? "" : nextField;
	}
	public void setNextField(String nextField) {
		this.nextField = nextField;
	}
	/**
	 * Builds the whole select from name and the Ab.jsCr output for nextField, instead of
	 * completing the body's select, and adds no blank option.
	 */
	public int doAfterBodyxxx() throws JspException {
		try {
			StringBuffer bodyString = new StringBuffer("<select name=\"");
			bodyString.append(getName());
			bodyString.append("\" id=\"");
			bodyString.append(getName());
			bodyString.append("\" ");
			bodyString.append(Ab.jsCr(getNextField()));
			bodyString.append(">");
			for (int minutes = getStart(); minutes <= getStop(); minutes += getStep()) {

				bodyString.append("\n<option value = \"");
				bodyString.append(minutes);
				bodyString.append("\"");
				if (getValue() == minutes) {
					bodyString.append(" selected");
				}	
				bodyString.append(">");
				if (getMh() == MH_HOUR) {
					bodyString.append(minutes);
				} else {
					bodyString.append(getHour(minutes));
				}
				bodyString.append("</option>");
			}
			bodyString.append("\n</select>");
			getBodyContent().getEnclosingWriter().print(bodyString);
			return SKIP_BODY;
		} catch (Exception e) {
			throw new JspException("Tag SelectTimeTag: doAfterBody(): " + e.getMessage());
		}
	}
}
