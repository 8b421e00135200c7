/*
 * Reads and rewrites single property values in a CSS file line by line, expecting a rule and its
 * properties to sit on one line that starts with the selector. getPropertyValue returns the text
 * between the colon and the semicolon that follow the property name. setProperty holds the whole
 * file in memory with the value replaced, then writes it back through the lazily opened shared
 * writer, which outClose flushes, closes and resets. saveAs copies the file line by line to
 * another name. Errors are printed to standard output and not rethrown.
 */
package it.quamezo.servlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class CssManager
{
	private String fileName = null;
    /**
     * Opened on demand by getOut and reset to null by outClose, so each rewrite truncates and
     * reopens the file.
     */
    private PrintWriter out = null;
    
    public CssManager(String cssFile)
    {
        fileName = cssFile;
    }
    
    private PrintWriter getOut()
    {
		if(out == null)
		{
			try
			{
    	        out = new PrintWriter( new BufferedWriter(new FileWriter(fileName)));
		    }
			catch (Exception e)
			{
		        e.printStackTrace(System.out);
		        return null;
			}
		}

		return out;
	}

	/**
	 * Matching is by prefix and substring, so style "BODY" also matches "BODYX" and property
	 * "font" also matches "font-family". When several lines match, the last one wins, and spaces
	 * are kept: "BODY { color: red; }" gives " red". A missing semicolon makes substring throw,
	 * which is printed and leaves the earlier result.
	 */
	public String getPropertyValue(String l_style, String l_property)
	{
        String returnValue = "";
        
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            String theLine;
            
            try {
            while((theLine = reader.readLine()) != null)
            {
                if (theLine.startsWith(l_style))
                {
                    int propColStart = theLine.indexOf(l_property);

                    if(propColStart != -1)
                    {
						// Adding 1 moves past the colon, so the value starts right after it.
						propColStart = theLine.indexOf(":", propColStart) + 1;
                        int propColEnd = theLine.indexOf(";", propColStart);

                        returnValue = theLine.substring(propColStart, propColEnd);
                    }
                }
            }
            } finally { reader.close(); }
        }
        catch (Exception exception)
        {
            exception.printStackTrace(System.out);
        }

        return returnValue;
	}

    /**
     * Reads, changes and rereads BODY's font-family in the file named by the first argument, or in
     * a default path.
     */
    public static void main(String args[])
    {
        CssManager cm = new CssManager(args.length > 0 ? args[0] : "c:/00/Master.css");
        System.out.println(cm.getPropertyValue("BODY", "font-family"));
        
        cm.setProperty("BODY", "font-family" , "Comic Sans MS");
        
        System.out.println(cm.getPropertyValue("BODY", "font-family"));
    }
    
    /**
     * If the writer could not be opened, getOut returns null and the resulting exception makes
     * this return false.
     */
    private boolean outClose()
    {
		try
		{
	        getOut().flush();
			getOut().close();
			out = null;
	        return true;
		}
		catch (Exception e)
		{
	        e.printStackTrace(System.out);
	        return false;
		}
	}

	public void saveAs(String l_newFileName)
	{
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            PrintWriter pw = null;
            try {
            pw = new PrintWriter( new BufferedWriter(new FileWriter(l_newFileName)));

            String theLine;
            while((theLine = reader.readLine()) != null)
            {
                pw.println(theLine);
            }
            
            } finally { if (pw != null) pw.close(); reader.close(); }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(System.out);
        }
	}

    /**
     * Keeps the text up to the colon, inserts the new value plus a space, and keeps everything
     * from the semicolon on. For example, "BODY { color: red; }" with value blue becomes "BODY {
     * color:blue ; }". Every matching line is changed.
     */
    public void setProperty(String l_style, String l_property, String l_propValue)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            String theLine;
            Vector vector = new Vector();
            boolean propertyFound = false;

            try {
            while((theLine = reader.readLine()) != null)
            {
                if (theLine.startsWith(l_style))
                {
                    String theLineModified = theLine;

                    int propCol = theLine.indexOf(l_property);

                    if(propCol != -1)
                    {
                        propertyFound = true;
						propCol = theLine.indexOf(":", propCol) + 1;
                        int propColEnd = theLine.indexOf(";", propCol);
                        theLineModified  = theLine.substring(0, propCol) + l_propValue + " " + theLine.substring(propColEnd);
                    }

                    vector.addElement(theLineModified);
                }
                else
                {
                    vector.addElement(theLine);
                }
            }
            } finally { reader.close(); }

            // Il file viene riscritto solo se la proprieta' e' stata trovata
            if(propertyFound)
            {
                // Reading is complete and the reader is closed before getOut opens the same file
                // for writing, because opening it truncates the file.
                Enumeration enumeration = vector.elements();
                while(enumeration.hasMoreElements())
                {
                    getOut().println((String)enumeration.nextElement());
                }
                outClose();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace(System.out);
        }
    }
}
