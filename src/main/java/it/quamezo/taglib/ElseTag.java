package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Se non è annidato in un "if" solleva una JspTagException.
 * Altrimenti esegue il suo body quando la condizione dell'"if" è false.
 */
public class ElseTag extends AbstractDbTag 
{
   private static final long serialVersionUID = 1105273108628606868L;
   /**
    * Read in doStartTag and reused by setNestedValue, so the level popped is the one checked.
    */
   private int currentNestedValue;

   public int doAfterBody() throws JspException 
   {
      try 
      {
         // Dobbiamo scrivere ciò che già è in bodyContent
         // lo facciamo quando sappiamo che la WC della
         // catena è false
         bodyContent.writeOut(this.bodyContent.getEnclosingWriter());
         // The level is popped only after the body has been written.
         setNestedValue();
        return SKIP_BODY;
      }
      catch (IOException ioe) {
        throw new JspTagException(ioe.toString());
      }
   }

   /**
    * controllo della correttezza della nested all'atto dell'inizio dell'esecuzione.
    */
   public int doStartTag() throws JspException 
   {
      // Se la WC è true il body dell'else viene saltato
      if (this.getWhereCondition()) 
      {
         setNestedValue();
         return SKIP_BODY;
      }
      else 
      {
         return EVAL_BODY_BUFFERED;
      }
   }

   /**
    * Restituisce il livello di annidamento corrente dell'if/else.
    * 
    * @throws JspException se il tag non è annidato
    */
   private int getNestedValue() throws JspException 
   {
      if (pageContext.getAttribute("_WCNESTVAL") == null) 
      {
         throw new JspTagException("If else tag not nested");
      }
      // The counter is stored as a String; a non-numeric value throws NumberFormatException.
      int nv = Integer.parseInt((String) pageContext
                                        .getAttribute("_WCNESTVAL"));
      return nv;
   }

   /**
    * Valuta la Where Condition corrente in base ai parametri impostati.
    * @return boolean come esito.
    * @throws JspException
    */
   private boolean getWhereCondition() throws JspException 
   {
      currentNestedValue = getNestedValue();
      String wc = "_WC" + (currentNestedValue);
      // A missing "_WC<n>" attribute makes the unboxing throw NullPointerException.
      return ((Boolean) pageContext.getAttribute(wc)).booleanValue();
   }

   private void setNestedValue() 
   {
      // Level 3 becomes 2. At level 1 the counter is removed, so a later else outside any if
      // throws.
      if (currentNestedValue == 1) 
      {
         pageContext.removeAttribute("_WCNESTVAL");
      }
      else 
      {
         currentNestedValue--;
         pageContext.setAttribute("_WCNESTVAL", String
                  .valueOf(currentNestedValue));
      }
   }

}
