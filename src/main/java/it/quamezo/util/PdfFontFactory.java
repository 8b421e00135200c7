/*
 * Supplies iText fonts for PDF output. Most of the class is static: ready-made fonts in several
 * sizes, weights and colours, plus two helpers that build fonts from a font file. The helpers
 * either make every glyph the same width or load a TrueType file with Identity-H encoding. A
 * single instance, reached only through getInstance, holds the application parameters. Its
 * getPdfFont swaps in a Unicode TrueType font taken from the DOCBASE folder when the language is
 * Chinese.
 */
package it.quamezo.util;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;

import it.quamezo.db.ApplParmFull;

import java.awt.Color;
import java.util.Locale;

public class PdfFontFactory
{
  /**
   * Created by the first getInstance call and then returned by every later call.
   */
  private static PdfFontFactory pdfFontFactoryInstance;
  /**
   * Parameters passed to the first getInstance call; getPdfFont reads their DOCBASE entry to find
   * the TrueType folder.
   */
  private ApplParmFull apFull;
  
  /**
   * The int arguments are iText constants: family 2 is Times Roman and 1 is Helvetica, style 0 is
   * normal and 1 is bold; the float is the point size.
   */
  public static final Font PDF_fGrandissimo = new Font(2, 14.0F, 0);
  
  public static final Font PDF_fGrandissimoXB = new Font(2, 16.0F, 1);
  
  /**
   * getPdfFont appends this directly to the DOCBASE text, so that text must end with a path
   * separator.
   */
  public static final String PATH_TTF_FONT_REL_DOCBASE = "admin/_V4/_font/";
  private static final String FONT_CHINA = "arialuni.ttf";
  
  private PdfFontFactory(ApplParmFull l_apFull)
  {
    setApFull(l_apFull);
  }
  
  /**
   * Only a language that upper-cases to "CN", such as "cn", gets a replacement; lang must not be
   * null. The replacement is a new font built on each call from arialuni.ttf, embedded with
   * Identity-H encoding, and it keeps the size and style of the given font. Any other language, or
   * any failure while loading the file, returns the given font unchanged.
   */
  public final Font getPdfFont(Font font, String lang)
  {
    if (lang.toUpperCase().equals(Locale.CHINA.getCountry()))
    {
      try
      {
        BaseFont baseFont = BaseFont.createFont(getApFull().getParm("DOCBASE").getTesto() + "admin/_V4/_font/" + FONT_CHINA, BaseFont.IDENTITY_H, true);
        
        Font cnFont = new Font(baseFont, font.getSize(), font.getStyle());
        return cnFont;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return font;
      }
    }
    else {
      return font;
    }
  }
  

  /**
   * Point sizes matching the float sizes used by the fonts below, from 14 down to 6.
   */
  public static final int SIZE_GRANDISSIMO = 14;
  
  public static final int SIZE_GRANDE = 12;
  
  public static final int SIZE_MEDIO = 10;
  
  public static final int SIZE_PICCOLO = 8;
  
  public static final int SIZE_PICCOLISSIMO = 7;
  
  public static final int SIZE_PICOLISSIMO_X = 6;
  
  public static final Font PDF_fGrandissimoX = new Font(2, 16.0F, 0);
  
  public static final Font PDF_fGrandissimoB = new Font(2, 14.0F, 1);
  public static final Font PDF_fGrandissimoBianco = new Font(2, 14.0F, 1, Color.white);
  public static final Font PDF_fGrandissimoBlu = new Font(2, 14.0F, 1, Color.blue);
  public static final Font PDF_fGrandissimoRouge = new Font(2, 14.0F, 1, Color.magenta);
  



  public static final Font PDF_fGrande = new Font(2, 12.0F, 0);
  public static final Font PDF_fGrandeB = new Font(2, 12.0F, 1);
  public static final Font PDF_fGrandeBianco = new Font(2, 14.0F, 1, Color.white);
  public static final Font PDF_fGrandeBlu = new Font(2, 12.0F, 1, Color.blue);
  public static final Font PDF_fGrandeRouge = new Font(2, 12.0F, 1, Color.magenta);
  
