/*
 * Else branch of a nested if chain tracked in page scope: "_WCNESTVAL" holds the current level as
 * a String, and "_WC<level>" holds that level's Boolean condition. A true condition skips the
 * body; a false one buffers the body and writes it out. Either way setNestedValue closes the
 * level. With "_WCNESTVAL" = "2" and "_WC2" false, the body is written and the level becomes "1";
 * at level 1 the attribute is removed.
 */
package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ElseImgTag extends AbstractDbTag 
{
   private int currentNestedValue;

   public int doAfterBody() throws JspException 
   {
      try 
      {
         // Dobbiamo scrivere ciò che già è in bodyContent
         // lo facciamo quando sappiamo che la WC della
         // catena è false
         bodyContent.writeOut(this.bodyContent.getEnclosingWriter());
         setNestedValue();
        return SKIP_BODY;
      }
      catch (IOException ioe) 
      {
         throw new JspTagException(ioe.toString());
      }
   }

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

   private int getNestedValue() throws JspException 
   {
      if (pageContext.getAttribute("_WCNESTVAL") == null) 
      {
         // Without the level attribute there is no enclosing if, and the tag fails.
         throw new JspTagException("If else tag not nested");
      }
      int nv = Integer.parseInt((String) pageContext
                                        .getAttribute("_WCNESTVAL"));
      return nv;
   }

   private boolean getWhereCondition() throws JspException 
   {
      currentNestedValue = getNestedValue();
      String wc = "_WC" + (currentNestedValue);
      // A missing "_WC<level>" attribute makes the unboxing throw NullPointerException.
      return ((Boolean) pageContext.getAttribute(wc)).booleanValue();
   }

   private void setNestedValue() 
   {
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
