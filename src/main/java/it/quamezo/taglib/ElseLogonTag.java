/*
 * Else branch for the logon condition: the body is buffered and written only when the page
 * attribute "_WCLOGON" is false. That attribute must already be set, or the unboxing throws
 * NullPointerException. No level counter is used.
 */
package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ElseLogonTag extends AbstractDbTag 
{

   public int doAfterBody() throws JspException 
   {
      try 
      {
         this.bodyContent.writeOut(this.bodyContent.getEnclosingWriter());
         return SKIP_BODY;
      }
      catch (IOException ioe) 
      {
         throw new JspTagException(ioe.toString());
      }
   }

   public void doInitBody() 
   {
      // Stores back the value just read, so "_WCLOGON" is unchanged.
      this.pageContext.setAttribute("_WCLOGON", new Boolean(this
               .getWhereCondition()));
   }

   public int doStartTag() 
   {
      if (this.getWhereCondition()) 
      {
         return SKIP_BODY;
      }
      else 
      {
         return EVAL_BODY_BUFFERED;
      }
   }

   private boolean getWhereCondition() 
   {
      return ((Boolean) pageContext.getAttribute("_WCLOGON"))
               .booleanValue();
   }

}