  public static final Font PDF_fIntestazione = new Font(2, 14.0F, 1);
  
  public static final Font PDF_fMedio = new Font(2, 10.0F, 0);
  public static final Font PDF_fMedioB = new Font(2, 10.0F, 1);
  public static final Font PDF_fMedioBianco = new Font(2, 10.0F, 1, Color.white);
  public static final Font PDF_fMedioBlu = new Font(2, 10.0F, 0, Color.blue);
  public static final Font PDF_fMedioRosso = new Font(2, 10.0F, 0, Color.red);
  public static final Font PDF_fMedioRouge = new Font(2, 10.0F, 0, Color.magenta);
  
  public static final Font PDF_fPiccolissimo = new Font(2, 7.0F, 0);
  public static final Font PDF_fPiccolissimo6 = new Font(2, 6.0F, 0);
  
  public static final Font PDF_fPiccolissimoB = new Font(2, 7.0F, 1);
  
  public static final Font PDF_fPiccolo = new Font(2, 8.0F, 0);
  public static final Font PDF_fPiccoloB = new Font(2, 8.0F, 1);
  public static final Font PDF_fPiccoloBianco = new Font(2, 8.0F, 1, Color.white);
  public static final Font PDF_fPiccoloBlu = new Font(2, 8.0F, 0, Color.blue);
  public static final Font PDF_fPiccoloRosso = new Font(2, 8.0F, 0, Color.red);
  

  public static final Font PDF_H_Grandissimo = new Font(1, 14.0F, 0);
  
  public static final Font PDF_H_GrandissimoB = new Font(1, 14.0F, 1);
  
  public static final Font PDF_H_GrandissimoBianco = new Font(1, 14.0F, 1, Color.white);
  
  public static final Font PDF_H_GrandissimoBlu = new Font(1, 14.0F, 1, Color.blue);
  
  public static final Font PDF_H_GrandissimoRouge = new Font(1, 14.0F, 1, Color.magenta);
  

  public static final Font PDF_H_Grande = new Font(1, 12.0F, 0);
  
  public static final Font PDF_H_GrandeB = new Font(1, 12.0F, 1);
  
  public static final Font PDF_H_GrandeBianco = new Font(1, 14.0F, 1, Color.white);
  
  public static final Font PDF_H_GrandeBlu = new Font(1, 12.0F, 1, Color.blue);
  
  public static final Font PDF_H_GrandeRouge = new Font(1, 12.0F, 1, Color.magenta);
  
  public static final Font PDF_H_Intestazione = new Font(1, 14.0F, 1);
  
  public static final Font PDF_H_Medio = new Font(1, 10.0F, 0);
  
  public static final Font PDF_H_MedioB = new Font(1, 10.0F, 1);
  public static final Font PDF_H_MedioBianco = new Font(1, 10.0F, 1, Color.white);
  public static final Font PDF_H_MedioBlu = new Font(1, 10.0F, 0, Color.blue);
  public static final Font PDF_H_MedioRosso = new Font(1, 10.0F, 0, Color.red);
  public static final Font PDF_H_MedioRouge = new Font(1, 10.0F, 0, Color.magenta);
  public static final Font PDF_H_Piccolissimo = new Font(1, 7.0F, 0);
  public static final Font PDF_H_Piccolissimo6 = new Font(1, 6.0F, 0);
  

  public static final Font PDF_A_PiccolissimoB = new Font(2, 7.0F, 1);
  
  public static final Font PDF_A_Piccolo = new Font(2, 8.0F, 0);
  public static final Font PDF_A_PiccoloB = new Font(2, 8.0F, 1);
  
