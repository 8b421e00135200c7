/*
 * Declares three scripting variables. rowBeanItem is typed by the rowbeanitemclass attribute or
 * the DB adapter default, and rowBean is a CartItem; both exist only in the body. id_itemsVector
 * is a String visible from the start tag to the page end.
 */
package it.quamezo.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class CartTagExtraInfo extends TagExtraInfo 
{
   @Override
   public VariableInfo[] getVariableInfo(TagData tagdata) 
   {
      String rowBeanItemClass = tagdata
               .getAttributeString("rowbeanitemclass") != null ? tagdata
               .getAttributeString("rowbeanitemclass")
               : AbstractDbTag.COM_QUAMEZO_DB_DB_ADAPTER;
      return new VariableInfo[] { new VariableInfo("rowBeanItem",
               rowBeanItemClass, true, VariableInfo.NESTED), 
               new VariableInfo("rowBean",
               "it.quamezo.cart.CartItem", true, VariableInfo.NESTED), 
               new VariableInfo("id_itemsVector",
               "java.lang.String", true, VariableInfo.AT_BEGIN), 
             };
   }

}
