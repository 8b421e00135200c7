/*
 * Gives access to TrueType files in one directory and builds iText PDF fonts from them, caching
 * each font in a static table shared by all instances. getInstance hands out one synchronized
 * singleton whose ApplParmFull comes from the first call. getFont looks up or creates a Font under
 * a key made of name, size, style and colour, and falls back to a 10-point Times Roman default
 * when the name is empty or creation fails. findAll lists the .ttf files of the font directory as
 * beans, and reset empties the cache so fonts are rebuilt afterwards. Persistence methods are
 * no-ops.
 */
package it.quamezo.common;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.util.Vectumerator;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class TtFont extends DBAdapter
{
	private String ttfName;

	private String ttfPath;

	private Parm parm;

	private static Hashtable fonts;
	
    private static final Font PDF_f_Default    = new Font(Font.TIMES_ROMAN,    10, Font.NORMAL) ;
    private static final int  PDF_fsize_Default= 10;
    
    private static TtFont ttFontInstance;
    
	static final String WIN_DEFAULT_TTF_PATH = "C:/windows/fonts/";

	// Private constructor suppresses
	// generation of a (public) default constructor
	private TtFont()
	{
	}

	private TtFont(ApplParmFull newApplParmFull)
	{
		setApFull(newApplParmFull);
	}

	public ResParm delete()
	{
		return null;
	}

	/**
	 * A directory that is missing or unreadable makes listFiles return null, which yields the
	 * shared empty result. Files are sorted by pathname, and only names ending in "ttf" in any
	 * letter case are kept and counted into the record total.
	 */
	public Vectumerator findAll()
	{
		int numRec = 0;

		File dir = new File(getTtfPath());
		File[] fonts = dir.listFiles();

		if (fonts == null)
			return DBAdapter.AB_EMPTY_VECTUMERATOR;

		// ordina,
		Arrays.sort(fonts);
		File theFont = null;
		TtFont myBean;

		Vectumerator vec = new Vectumerator();

		try
		{
			for (File font : fonts)
			{
				theFont = font;
				if (theFont.getName().toLowerCase().endsWith("ttf"))
				{
					numRec++;
					myBean = new TtFont(getApFull());
					myBean.setTtfName(theFont.getName());
					// Passes the raw field, so when ttfPath is null each bean falls back to its
					// own getTtfPath default.
					myBean.setTtfPath(ttfPath);
					vec.addElement(myBean);
				}
			}
			vec.setTotNumberOfRecords(numRec);

			return vec;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return DBAdapter.AB_EMPTY_VECTUMERATOR;
		}
	}

	public void findByPrimaryKey(Object obj)
	{
	}

	public int getDBState()
	{
		return 1;
	}

	public String getTtfPath()
	{
		return ttfPath != null ? ttfPath : getDocBase() + "admin/_V4/_font/";
	}

	/**
	 * Non salva nulla.
	 */
	public ResParm save()
	{
		return null;
	}

	public void setNuovaIstanzaOggettoRemoto(boolean flag)
	{
	}

	public Object[] getFieldSetArg(String parmValue, Class type)
	{
		return null;
	}

	public void setTtfPath(String string)
	{
		ttfPath = string;
	}

	public String getTtfName()
	{
		return ttfName;
	}

	public void setTtfName(String string)
	{
		ttfName = string;
	}

	public String getTtf()
	{
		return getTtfPath() + getTtfName();
	}

	/** Vedi {@link #delete()}*/
	protected ResParm checkDeleteCascade()
	{
		return new ResParm (true);
	}

	/** Vedi {@link #delete()}*/
	protected void deleteCascade()
	{
	}		
	/**
	 * @param theKey
	 * codice della variabile di configurazione.
	 */
	public Parm getParm(String theKey)
	{
		// A single Parm is created once and reused, so each call refills the same object and
		// overwrites what an earlier caller got back.
		if( parm == null ) {
			parm = new Parm( getApFull() );
		}

		try {
			parm.findByCodice(theKey);
			return parm;

		} catch (Exception e) {
			handleDebug(e);
		}

		return parm;	//fa vedere che qualcosa c'era (Anche se vuoto)
	}
	
	public Font getFont (String i_baseFont, int i_size, int i_type, Color i_color){
		// The key joins name, size, type and colour, so different requests get different entries.
		String fontKey = i_baseFont + "|" + i_size + "|" + i_type + "|" + (i_color==null ? "" : Integer.toString(i_color.getRGB()));

		Font ft ;
		Hashtable table = getFonts();
		if( !table.containsKey(fontKey)) {

			try	{
                // A null name throws here, inside the try, so it also ends in the default font.
                if (i_baseFont.isEmpty())
                    ft = PDF_f_Default ;
                else {
    				BaseFont bf = BaseFont.createFont (i_baseFont,  BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
    				int size = i_size ;
    				if (size<=0)
    		            size = PDF_fsize_Default;
    
    				if (i_color==null)
    					ft = new Font (bf, size, i_type, Color.black );
    				else
    					ft = new Font (bf, size, i_type, i_color );
                }
                // Only successful results are cached. After an exception the default is returned
                // without being stored, so the same key is tried again on the next call.
                table.put(fontKey, ft );
                   
			} catch (Exception e) {
				e.printStackTrace();
				ft = PDF_f_Default;
				
			}
		} else {
			ft = (Font) table.get(fontKey );			
		}
		return ft ;
	}

    protected boolean isDatabaseBean() { 
        return false;
    } 		
		
    /** Singleton sincronizzato
     */
    static synchronized public TtFont getInstance(ApplParmFull ap) {
            
        // Later calls get the existing instance and ignore their ap argument.
        if (ttFontInstance == null) {
            ttFontInstance = new TtFont(ap);
        }
        return ttFontInstance;
    }    
    
    public static synchronized void reset() {
        
        Font row;
        for (Enumeration enu = getFonts().elements(); enu.hasMoreElements();) {
            row = (Font) enu.nextElement();
            getFonts().remove( row);
            row = null;
        }
        // Importante anche questo null:
        fonts = null;
    }

    private static synchronized Hashtable getFonts(){
    	if( fonts == null 	)
    		fonts = new Hashtable();
    	return fonts;
    	
    }
}
