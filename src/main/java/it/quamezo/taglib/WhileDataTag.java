/*
 * Repeats its body once per calendar day, from a start date through an end date, and publishes
 * each day as a java.sql.Date page attribute named "rowBean". A non-zero week replaces both bounds
 * with a seven-day span in that week of the current year. doStartTag sets up the first day. Each
 * doAfterBody call writes out the body, clears it and moves one day on. Iteration stops when
 * DBAdapter.getDateDiff from the candidate day to the end date is negative.
 */
package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;

import java.sql.Date;
import java.util.Calendar;

public class WhileDataTag extends AbstractDbTag {
 
  public final static String BEAN_CLASS = "it.quamezo.common.Parm";
  public final static String BEAN_NAME = "parm" ;

  /**
   * Zero means the dataDa and dataA values set from outside are used as given.
   */
  private long week ;
  private Date dataDa ;
  private Date currentData ;
  private Date dataA ;

  public int doEndTag() {
    return SKIP_BODY;
  }

  public void doInitBody() {
  }

  public int doStartTag() {
    try {
      if (getWeek() != 0) {
	Calendar cal = Calendar.getInstance();
	// Fields that are not set, such as the time of day, keep the values of the current instant.
	cal.set(Calendar.WEEK_OF_YEAR, (int)getWeek());
	setDataDa (new Date(cal.getTimeInMillis()));
	// Adding six days makes the end date the seventh day of the span, counting the start.
	cal.add(Calendar.DAY_OF_YEAR,6);
	setDataA (new Date(cal.getTimeInMillis()));
      }
      long dataDiff = DBAdapter.getDateDiff(getDataDa(),getDataA());
      if (dataDiff < 0) {
	return SKIP_BODY;
      }
      else {
          // The first pass always uses the start date itself.
          setCurrentData(getDataDa());
          pageContext.setAttribute(getRowbeanname(), getCurrentData());
          // EVAL_BODY_AGAIN has the same value as EVAL_BODY_BUFFERED, so the body is buffered and
          // getBodyContent works in doAfterBody.
          return EVAL_BODY_AGAIN;
      }
    }
    catch (Exception e) {
      // On any failure here, the trace is printed and the body is skipped; doAfterBody wraps
      // failures in a RuntimeException instead.
      e.printStackTrace() ;
      return SKIP_BODY;
    }
  }

  public long getWeek() {
    return week;
  }

  public void setWeek(long l) {
    week = l;
  }

  public int doAfterBody()  {
    try {
      String body = getBodyContent().getString();
      bodyContent.getEnclosingWriter().print(body);
      // Clearing after each flush keeps the next pass from writing the earlier output again.
      bodyContent.clearBody();

      Calendar cal = Calendar.getInstance();
      // The next day is derived from currentData, so each pass advances exactly one day.
      cal.setTimeInMillis(getCurrentData().getTime());
      cal.add(Calendar.DAY_OF_YEAR,1);
      Date nextData = new Date(cal.getTimeInMillis());

      // stop once the next day is past the end date
      long dataDiff = DBAdapter.getDateDiff(nextData,getDataA());
      if (dataDiff < 0) {
	return SKIP_BODY;
      }
      else {
          setCurrentData(nextData);
          pageContext.setAttribute(getRowbeanname(), nextData);
          return EVAL_BODY_AGAIN;
      }
    }
    catch (Exception e) {
      e.printStackTrace() ;
      throw new RuntimeException(e);
    }
  }

  public Date getDataA() {
    return dataA;
  }

  public Date getDataDa() {
    return dataDa;
  }

  public void setDataA(Date date) {
    dataA = date;
  }

  public void setDataDa(Date date) {
    dataDa = date;
  }

  /**
   * Gets the rowbeanname
   * @return Returns a String
   */
  public String getRowbeanname()
  {
    // The fixed name matches the variable that WhileDataTagExtraInfo declares.
    return "rowBean";
  }

  public Date getCurrentData() {
    return currentData;
  }

  public void setCurrentData(Date date) {
    currentData = date;
  }

}
