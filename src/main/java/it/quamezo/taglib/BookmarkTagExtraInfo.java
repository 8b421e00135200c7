/*
 * Tells the JSP translator to declare a nested BookmarkItem scripting variable named by the
 * rowbeanname attribute, or "rowBean", matching the page attribute BookmarkTag sets.
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class BookmarkTagExtraInfo extends TagExtraInfo 
{
   @Override
   public VariableInfo[] getVariableInfo(TagData tagdata) 
   {
      String rowBeanName = tagdata
               .getAttributeString(AbstractDbTag.ROWBEANNAME) != null ? tagdata
               .getAttributeString(AbstractDbTag.ROWBEANNAME)
               : AbstractDbTag.ROWBEAN;
      String rowBeanClass = "it.quamezo.bookmark.BookmarkItem";
      return new VariableInfo[] { new VariableInfo(rowBeanName,
               rowBeanClass, true, VariableInfo.NESTED) };
   }

}
