/*
 * Renders a language-switch link: the buffered body is printed with every "#" replaced by the URL
 * of the current page in the target language, or is not printed at all when hidden. doStartTag
 * requests buffering. doAfterBody decides visibility from hide, getLang and getDafaultLang, then
 * derives the page from the request. It rewrites the page's language suffix or points to the index
 * page, and strips the context path.
 */
package it.quamezo.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ChangeLangTag extends AbstractDbTag 
{
   private static final long serialVersionUID = 8566578629191797992L;
   private String targetlang;
   private boolean hide = false;

   public int doAfterBody() throws JspException 
   {
      try 
      {
         boolean debug = false;
         final String EMPTY = "";
         String theContent = this.getBodyContent().getString().trim();
         boolean l_hide = this.isHide();
         if (debug) System.out.print("target: " + getTargetlang() + " lang: " + getLang() + " ");
         // The link is forced visible when the current language differs from the target and either
         // a language is set or the target isn't the default; otherwise the hide attribute
         // decides. With lang "it" and target "en" the link is shown; with no lang and the target
         // equal to the default, hide rules.
         if ((!this.getLang().isEmpty() || !this.getTargetlang().equals(this.getDafaultLang())) && !this.getLang().equals(this.getTargetlang()))
         {
            l_hide = false;
         }
         if (debug) System.out.println(l_hide);
         if (!l_hide)
         {
            String link = "#";
            // A request attribute _originalServletPath, when set and non-empty, takes priority
            // over this request's servlet path.
            String chiamata = (String) this.getReq().getAttribute("_originalServletPath");
            if (chiamata == null || chiamata.isEmpty())
            {
               chiamata = this.getReq().getServletPath();
            }
            // dobbiamo toglier lo slash dal primo carattere
            if (chiamata.startsWith("/"))
            {
               chiamata = chiamata.substring(1);
            }
            
            String ext = EMPTY;
            String page = EMPTY;
            // Only a dot after the first character splits the path: "news/info.html" gives page
            // "news/info" and ext ".html".
            if (chiamata.lastIndexOf(".") > 0)
            {
            	ext = chiamata.substring(chiamata.lastIndexOf('.'), chiamata.length());
            	page = chiamata.substring(0, chiamata.lastIndexOf('.'));
            }
            // le pagine dinamiche (.jsp, .abl) rimandano alla index nella lingua richiesta,
            // le altre ricevono il suffisso "-" seguito dalla lingua richiesta
            if (!ext.equals(".jsp") && !ext.equals(".abl"))
            {
            	if (page.lastIndexOf('-') > 0)
            	{
            		if (page.lastIndexOf('-') == page.length())
            		{
            			// in caso di "-" mantengo così com'è
            			link = page + this.targetlang + ext;
            		}
            		else
            		{
               			// controllo che nella pagina che si vuole tradurre esista già il "-xx", se si, allora lo sostituisco
               			String possibleLang = page.substring(page.lastIndexOf('-') + 1, page.length());
               			// A plain substring test on the LANG_AVAILABLE text. For "info-it" with
               			// "it" listed, the suffix is swapped, giving "info-en.html". An unlisted
               			// suffix such as "v2" is kept, giving "info-v2-en.html".
               			if (this.getApFull().getParm("LANG_AVAILABLE").getTesto().indexOf(possibleLang) >= 0)
               			{
               				link = page.substring(0, page.lastIndexOf('-')) + "-" + this.targetlang + ext;
               			}
               			else
               			{
               				link = page + "-" + this.targetlang + ext;
               			}
            		}
            	}
            	else
            	{
            		// With no hyphen, "news/info" becomes "news/info-en.html".
            		link = page + "-" + this.targetlang + ext;
            	}
            }
            else
            {
            	// Every .jsp and .abl page maps to index-<target>.html, whatever its name.
            	link = "index-" + this.targetlang + ".html";
            }
            String contextPath = this.getReq().getContextPath();
            if (contextPath.startsWith("/"))
            {
            	contextPath = contextPath.substring(1);
            }
            // With context path "/shop", a link "shop/info-en.html" becomes "info-en.html"; every
            // occurrence of "shop/" is removed.
            if (!contextPath.isEmpty() && link.indexOf(contextPath) >= 0)
            {
            	link = link.replace(contextPath + "/", EMPTY);
            }
            // String.replace swaps every "#" in the body, not just the first.
            theContent = theContent.replace("#", link);
            this.bodyContent.getEnclosingWriter().print(theContent);
         }
      }
      catch (IllegalArgumentException e) 
      {
         // An IllegalArgumentException drops the output without failing the page.
         return SKIP_BODY;
      }
      catch (IOException ioe) 
      {
         throw new JspTagException(ioe.toString());
      }
      return SKIP_BODY;
   }

   /**
    * Buffering is required, since doAfterBody reads getBodyContent.
    */
   public int doStartTag() 
   {
      return EVAL_BODY_BUFFERED;
   }

   public String getTargetlang() 
   {
      // targetlang has no default, so the attribute must be set before this is called.
      return this.targetlang.trim();
   }

   public void setTargetlang(String targetlang) 
   {
      this.targetlang = targetlang;
   }

   public boolean isHide() 
   {
      return hide;
   }

   public void setHide(boolean hide) 
   {
      this.hide = hide;
   }

   private String links;

   public String getLinks() 
   {
      return links;
   }

   public void setLinks(String links) 
   {
      this.links = links;
   }

}
