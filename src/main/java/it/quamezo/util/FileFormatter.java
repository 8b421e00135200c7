/*
 * Builds a text message from a template and fills it either by position or by name. The template
 * is read once from a file, or taken from a string set with setTextMessage. In question-mark mode
 * (the default) each '?' is replaced in order by the values given to setString(int, ...), which
 * are stored in parametri. Otherwise, values stored by name in nameParms replace named
 * placeholders, and the conditional blocks around them are kept or dropped. getMessage,
 * getMessageForJsp and getMessageGtLt share one algorithm and differ only in the markers they look
 * for. The template is loaded lazily by the first getter or setString(int, ...) call and is not
 * reloaded after that.
 */
package it.quamezo.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Date;
import java.sql.Time;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class FileFormatter {

    private String fileName;
    /**
     * Holds the template text as loaded. It is null until loadMessage runs, and it stays null if
     * the file can't be opened, which makes the message getters return null.
     */
    private StringBuffer message;
    /**
     * Positional values: index 0 holds the value for the first '?'. The array is created only if
     * question-mark mode is on when the template is loaded; otherwise it stays null.
     */
    private String[] parametri;
    /**
     * Must be set before the template is first loaded, because parametri is sized only when this
     * flag is true at that moment.
     */
    private boolean questionMark=true;
    /**
     * Named values. Hashtable rejects null keys and values, so setString(name, null) throws
     * NullPointerException.
     */
    private Hashtable<String, String> nameParms;
    private SimpleDateFormat df;
    private NumberFormat nf;
    private String textMessage;

public FileFormatter(String l_fileName) {
        fileName = l_fileName;

    }

public FileFormatter(String l_fileName,boolean useQuestionMark) {
    fileName = l_fileName;
setQuestionMark(useQuestionMark);
}

public FileFormatter(boolean useQuestionMark) {
  
setQuestionMark(useQuestionMark);
}

    /**
     * Renders <%=name%> placeholders and <acx:if name>...</acx:if> blocks. Each pass handles the
     * first placeholder left in the text. Example with x set to "1": A<acx:if x>B<%=x%>C</acx:if>D
     * becomes A<acx:if x>B1C</acx:if>D, then AB1C</acx:if>D, then AB1CD. With x unset, the whole
     * block is removed and the result is AD.
     */
    public String getMessage() {
    	loadMessage();
        if (message != null) {
            String text = message.toString();
            
            if(this.isQuestionMark()){
	            text = fillQuestionMarks(text);
            }else{
            	int p = 0;
            	int p2=0;
            	String parmKey="";
            	String parm="";
            	
              // gestione degli if
            	while ((p = text.indexOf("<%="))!=-1){
            		p2 = text.indexOf("%>",p+3);
            		// The key is the trimmed text between the markers, so <%= x %> and <%=x%> look
            		// up the same name.
            		parmKey=text.substring(p+3,p2).trim();

            		// A key mapped to an empty string is treated like a missing one, so its block
            		// is dropped too.
            		if (getNameParms().containsKey(parmKey)&&!getNameParms().get(parmKey).isEmpty()){
              			  parm = getNameParms().get(parmKey);
		                  text = text.substring(0, p) + parm +
		                      text.substring(p2 + 2, text.length());
		                  
		                  // fine inserimento INIZIO CANCELLAZIONE
		                  int pd = -1;
		                  int pd2 = -1;
		                  if ((pd = text.indexOf("<acx:if " + parmKey + ">")) != -1) {
		                     // Skips the opening tag: 8 characters for "<acx:if ", then the key,
		                     // then 1 for ">". For key x that is 10 characters.
		                     pd2 = pd + parmKey.length() + 9;
		
		                      //cancello il senza if
		                      text = text.substring(0, pd) + text.substring(pd2, text.length());
		
		                      // The opening tag pairs with the first </acx:if> after its old
		                      // position; 9 is the length of that closing tag.
		                      pd = text.indexOf("</acx:if>", pd);
		                      pd2 = pd + 9;
		
		                      // cancello la chisura dell'if
		                      text = text.substring(0, pd) + text.substring(pd2, text.length());
		
		                  }
	              }else{
	                  int pd = -1;
	                  int pd2 = -1;
//	                  se if attivo parmattro non definito  saltare blocco
	                  if ((pd = text.indexOf("<acx:if " + parmKey + ">")) != -1) {
	                	  // Removes everything from the opening tag through the first </acx:if>
	                	  // after the placeholder, including the placeholder itself; the +9 skips
	                	  // the closing tag.
	                	  pd2 = text.indexOf("</acx:if>", p + 3);
		                  text = text.substring(0, pd) +
		                      text.substring(pd2 + 9, text.length());
//		                cancello il if e tutto il codice interno   
	                  }else{
              			  // With no matching block, the placeholder is simply removed.
              			  parm = "";
		                  text = text.substring(0, p) + parm +
		                      text.substring(p2 + 2, text.length());
	                  }
	              }
            	}

                // fine gestione if
            }
            return text;
        }
        return null;
    }

/**
 * Uses the same algorithm as getMessage, but placeholders are written <?=name?>; blocks still use
 * <acx:if name>...</acx:if>.
 */
public String getMessageForJsp() {
	loadMessage();
		if (message != null) {
			String text = message.toString();
			
			if(this.isQuestionMark()){
		      text = fillQuestionMarks(text);
		  }else{
		  	int p = 0;
		  	int p2=0;
		  	String parmKey="";
		  	String parm="";
		  	
		    // gestione degli if
		  	while ((p = text.indexOf("<?="))!=-1){
		  		p2 = text.indexOf("?>",p+3);
		  		parmKey=text.substring(p+3,p2).trim();
		
		  		if (getNameParms().containsKey(parmKey)&&!getNameParms().get(parmKey).isEmpty()){
		        			  parm = getNameParms().get(parmKey);
		              //tolgo la ?>
		    		  text = text.substring(0, p) + parm + text.substring(p2 + 2, text.length());
		                
		    		  //<acx:if confoirm>
		    		  // fine inserimento INIZIO CANCELLAZIONE
		                int pd = -1;
		                int pd2 = -1;
		                if ((pd = text.indexOf("<acx:if " + parmKey + ">")) != -1) {
		                   pd2 = pd + parmKey.length() + 9;
		
		                    //cancello il senza if
		                    text = text.substring(0, pd) + text.substring(pd2, text.length());
		
		                    pd = text.indexOf("</acx:if>", pd);
		                    pd2 = pd + 9;
		
		                    // cancello la chisura dell'if
		                    text = text.substring(0, pd) + text.substring(pd2, text.length());
		
		                }
		            }else{
		                int pd = -1;
		                int pd2 = -1;
		//                  se if attivo parmattro non definito  saltare blocco
		                if ((pd = text.indexOf("<acx:if " + parmKey + ">")) != -1) {
		              	  pd2 = text.indexOf("</acx:if>", p + 3);
		                  text = text.substring(0, pd) +
		                      text.substring(pd2 + 9, text.length());
		//                cancello il if e tutto il codice interno   
		                }else{
		            			  parm = "";
		                  text = text.substring(0, p) + parm +
		                      text.substring(p2 + 2, text.length());
		                }
		            }
		      }
		
		              // fine gestione if
		    }
		  return text;
		}
		return null;
		}

    public boolean isQuestionMark() {
		return questionMark;
	}


	/**
	 * Demo that fills the first three '?' of the template file named by the first argument, so
	 * that template needs at least three '?'.
	 */
	public static void main(String[] args) {
        FileFormatter mailmessageformatter = new FileFormatter(
            args.length > 0 ? args[0] : "C:/work/sample/web3/mailMessage/checkOut.txt");
        mailmessageformatter.setString(1, "primo campo");
        mailmessageformatter.setString(2, "secondo campo");
        mailmessageformatter.setString(3, "terzo campo");

        System.out.println(mailmessageformatter.getMessage());
    }

 

    /**
     * Read the message from the file fileName.
     */
    private void readFileMessage() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            String line;
            // message is created only after the file has been opened. A missing file therefore
            // leaves it null, and the next load call tries to read the file again.
            message = new StringBuffer();

            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing newline, so a non-empty file
                // always renders with a final newline.
                message.append(line);
                message.append("\n");
            }

            reader.close();
            if(isQuestionMark()){
            int count = 0;

            for (int index = 0; index < message.length(); index++) {
                if (message.charAt(index) == '?') {
                    count++;
                }
            }

            // parametri is sized to the number of '?' in the file (loadMessage does the same for
            // text set through setTextMessage).
            parametri = new String[count];
            }

        } catch (Exception exception) {
            exception.printStackTrace(System.out);
        }
    }
 
    /**
     * Each value of parametri fills the next '?' after the previously inserted value, so a '?'
     * inside an inserted value is left as it is.
     */
    private String fillQuestionMarks(String text) {
        int from = 0;
        // An entry that was never set stays null and is written into the text as "null".
        for (String element: parametri) {
            int q = text.indexOf('?', from);
            text = text.substring(0, q) + element +
                text.substring(q + 1, text.length());
            // from moves past the inserted value. For a?b? with values x? and y: the first '?' at
            // index 1 gives ax?b? and from = 3, so the next search finds index 4 and yields ax?by.
            // A null element counts as the 4 characters of "null", which matches what
            // concatenation inserted.
            from = q + String.valueOf(element).length();
        }
        return text;
    }

    public void setQuestionMark(boolean newQuestionMark) {
		questionMark = newQuestionMark;
	}

	/**
	 * Positions are 1-based: setString(1, v) fills the first '?'. The template is loaded first so
	 * that parametri exists.
	 */
	public void setString(int index, String value) {
        loadMessage();
        parametri[index - 1] = value;
    }

    public void setString(String attributeName, StringBuffer value) {
        setString(attributeName, value.toString());
    }

    public void setString(int index, StringBuffer value) {
        setString(index, value.toString());
    }

    public void setString(String attributeName, String value) {
        // Every named and typed setter ends here. These values are used only when question-mark
        // mode is off.
        getNameParms().put(attributeName, value);
    }

    public void setDate(String attributeName, Date date) {
        // Formats with the lazily built dd/MM/yyyy pattern, unless setDf has supplied another one.
        setString(attributeName, getDf().format(date));
    }
    
    public void setTime(String attributeName, Time time) {
        // Hour and minute always have two digits, e.g. 09:05.
        setString(attributeName, new SimpleDateFormat("HH:mm").format(time));
    }
    
    /**
     * A null date stores nothing. The fields are not zero-padded, so 09:05 is stored as 9:5,
     * unlike setTime(String, Time).
     */
    public void setTime(String attributeName,  Date date){
        if(date!=null){
        	java.util.Calendar cal=java.util.Calendar.getInstance();
        	cal.setTime(date);
        	String temp=cal.get(cal.HOUR_OF_DAY)+":"+cal.get(cal.MINUTE);
             setString(attributeName,temp);
        }
   }



    public void setLong(String attributeName, long value) {
        setString(attributeName, String.valueOf(value));

    }

    public void setDouble(String attributeName, double value) {
        setString(attributeName, getNf().format(value));
    }


    public SimpleDateFormat getDf() {
        if (df == null) {
            df = new SimpleDateFormat("dd/MM/yyyy");
        }
        return df;
    }

    /**
     * Uses Italian separators with exactly two decimals, so 1234.5 becomes 1.234,50.
     */
    public NumberFormat getNf() { if(nf==null){
        nf = NumberFormat.getInstance(Locale.ITALY);
        nf.setMaximumFractionDigits(2); nf.setMinimumFractionDigits(2);
    }
        return nf;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

	public String getTextMessage() {
		// A null text reads as empty, so a formatter with neither a file nor a text renders an
		// empty message.
		return textMessage==null? "":textMessage;
	}

	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
	}
	
	/**
	 * The file takes priority over textMessage. Once message is set, later changes to fileName or
	 * textMessage have no effect.
	 */
	private void loadMessage(){
    	if (message==null){
	    	if (getFileName()!=null){
	    		readFileMessage();
	    	}else{
	    		message= new StringBuffer(getTextMessage());
	    		if (isQuestionMark()) parametri = new String[(int) getTextMessage().chars().filter(c -> c == '?').count()];
	    	}
    	}
	}

	public void setDf(SimpleDateFormat df) {
		this.df = df;
	}
	
	public Hashtable<String, String> getNameParms(){
		if(nameParms==null){
			nameParms= new Hashtable<String, String>();
		}
		return nameParms;
	}


	/**
	 * Same algorithm for HTML-escaped templates: placeholders are &lt;%=name%&gt; and blocks are
	 * &lt;ab:if name&gt;...&lt;/ab:if&gt;. The offsets change to match: 6 for the opening marker
	 * and 5 for the closing one.
	 */
	public String getMessageGtLt() {
		loadMessage();
		if (message != null) {
			String text = message.toString();
			
			if(this.isQuestionMark()){
			      text = fillQuestionMarks(text);
			  }else{
			  	int p = 0;
			  	int p2=0;
			  	String parmKey="";
			  	String parm="";
			  	
			    // gestione degli if
			  	while ((p = text.indexOf("&lt;%="))!=-1){
			  		p2 = text.indexOf("%&gt;",p+6);
			  		parmKey=text.substring(p+6,p2).trim();
			
			  		if (getNameParms().containsKey(parmKey)&&!getNameParms().get(parmKey).isEmpty()){
			        			  parm = getNameParms().get(parmKey);
			              //tolgo la %&gt;
			    		  text = text.substring(0, p) + parm + text.substring(p2 + 5, text.length());
			                
			    		  // fine inserimento INIZIO CANCELLAZIONE
			                int pd = -1;
			                int pd2 = -1;
			                if ((pd = text.indexOf("&lt;ab:if " + parmKey + "&gt;")) != -1) {
			                   // 14 is 10 for "&lt;ab:if " plus 4 for "&gt;", so key x gives 15.
			                   pd2 = pd + parmKey.length() + 14;
			
			                    //cancello il senza if
			                    text = text.substring(0, pd) + text.substring(pd2, text.length());
			
			                    pd = text.indexOf("&lt;/ab:if&gt;", pd);
			                    // 14 is also the length of &lt;/ab:if&gt;.
			                    pd2 = pd + 14;
			
			                    // cancello la chisura dell'if
			                    text = text.substring(0, pd) + text.substring(pd2, text.length());
			
			                }
			            }else{
			                int pd = -1;
			                int pd2 = -1;
			//                  se if attivo parmattro non definito  saltare blocco
			                if ((pd = text.indexOf("&lt;ab:if " + parmKey + "&gt;")) != -1) {
			              	  // Removes from the opening tag through the first closing tag after
			              	  // the placeholder, including the placeholder.
			              	  pd2 = text.indexOf("&lt;/ab:if&gt;", p + 5);
			                  text = text.substring(0, pd) +
			                      text.substring(pd2 + 14, text.length());
			//                cancello il if e tutto il codice interno   
			                }else{
			            			  parm = "";
			                  text = text.substring(0, p) + parm +
			                      text.substring(p2 + 5, text.length());
			                }
			            }
			      }
			
			              // fine gestione if
			    }
			  return text;
			}
			return null;
	}


}
