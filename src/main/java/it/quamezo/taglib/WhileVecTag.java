/*
 * Loops over a Vectumerator taken either from vectumeratorobj or from the request attribute named
 * by vectumerator. Each element is published under the row bean name, together with Odd and First
 * Boolean flags. When headercolumn lists comma-separated property paths, every row also gets
 * per-level grouping flags: _NEWHEADER is true when that level's value differs from the previous
 * row, and _NEWFOOTER is true when the next row will differ or the list ends. A change at one
 * level forces the flags for every deeper level. Values are read by reflection. doEndTag clears
 * the state so the handler starts fresh on reuse.
 */
package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class WhileVecTag extends AbstractDbTag {
  
  private static final long serialVersionUID = 8208598807361996202L;

  /**
   * Full attribute keys are the prefix plus getHeaderFooterId plus the level index, e.g.
   * vectumerator "lista" at level 0 gives "_NEWHEADERlista0".
   */
  public final static String NEW_HEADER = "_NEWHEADER";
  public final static String NEW_FOOTER = "_NEWFOOTER";

  /**
   * When true, progress is printed: a dot every se1 rows and a running count every se2 rows.
   */
  private boolean debug = false ;
  private long i ;
  private final static int se1 = 10 ;
  private final static int se2 = 100 ;
  private String rowbeanclass;
  private String rowbeanname;
  private Vectumerator theList ;
  private String columntosum;
  private String vectumerator ;
  /**
   * Odd flips on every pass; First is true only for the first row.
   */
  private Boolean rowBeanOdd ;
  private Boolean rowBeanFirst ;

  private String headercolumn ;
  private Vectumerator headercolumnV ;
  /**
   * Maps each level index to the value the previous row had at that level.
   */
  private Hashtable<Integer, String> previuousHeaderColumnValueTable ;
  private Object obj ;
  private Vectumerator previousObjV ;
  /**
   * When set, this list takes precedence over the request attribute named by vectumerator.
   */
  private Vectumerator<?> vectumeratorobj = null ;

  /**
   * Returns false when no footer flag has been stored for the level yet.
   */
  private boolean getNewFooter(final int idx){
    return pageContext.getAttribute(NEW_FOOTER+getHeaderFooterId()+idx) == null
        ? false : ((Boolean)pageContext.getAttribute(NEW_FOOTER+getHeaderFooterId()+idx)).booleanValue() ;
  }

  @Override
  public int doAfterBody() throws JspException  {
    Object obj;

    try {
      // The first row is published with Odd false, so rows alternate false, true, false, and so
      // on.
      rowBeanOdd = rowBeanOdd.booleanValue()?Boolean.FALSE:Boolean.TRUE ;
      rowBeanFirst = Boolean.FALSE ;
      pageContext.setAttribute(getRowbeanname()+"Odd",rowBeanOdd);
      pageContext.setAttribute(getRowbeanname()+"First",rowBeanFirst);

      if (!theList.hasMoreElements()) {
        // The body is never cleared between passes, so the buffer holds the output of every row
        // and is written out once, at the end.
        bodyContent.writeOut(bodyContent.getEnclosingWriter());
        theList = null;
        return SKIP_BODY;
      }
      else {
        obj = pageContext.getAttribute(getRowbeanname(), PageContext.PAGE_SCOPE);
        obj = theList.nextElement();

        pageContext.setAttribute(getRowbeanname(),obj);
        if (debug) {
          i++ ;
          if (i % se1 == 0) {
            System.out.print(".");
          }
          if (i % se2 == 0) {
            System.out.println(i+" su "+theList.getTotNumberOfRecords());
          }
        }

        if (getHeadercolumn() != null) {
          for (int i=0 ; i<getHeadercolumnV().getTotNumberOfRecords();i++) {
            if (debug) System.out.println(i+" id: "+((DBAdapter)obj).get_Id()+": "+getHeaderColumnValue(i,obj)+" "+getPreviuousHeaderColumnValue(i));
            // An unchanged value at this level means no new header for it on this row.
            if (getHeaderColumnValue(i,obj).equals(getPreviuousHeaderColumnValue(i))) {
              pageContext.setAttribute(NEW_HEADER+getHeaderFooterId()+i,new Boolean(false));
            } else {
              if (debug) System.out.println(i+" id: "+((DBAdapter)obj).get_Id()+": cambio");
              // The new value is stored, and this level and every deeper level open a header.
              // Deeper previous values are reset to "". Example: with levels region and city,
              // going from (N, A) to (S, A) changes level 0; level 1 then compares "A" with "" and
              // also records a change.
              setPreviuousHeaderColumnValue(i,getHeaderColumnValue(i,obj));
              pageContext.setAttribute(NEW_HEADER+getHeaderFooterId()+i,new Boolean(true));
              //posizioni successive a quella attuale
              if (i+1 < getHeadercolumnV().getTotNumberOfRecords()) {
                for (int j=i+1 ; j < getHeadercolumnV().getTotNumberOfRecords();j++) {
                  if (debug) System.out.println(j+" id: "+((DBAdapter)obj).get_Id()+": cambioj");
                  setPreviuousHeaderColumnValue(j,"");
                  pageContext.setAttribute(NEW_HEADER+getHeaderFooterId()+j,new Boolean(true));
                }
              }
            }

            if (theList.hasMoreElements()) {
            // Reads the element at theList.getIndex() to look ahead at the next row without
            // calling nextElement.
            Object nextObj = theList.elementAt(theList.getIndex());
              // The footer stays closed only if the next row keeps this level's value and the
              // parent level is not itself closing, so a parent footer always forces its
              // children's footers.
              if (getHeaderColumnValue(i,nextObj).equals(getPreviuousHeaderColumnValue(i)) && (i == 0 || !getNewFooter(i-1))) {
                pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+i,new Boolean(false));
              } else {
              if (debug) System.out.println("\n"+i+" id: "+((DBAdapter)obj).get_Id()+" idnext: "+((DBAdapter)nextObj).get_Id()+": cambionext");
              pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+i,new Boolean(true));
              //posizioni successive a quella attuale
              if (i+1 < getHeadercolumnV().getTotNumberOfRecords()) {
                for (int j=i+1 ; j < getHeadercolumnV().getTotNumberOfRecords();j++) {
                  if (debug) System.out.println(j+" id: "+((DBAdapter)obj).get_Id()+" idnext: "+((DBAdapter)nextObj).get_Id()+": cambiojnext");
                  }
                }
              }
            } else {
              // On the last row, every level from this one down closes its footer.
              pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+i,new Boolean(true));
              if (i+1 < getHeadercolumnV().getTotNumberOfRecords()) {
              for (int j=i+1 ; j < getHeadercolumnV().getTotNumberOfRecords();j++) {
                  pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+j,new Boolean(true));
                }
              }
            }
          }
        }
        // After the final row, all footers are forced true. Without headercolumn the level vector
        // is empty, so nothing is set.
        if (!theList.hasMoreElements()) {
            for (int i=0 ; i<getHeadercolumnV().getTotNumberOfRecords();i++) {
              pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+i,new Boolean(true));
            }
        }

      }

    }
    catch (IOException ioe) {
      throw new JspException(ioe.getMessage()) ;
    }
    catch (Exception e) {
      throw new JspException(e.getMessage()) ;
    }
    obj = null ;
    // Each pass asks for another; the loop only ends through the SKIP_BODY branch when the list is
    // exhausted.
    return EVAL_BODY_AGAIN;
  }

  public void doInitBody() {
  }

  @Override
  public int doStartTag() throws JspException {
    i = 0 ;
    if (debug) System.out.println("\nwhilevec: "+getRowbeanclass()+" "+getRowbeanname()+" "+getHeadercolumn());
    if (getVectumeratorobj() != null) {
      theList = getVectumeratorobj();
    } else {
      theList = (Vectumerator)pageContext.getAttribute(getVectumerator(), PageContext.REQUEST_SCOPE);
    }
    if (theList == null) {
      return SKIP_BODY;
    }
    // getColumntosum maps null to "", so setColumnToSum is called on every start, with "" when the
    // attribute is absent.
    if (getColumntosum() != null) theList.setColumnToSum(getColumntosum());
    // Rewinding makes a list that has already been traversed start again from its first element.
    theList.moveFirst() ;
    rowBeanOdd = new Boolean(false) ;
    rowBeanFirst = new Boolean(true) ;
    pageContext.setAttribute(getRowbeanname()+"Odd",rowBeanOdd);
    pageContext.setAttribute(getRowbeanname()+"First",rowBeanFirst);
    // An empty list skips the body entirely.
    if (theList.hasMoreElements()) {
      setObj(theList.nextElement());
      pageContext.setAttribute(getRowbeanname(),getObj());
      if (getHeadercolumn() != null) {
        //Prima esecuzione. Imposto l'header dei campi lista
        for (int i=0 ; i<getHeadercolumnV().getTotNumberOfRecords();i++) {
          // The first row seeds the previous values, so every level opens a header on the first
          // row.
          setPreviuousHeaderColumnValue(i,getHeaderColumnValue(i,obj));
          pageContext.setAttribute(NEW_HEADER+getHeaderFooterId()+i,new Boolean(true));
          //Identico codice di recupero prossima
          if (theList.hasMoreElements()) {
            Object nextObj = theList.elementAt(theList.getIndex());
            if (getHeaderColumnValue(i,nextObj).equals(getPreviuousHeaderColumnValue(i)) && (i == 0 || !getNewFooter(i-1))) {
              pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+i,new Boolean(false));
            } else {
                pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+i,new Boolean(true));
                if (debug) System.out.println(i+": start cambio2");
                    //posizioni successive a quella attuale
                if (i+1 < getHeadercolumnV().getTotNumberOfRecords()) {
                  for (int j=i+1 ; j < getHeadercolumnV().getTotNumberOfRecords();j++) {
                    setPreviuousHeaderColumnValue(j,"");
                    pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+j,new Boolean(true));
                  }
                }
            }
          } else {
            // With a single element, every level opens and closes its group on that same row.
            pageContext.setAttribute(NEW_FOOTER+getHeaderFooterId()+i,new Boolean(true));
          }
        }
      }
      return EVAL_BODY_AGAIN ;
      }
    else
      return SKIP_BODY ;
  }

  /** Getter for property headercolumn.
   * @return Value of property headercolumn.
   */
  public String getHeadercolumn() {

    return this.headercolumn;
  }
  /**
   * Singola colonna header
   * @param idx
   * @return
   */
  private String getHeadercolumn(final int idx) {
    if (getHeadercolumnV().getTotNumberOfRecords() >= idx) {
      return (String)headercolumnV.get(idx) ;
    } else {
      return null;
    }
  }
  /**
   * Valore colonna
   * @param idx
   * @param obj
   * @return
   * @throws JspException
   */

  private String getHeaderColumnValue(final int idx, Object obj) throws JspException {

    if (getHeadercolumn() != null) {
      if (getPreviousObj(idx) != null && getPreviousObj(idx).equals(obj)) {
        return obj.toString();
      } else {
        String getMethodName = "" ;
      try {
        Method getMth = null;
        Object currentObj = obj ;
        //PER SUBOGG
        StringTokenizer st = new StringTokenizer(getHeadercolumn(idx)+".",".");
        while (st.hasMoreTokens()) {
          String currentFieldName = st.nextToken();
          // The getter name upper-cases the first letter, e.g. "nome" becomes "getNome".
          getMethodName = "get"+currentFieldName.substring(0,1).toUpperCase()+currentFieldName.substring(1);
          // A null parameter-type array is treated by reflection as a no-argument method.
          getMth = currentObj.getClass().getMethod(getMethodName,null);
          currentObj = getMth.invoke(currentObj, null);
        }
        setPreviousObj(idx,currentObj);

        // A null property becomes "", so the equals comparisons in callers do not throw.
        return (currentObj == null)?"":currentObj.toString() ;
      }
      catch (Exception e) {
        // The failing getter name is added to the message to show which path segment could not be
        // resolved.
        throw new JspException("HeadercolumnValue: "+e.toString()+" "+getMethodName);
      }
    }
    }else {
      return "";
    }

  }

  private Object getObj() {
    return obj;
  }

  /**
  * @param idx
  * @return
  */
  public String getPreviuousHeaderColumnValue(int idx) {
  // String.valueOf turns a missing entry into the string "null" rather than null.
  return String.valueOf(getPreviuousHeaderColumnValueTable().get(new Integer(idx)));
  }

  /**
   * Gets the rowbeanclass
   * @return Returns a String
   */
  public String getRowbeanclass() {
    return rowbeanclass;
  }

  /**
   * Gets the rowbeanname
   * @return Returns a String
   */
  public String getRowbeanname() {
    // The "rowBean" default matches the default in WhileVecTagExtraInfo.
    return rowbeanname==null?"rowBean":rowbeanname;
  }

  /**
   * Gets the vectumerator
   * @return Returns a String
   */
  public String getVectumerator() {
    return vectumerator;
  }

  /**
   * This id goes into every header and footer key, so different lists on the same page keep
   * separate flags.
   */
  private String getHeaderFooterId() {
    if (getVectumeratorobj() == null) {
      return getVectumerator() ;
    } else {
     return getVectumeratorobj().toString()+"_HF";
    }
  }

  /** Setter for property headercolumn.
   * @param newHeadercolumn New value of property headercolumn.
   */
  public void setHeadercolumn(String newHeadercolumn) { this.headercolumn = newHeadercolumn ; }

  /**
   * @param newObj
   */
  private void setObj(Object newObj) {
    obj = newObj;
  }

  /**
  * @param idx
  * @param newPreviuousHeaderColumnValue
  */
  private void setPreviuousHeaderColumnValue(int idx, String newPreviuousHeaderColumnValue) {
    getPreviuousHeaderColumnValueTable().put(new Integer(idx), newPreviuousHeaderColumnValue);
  }

  /**
   * Sets the rowbeanclass
   * @param rowbeanclass The rowbeanclass to set
   */
  public void setRowbeanclass(String rowbeanclass) {
    this.rowbeanclass = rowbeanclass;
  }

  /**
   * Sets the rowbeanname
   * @param rowbeanname The rowbeanname to set
   */
  public void setRowbeanname(String rowbeanname) {
    this.rowbeanname = rowbeanname;
  }

  /**
   * Sets the vectumerator
   * @param vectumerator The vectumerator to set
   */
  public void setVectumerator(String vectumerator) {
    this.vectumerator = vectumerator;
  }

  public String getColumntosum() {
    return columntosum==null?"":columntosum;
  }

  public void setColumntosum(String columntosum) {
	this.columntosum = columntosum;
  }
  /**
   * Gets the previuousHeaderColumnValueTable
   * @return Returns a Hashtable<Integer, String>
   */
  public Hashtable<Integer, String> getPreviuousHeaderColumnValueTable() {
    if (previuousHeaderColumnValueTable == null) {
      previuousHeaderColumnValueTable = new Hashtable<Integer, String>();
    }
    return previuousHeaderColumnValueTable;
  }

  /**
   * Gets the headercolumnV
   * @return Returns a Vectumerator
   */
  private Vectumerator getHeadercolumnV() {
    // The vector is parsed once and cached until doEndTag; tokens are trimmed, so "a, b" yields
    // "a" and "b".
    if (headercolumnV == null) {
      headercolumnV = new Vectumerator();
      if (getHeadercolumn()!= null) {
        StringTokenizer st = new StringTokenizer(getHeadercolumn(), ",");
        while (st.hasMoreTokens()) {
          headercolumnV.add(st.nextToken().trim());
        }
      }
    }
    return headercolumnV;
  }

  /**
   * Gets the previousObjV
   * @return Returns a Vectumerator
   */
  private Vectumerator getPreviousObjV() {
    if (previousObjV == null) {
      previousObjV = new Vectumerator();
    }
    return previousObjV;
  }
  /**
   * Ritorna l'oggetto previuos a getPreviousObjV()
   * @param idx
   * @return Returns a Object
   */
  private Object getPreviousObj(int idx) {
    // Returns null when nothing has been stored for this level yet.
    if (getPreviousObjV().getTotNumberOfRecords() < idx+1) return null;
    else return getPreviousObjV().elementAt(idx) ;
  }
  /**
   * @param previousObjV
   */
  public void setPreviousObjV(Vectumerator previousObjV) {
    this.previousObjV = previousObjV;
  }

  /**
   * Sets a previous object
   * @param idx
   * @param obj
   */
  public void setPreviousObj(int idx, Object obj)
  {
    getPreviousObjV().add(idx, obj);
  }

  /** @see javax.servlet.jsp.tagext.TagSupport#doEndTag() */
  public int doEndTag() throws JspException {

    // Resets per-use state, so a reused handler carries no grouping values, flags or list from its
    // previous use.
    columntosum = null;
    headercolumn = null ;
    headercolumnV = null ;
    obj = null ;
    previousObjV = null ;
    previuousHeaderColumnValueTable = null ;
    rowbeanclass = null ;
    rowBeanOdd = null ;
    rowBeanFirst = null ;
    rowbeanname = null ;
    theList = null ;
    vectumerator = null ;

    return super.doEndTag();
  }

  public Vectumerator<?> getVectumeratorobj() {
    return vectumeratorobj;
  }

  /**
   * @param vectumeratorobj
   */
  public void setVectumeratorobj(Vectumerator<?> vectumeratorobj) {
    this.vectumeratorobj = vectumeratorobj;
  }

}
