/*
 * Loops over the BookmarkItem entries of the session's "bookmark" Bookmark, evaluating the body
 * once per item. doStartTag rewinds the list with moveFirst and exposes the first item under the
 * page attribute named by getRowbeanname. doAfterBody exposes each following item and asks for
 * another pass, then writes out the accumulated body once the list is exhausted. The field theList
 * carries the iteration position between these calls.
 */
package it.quamezo.taglib;

import it.quamezo.bookmark.Bookmark;
import it.quamezo.bookmark.BookmarkItem;
import it.quamezo.util.Vectumerator;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;

public class BookmarkTag extends AbstractDbTag 
{
   private String rowbeanname;
   private Vectumerator theList;

   public int doAfterBody() throws JspException 
   {
      try 
      {
         BookmarkItem obj = null;
         if (this.theList.hasMoreElements()) 
         {
            obj = (BookmarkItem) this.theList.nextElement();
            this.pageContext.setAttribute(this.getRowbeanname(), obj);
            return EVAL_BODY_AGAIN;
         }
         else 
         {
            // Repeated passes append to the same buffered content, so writing once here emits
            // every iteration in order.
            this.bodyContent.writeOut(this.bodyContent.getEnclosingWriter());
            return SKIP_BODY;
         }
      }
      catch (IOException ioe) 
      {
         throw new JspException(ioe.getMessage());
      }
      catch (Exception e) 
      {
         throw new JspException(e.getMessage());
      }
   }

   public void doInitBody() 
   {
   }

   /**
    * EVAL_BODY_AGAIN has the same value, 2, as EVAL_BODY_BUFFERED. Returned here, it makes the
    * container buffer the body, which gives doAfterBody a bodyContent to write.
    */
   public int doStartTag() 
   {
      try 
      {
         this.theList = this.getBookmark().getItems();
      }
      catch (Exception e) 
      {
         // Any failure reading the items yields an empty list, so the body is skipped at the end
         // of this method.
         this.theList = new Vectumerator();
      }
      if (this.theList == null) 
      {
         return SKIP_BODY;
      }
      this.theList.moveFirst();
      // ci prendo il primo elemento
      BookmarkItem obj = null;
      if (this.theList.hasMoreElements()) 
      {
         obj = (BookmarkItem) this.theList.nextElement();
         this.pageContext.setAttribute(this.getRowbeanname(), obj);
         return EVAL_BODY_AGAIN;
      }
      return SKIP_BODY;
   }

   protected Bookmark getBookmark() 
   {
      HttpSession session = this.pageContext.getSession();
      if (session.getAttribute("bookmark") != null) 
      {
         Bookmark bookmark = (Bookmark) session.getAttribute("bookmark");
         return bookmark;
      }
      else 
      {
         // An empty Bookmark is returned but not put into the session.
         return new Bookmark();
      }
   }

   public String getRowbeanname() 
   {
      return this.rowbeanname == null ? ROWBEAN : this.rowbeanname;
   }

   public void setRowbeanname(String s) 
   {
      this.rowbeanname = s;
   }

}
