/*
 * Reformats a date written in the body. The trimmed text is parsed by java.sql.Date.valueOf, which
 * accepts the yyyy-[m]m-[d]d form, and is printed with the dataformat pattern, dd/MM/yyyy by
 * default. Text that doesn't parse raises IllegalArgumentException, so nothing is printed and the
 * page goes on.
 */
package it.quamezo.taglib;

import it.quamezo.util.SimpleDateFormat;

import java.io.IOException;
import java.sql.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class DateFormatTag extends AbstractDbTag 
{
   private String dataformat;

   public int doAfterBody() throws JspException 
   {
      try 
      {
         SimpleDateFormat dateFormat = new SimpleDateFormat(this.getDataformat());
         //  es.: yyyy-MM-dd
         //  es.: dd/MM/yyyy
         // il body contiene la data nel formato yyyy-MM-dd, la riformattiamo
         // con il SimpleDateFormat per ottenerne la stringa
         this.bodyContent.getEnclosingWriter().print(dateFormat.format(Date.valueOf(this.getBodyContent().getString().trim())));
      }
      catch (NumberFormatException e) 
      {
         return SKIP_BODY;
      }
      catch (IllegalArgumentException e) 
      {
         return SKIP_BODY;
      }
      catch (IOException ioe) 
      {
         throw new JspTagException(ioe.toString());
      }
      return SKIP_BODY;
   }

   public int doStartTag() 
   {
      return EVAL_BODY_BUFFERED;
   }

   public String getDataformat() 
   {
      // The default is stored back into the field, so an absent or empty attribute behaves as
      // dd/MM/yyyy from then on.
      if (this.dataformat == null || this.dataformat.isEmpty())
      {
         this.dataformat = "dd/MM/yyyy";
      }
      return this.dataformat;
   }

   public void setDataformat(String s) 
   {
      this.dataformat = s;
   }

}
