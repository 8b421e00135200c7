package it.quamezo.taglib;

import javax.servlet.jsp.JspException;

/**
 * Abstract che raccoglie tutte le classici JSPTag che interrogano il database
 * e creano una lista sotto forma di Vectumerator da passare al body tag di pertinenza.
 * Il nomelista è appunto il nome con il quale si passa la lista (Vectumerator di java)
 * al body.
 */
public abstract class AbstractFillListTag extends AbstractDbTag
{
   /**
    * Name under which subclasses expose the list. The getter returns "" instead of null.
    */
   private String nomelista;

   /**
    * Never evaluates the body; subclasses override this to fill the list.
    */
   public int doStartTag() throws JspException 
   {
      return SKIP_BODY;
   }

   public String getNomelista() 
   {
      return nomelista == null ? "" : nomelista;
   }

   public void setNomelista(String newNomelista) 
   {
      this.nomelista = newNomelista;
   }

}
