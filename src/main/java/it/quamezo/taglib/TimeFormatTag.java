package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class TimeFormatTag extends AbstractDbTag {
	private String timeFormat;

	public int doAfterBody() throws JspException {

		try {
		   // A body of exactly "null" prints nothing. Any other body prints its first five
		   // characters (all of a shorter body), e.g. "14:30:00" becomes "14:30".
		   if (this.getBodyContent().getString().equals("null")) {
			   bodyContent.getEnclosingWriter().print("");
		   } else {
				// mostra solo ore e minuti (HH:mm)
				bodyContent.getEnclosingWriter().print(this.getBodyContent().getString().substring(0, Math.min(5, this.getBodyContent().getString().length())));
		   }
		   
		   return SKIP_BODY;
	         
	      } catch(NumberFormatException e) {
	    	  return SKIP_BODY;
	      } catch(IllegalArgumentException e) {
	    	  return SKIP_BODY;
	      } catch(IOException ioe) {
	         throw new JspTagException(ioe.toString());
	      }
	}

	public int doStartTag() {
		return EVAL_BODY_TAG;
	}

	public String getTimeFormat() {
		if(this.timeFormat == null || this.timeFormat.isEmpty()) {
			this.timeFormat = "dd/MM/yyyy";
		}
		return timeFormat;
	}
	
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	
}
