/*
 * Renders a year drop-down by taking the tag body, which must contain a closing select tag, and
 * rewriting it with one option per year. The first and last year come from the start and stop
 * attributes. When either is 0, it comes from the request parameter named by startParm or
 * stopParm, or else from the current year. A step of 0 means 1.
 */
package it.quamezo.taglib;

import java.util.Calendar;

import javax.servlet.jsp.JspException;

public class SelectYearTag extends AbstractDbTag {
	private String name;
	private int start;
	private int step;
	private String stopParm;
	private long value;
	private String startParm;
	private String stepParm;
	private int stop;
	private String desc;

   /**
    * Keeps the body up to the first closing select tag, appends the options, then closes the
    * select itself. Example: start 2020, stop 2022, step 0 and value 2021 give an option -1
    * labelled Anno, then 2020, 2021 (selected) and 2022. A start greater than the stop yields no
    * year options.
    */
   public int doAfterBody() throws JspException {

      try {
   		StringBuffer bodyString = new StringBuffer();

     	  String temp = getBodyContent().getString().trim();
		int idx = temp.indexOf("</select>");
		// A closing tag at index 0 also counts as missing.
		if (idx > 0) {
    		bodyString.append(temp.substring(0, idx));
			// Only the literal text null as desc suppresses the -1 option; an unset desc reads as
			// Anno.
			if (!getDesc().equals("null")) {
				bodyString
						.append("\n<option value = \"-1\">" + getDesc() + "</option>");
			}
			for (int year = getStart(); year <= getStop(); year+=getStep()) {
				bodyString.append("\n<option value = \"");
				bodyString.append(year);
				bodyString.append("\"");
				if (getValue()==year){
					bodyString.append(" selected");
				}
				bodyString.append(">");
				bodyString.append(year);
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

public String getName() {
	return name;
}

public int getStart() {
	if (this.start==0){
		// The parameter is used only when startParm is non-empty and its value is non-zero;
		// otherwise the current year is used.
		if (!getStartParm().isEmpty()&&getParm(getStartParm()).getNumeroInt()!=0){
			return getParm(getStartParm()).getNumeroInt();
		}else{
			return Calendar.getInstance().get(Calendar.YEAR);
		}
	}else{
		return start;
	}
}

public int getStep() {
	if (step==0){
		return 1;
	}else{
		return step;
	}
}

public int getStop() {
	if (stop==0){
		if (!getStopParm().isEmpty()&&getParm(getStopParm()).getNumeroInt()!=0){
			return getParm(getStopParm()).getNumeroInt();
		}else{
			return Calendar.getInstance().get(Calendar.YEAR);
		}
	}else{
		return stop;
	}
}

public long getValue() {
	return value;
}

public void setName(String name) {
	this.name = name;
}

public void setStart(int start) {
	this.start = start;
}

public void setStep(int step) {
	this.step = step;
}

public void setStop(int stop) {
	this.stop = stop;
}

public void setValue(long newValue) {
	this.value = newValue;
}

public String getStartParm() {
	return startParm==null?"":startParm;
}

public void setStartParm(String startParm) {
	this.startParm = startParm;
}

public String getStepParm() {
	return stepParm==null?"":stepParm;
}

public void setStepParm(String stepParm) {
	this.stepParm = stepParm;
}

public String getStopParm() {
	return stopParm==null?"":stopParm;
}

public void setStopParm(String stopParm) {
	this.stopParm = stopParm;
}

public String getDesc() {
	return desc==null?"Anno":desc.trim();
}

public void setDesc(String desc) {
	this.desc = desc;
}
}
