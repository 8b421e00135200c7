/*
 * Adapts a buffered block to the logged-in user's style. When the session holds "loginUser_id" and
 * the "utenteLogon" user has a non-empty style, every "colors/green" becomes "colors/" plus that
 * style. Otherwise the body is printed unchanged. doStartTag requests buffering so doAfterBody can
 * read the body.
 */
package it.quamezo.taglib;

import it.quamezo.common.Users;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class CustomCssTag extends AbstractDbTag 
{

   public int doAfterBody() throws JspException 
   {
      try 
      {
         String theContent = this.getBodyContent().getString();
         
         // The two session attributes are checked independently: an id without a Users object
         // gives a null style, so the body passes through unchanged.
         if (this.getLoginUserId(this.getReq()) != null)
         {
            String userStyle = this.getUserStyle(this.getReq());
            if (userStyle == null || userStyle.isEmpty())
            {
               this.bodyContent.getEnclosingWriter().print(theContent);
            }
            else
            {
               // With style "blue", "css/colors/green/main.css" becomes
               // "css/colors/blue/main.css"; all occurrences are replaced.
               String resultCss = theContent.replace(COLORS_GREEN, COLORS + userStyle);
               this.bodyContent.getEnclosingWriter().print(resultCss);
            }
         }
         else
         {
            this.bodyContent.getEnclosingWriter().print(theContent);
         }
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
   
   private final static String COLORS_GREEN = "colors/green";
   private final static String COLORS = "colors/";

   protected Long getLoginUserId(HttpServletRequest req) 
   {
      // getSession(true) creates a session when none exists; the attribute must be a Long or the
      // cast throws ClassCastException.
      HttpSession session = req.getSession(true);
      if (session.getAttribute("loginUser_id") != null)
      {
         Long loginUser_id = (Long) session.getAttribute("loginUser_id");
         return loginUser_id;
      }
      else
      {
         return (Long) null;
      }
   }
   
   protected String getUserStyle(HttpServletRequest req) 
   {
      HttpSession session = req.getSession(true);
      if (session.getAttribute("utenteLogon") != null)
      {
         Users loginUser = (Users) session.getAttribute("utenteLogon");
         return loginUser.getStyle();
      }
      else
      {
         return null;
      }
   }
}
