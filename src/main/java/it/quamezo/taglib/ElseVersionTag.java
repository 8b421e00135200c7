/*
 * Applies the nested if/else logic to separate page attributes: "_WCVNESTVAL" for the level and
 * "_WCV<level>" for each Boolean condition. A version chain and a plain chain therefore keep
 * independent counters. A true condition skips the body; a false one buffers and writes it. Either
 * way the level drops by one, or its attribute is removed at level 1. With level "3" and "_WCV3"
 * true, nothing is printed and the level becomes "2".
 */
package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ElseVersionTag extends AbstractDbTag 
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
      if (pageContext.getAttribute("_WCVNESTVAL") == null) 
      {
         // Raised when no enclosing version if has set the level attribute.
         throw new JspTagException("If else version tag not nested");
      }
      int nv = Integer.parseInt((String) pageContext
                                        .getAttribute("_WCVNESTVAL"));
      return nv;
   }

   private boolean getWhereCondition() throws JspException 
   {
      currentNestedValue = getNestedValue();
      String wc = "_WCV" + (currentNestedValue);
      // A missing "_WCV<level>" attribute makes the unboxing throw NullPointerException.
      return ((Boolean) pageContext.getAttribute(wc)).booleanValue();
   }

   private void setNestedValue() 
   {
      if (currentNestedValue == 1) 
      {
         pageContext.removeAttribute("_WCVNESTVAL");
      }
      else 
      {
         currentNestedValue--;
         pageContext.setAttribute("_WCVNESTVAL", String
                  .valueOf(currentNestedValue));
      }
   }

}