  public static final Font PDF_A_PiccoloBianco = new Font(2, 8.0F, 1, Color.white);
  public static final Font PDF_A_PiccoloBlu = new Font(2, 8.0F, 0, Color.blue);
  public static final Font PDF_A_PiccoloRosso = new Font(2, 8.0F, 0, Color.red);
  
  public static final Font PDF_fMedioGrigio = new Font(2, 10.0F, 1, Color.GRAY);
  


  /**
   * Sizes 3 to 5 have no matching SIZE constant.
   */
  public static final Font PDF_fPiccolissimo4B = new Font(2, 4.0F, 1);
  public static final Font PDF_fPiccolissimo5 = new Font(2, 5.0F, 0);
  public static final Font PDF_fPiccolissimo6B = new Font(2, 6.0F, 1);
  

  public static final Font PDF_fPiccolissimo3B = new Font(2, 3.0F, 1);
  public static final Font PDF_fPiccolissimo4 = new Font(2, 4.0F, 0);
  public static final Font PDF_fPiccolissimo3 = new Font(2, 3.0F, 0);
  public static final Font PDF_fPiccolissimo5B = new Font(2, 5.0F, 1);
  

  /**
   * A size of 0 falls back to 8 points. The base font is loaded with WinAnsi encoding, neither
   * embedded nor cached, and then every glyph is forced to the same width.
   */
  public static final Font getPdfFontMonospaced(String baseFont, long size, long monospacedWidth)
  {
    if (size == 0L)
    {
      size = 8L;
    }
    BaseFont bf = null;
    try {
      // font not cached: the widths are changed below
      bf = BaseFont.createFont(baseFont, BaseFont.WINANSI, false, false, null, null);
      int[] widths = bf.getWidths();
      
      // Zero widths stay zero, so only glyphs that have a width become fixed: with monospacedWidth
      // 600, widths {0, 250, 500} become {0, 600, 600}.
      for (int k = 0; k < widths.length; k++)
      {
        if (widths[k] != 0)
        {
          widths[k] = ((int)monospacedWidth);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // If the base font cannot be loaded, built-in Courier at the requested size is returned
      // instead.
      return new Font(Font.COURIER, size);
    }
    
    // Makes iText write the width table for this non-embedded font, so the altered widths reach
    // the PDF.
    bf.setForceWidthsOutput(true);
    
    return new Font(bf, size);
  }
  
  /**
   * A size of 0 falls back to 8 points. The file is registered with FontFactory on each call and
   * then requested by a name taken from its path, embedded, with Identity-H encoding and the given
   * style and colour.
   */
  public static final Font getPdfFontTtf(String ttfFontFile, long size, int style, Color color)
  {
    if (size == 0L)
    {
      size = 8L;
    }
    Font textFont;
    try {
      FontFactory.register(ttfFontFile);
      
      // The name is the text between the last "/" and the last ".": "fonts/Foo.ttf" gives "Foo". A
      // path with no "." makes substring throw, which lands in the catch below.
      String fontName = ttfFontFile.substring(ttfFontFile.lastIndexOf("/") + 1, ttfFontFile.lastIndexOf("."));
      
      textFont = FontFactory.getFont(fontName, "Identity-H", true, size, style, color);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      

      // The fallback is the shared 10-point Times Roman constant; it ignores the requested size,
      // style and colour.
      textFont = PDF_fMedio;
    }
    return textFont;
  }
  
  /**
   * Synchronized lazy creation: only the first caller's parameters are stored, and later arguments
   * are ignored.
   */
  public static synchronized PdfFontFactory getInstance(ApplParmFull ap)
  {
    if (pdfFontFactoryInstance == null)
    {
      pdfFontFactoryInstance = new PdfFontFactory(ap);
    }
    return pdfFontFactoryInstance;
  }
  
  private ApplParmFull getApFull()
  {
    return apFull;
  }
  
  private void setApFull(ApplParmFull apFull)
  {
    this.apFull = apFull;
  }
}
