package it.quamezo.taglib;

import it.quamezo.common.Lang;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Tag dedicato alla corretta gestione della lingua selezionata. La lingua 
 * selezionata è legata al concetto di sessione, più un utente cambia la lingua
 * più la sessione sarà legata alla nuova lingua.
 * <br><br>
 */
public class CaricaLangTag extends AbstractFillListTag 
{
   @Override
   public int doStartTag() throws JspException 
   {
      try {
      HttpServletRequest req = (HttpServletRequest) this.pageContext.getRequest();
      // Publishes the languages as request attribute "_listaLang". On failure the trace is
      // printed, the attribute stays unset and the page still renders.
      req.setAttribute("_listaLang", Lang.findAllLangAvailable(this.getApFull()));
   
   } 
   catch (Exception e) 
   {
      e.printStackTrace();
   }
   return SKIP_BODY;
   }
}
