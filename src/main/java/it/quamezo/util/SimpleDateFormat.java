package it.quamezo.util;

import java.sql.Date;
import java.sql.Time;
import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Implementa un formattatore per le date di tipo java.sql.Date. 
 * In particolare produce una stringa vuota se si cerca di formattare l'oggetto java.sql.Date nullo  
 * 
 */
public class SimpleDateFormat extends java.text.SimpleDateFormat {
  
  public static String ITALIAN_DF = "dd/MM/yyyy";
  
  public SimpleDateFormat() {
    super(ITALIAN_DF);
  }

  public SimpleDateFormat(String pattern) {
    super(pattern);
  }

  public SimpleDateFormat(String pattern, DateFormatSymbols formatSymbols) {
    super(pattern, formatSymbols);
  }

  public SimpleDateFormat(String pattern, Locale locale) {
    super(pattern, locale);
  }

  /**
   * Only for java.sql.Date arguments, where a null date gives an empty string.
   */
  public String format(Date date) {
    if (date == null) return "";
    return super.format(date);
  }

  public String format(Time time) {
    if (time == null) return "";
    // The pattern is ignored here: Time.toString() is "hh:mm:ss", so "14:05:30" becomes "14:05".
    return time.toString().substring(0,5);
  }
}
