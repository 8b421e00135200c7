/*
 * Represents one row of TABLE_DESC, which holds the metadata of one column of the table identified
 * by id_access: its label, data-type code, form-widget code, hidden/read-only/mandatory flags,
 * grid positions for two layouts (plain and CR-suffixed), and ajax lookup settings. The class
 * extends DBAdapter, and its finders all work the same way: they build a WHERE clause with
 * WcString, prepare it on getConn(), bind the table id, and hand the statement to findRows or
 * findFirstRecord. String getters trim their value and turn null into "", so callers never see
 * null. The Access bean is cached in a field and reloaded lazily by getAccess. updateFields sets
 * one field by name and then persists the bean with save().
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DriversJdbc;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TableDesc extends DBAdapter implements Serializable
{
	private static final long serialVersionUID = 1501275837045L;
	/**
	 * Widget codes 0 to 6 stored in flgFormField; getFormField(long) turns the same codes into
	 * display labels, so a new code needs a case there as well.
	 */
	public static final long FORM_FIELD_INPUT=0;
	public static final long FORM_FIELD_COMBO=1;
	public static final long FORM_FIELD_COMBO_FLG=2;
	public static final long FORM_FIELD_CHECKBOX=3;
	public static final long FORM_FIELD_RADIOBUTON=4;
	public static final long FORM_FIELD_TEXT_AREA=5;
	public static final long FORM_FIELD_AJAX=6;
	
	private long			id_tableDesc;
	private String	nomeColonna;
	private String	label;
	/**
	 * Column data-type code; getTipo turns it into a label, and an unmapped code comes back as
	 * "Non Gestito: " followed by the number.
	 */
	private long			flgTipo;
	private long			flgFormField;
	/**
	 * Only rows with flgCR=1 take part in the CR layout: findCRFieldsByTable filters on it, and so
	 * does findByTabella in mode 1.
	 */
	private long			flgCR;
	private long			ordine;
	private long			ordineCR;
	/**
	 * The plain row/position pair feeds findPrimaryDetailFieldsByTable, and the CR pair
	 * (rowNumbCR, ordineCR) feeds findCRFieldsByTable; a row value of 0 or less keeps the column
	 * out of that layout.
	 */
	private long			rowNumb;
	private long			rowNumbCR;
	private long			colLg;
	private long			colLgCR;
	private long			colXs;
	private long			colXsCR;
	private String	ajaxSearchString;
	private String	ajaxFieldsMapping;
	private long			maxLenght;
	private long			flgHidden;
	private long			flgReadOnly;
	private long			flgPk;
	/**
	 * Position in the search-result list: findCRListFieldsByTable keeps only values above 0, and
	 * findByTabella mode 2 sorts null values last by replacing them with 9999999999.
	 */
	private long			numColSearch;
	private long			tabOrder;
	private String	tabName;
	private long			flgHtml;
	private String  toolTip;
	private String	comboFlgValuelist;
	private long			ajaxNChar;
	private long			flgMandatory;
	private	long			flgAjaxUseSubmit;
	private long			flgAjaxUseMono;
	private	String	ajaxNextAction;
	private String  ajaxJavascriptmodify;
	private String  ajaxJavascriptnew;
	private String  valoreDefaultCR;
	private	String  ajaxTable;
	
	private String	id_access;
	/**
	 * Cached bean for id_access, filled on demand by getAccess and cleared whenever id_access
	 * changes.
	 */
	private Access access;
	
	/**
	 * In-memory flag read and written only through its accessors; no query in this class reads or
	 * writes it.
	 */
	private boolean firstField;

public TableDesc(ApplParmFull newApplParmFull) {
	super(newApplParmFull);
}

public TableDesc() {
	super();
}

public void setId_tableDesc(final long newId_tableDesc) {
	id_tableDesc = newId_tableDesc;
}

public void setId_access(final String newId_access) {
	id_access = newId_access;
	// Drops the cached Access so the next getAccess call loads the bean for the new id instead of
	// returning the one for the old id.
	setAccess(null);
}

public void setNomeColonna(final String newNomeColonna) {
	nomeColonna = newNomeColonna;
}

public void setLabel(final String newLabel) {
	label = newLabel;
}

public void setFlgTipo(final long newFlgTipo) {
	flgTipo = newFlgTipo;
}

public void setFlgCR(final long newFlgCR) {
	flgCR = newFlgCR;
}

public void setOrdine(final long newOrdine) {
	ordine = newOrdine;
}

public void setRowNumb(final long newRowNumb) {
	rowNumb = newRowNumb;
}

public void setColLg(final long newColLg) {
	colLg = newColLg;
}

public void setColXs(final long newColXs) {
	colXs = newColXs;
}

public void setAjaxSearchString(final String newAjaxSearchString) {
	ajaxSearchString = newAjaxSearchString;
}

public void setAjaxFieldsMapping(final String newAjaxReturnValues) {
	ajaxFieldsMapping = newAjaxReturnValues;
}

public long getId_tableDesc() {
	return id_tableDesc;
}

public String getId_access() {
	// The trimmed, null-to-empty form is what the Access lookup in getAccess uses as its key.
	return ((id_access==null)?"":id_access.trim());
}

public String getNomeColonna() {
	return ((nomeColonna==null)?"":nomeColonna.trim());
}

public String getLabel() {
	return ((label==null)?"":label.trim());
}

public long getFlgTipo() {
	return flgTipo;
}

public long getFlgCR() {
	return flgCR;
}

public long getOrdine() {
	return ordine;
}
public long getRowNumb() {
	return rowNumb;
}
public long getColLg() {
	return colLg;
}
public long getColXs() {
	return colXs;
}
public String getAjaxSearchString() {
	return ((ajaxSearchString==null)?"":ajaxSearchString.trim());	
}
public String getAjaxFieldsMapping() {
	return ((ajaxFieldsMapping==null)?"":ajaxFieldsMapping.trim());	
}

public void setAccess(Access newAccess) {
	access = newAccess;
}
public Access getAccess() {
	// Passes the cached value, the Access class and the trimmed id to
	// DBAdapter.getSecondaryObject, and stores whatever it returns as the new cache.
	access=(Access)getSecondaryObject(access,Access.class,getId_access());
	return access;
}
// metodi canonici
@Override
protected ResParm checkDeleteCascade(){
	// Always reports success and deleteCascade does nothing, so deleting a row removes no
	// dependent data.
	return new ResParm(true);
}
@Override
protected void deleteCascade(){
}
// fine metodi canonici

public Vectumerator<TableDesc> findHiddenByTable(String l_id_access) {
	// Returns the hidden columns (flgHidden=1) of one table; there is no ORDER BY, so row order is
	// up to the database.
	String s_Sql_Find="select A.* from TABLE_DESC AS A";
	String s_Sql_Order="";
	WcString wc = new WcString();
	// Parameters are bound in the order the conditions are added; only the first condition has a
	// placeholder, so index 1 is the only one set.
	wc.addWc("A.id_access=?");
	wc.addWc("A.flgHidden=1");
	try	{
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
		stmt.setString(1, l_id_access);
		return (Vectumerator<TableDesc>)findRows(stmt);
	}
	catch (SQLException e)	{
		// On failure the pooled connection is discarded before the error goes to handleDebug;
		// callers get the empty vectumerator, the same result as "no rows".
		removeCPConnection();
		handleDebug(e);
		return (Vectumerator<TableDesc>)AB_EMPTY_VECTUMERATOR;
	}
}



/**
 * Columns for the detail form: visible (flgHidden null or 0), rowNumb above 0, sorted by row and
 * then by position within the row. For example, rows (rowNumb=2, ordine=1), (1, 2) and (0, 5) come
 * back as (1, 2) then (2, 1), and the 0 row is left out.
 */
public Vectumerator<TableDesc> findPrimaryDetailFieldsByTable(String l_id_access) {
	String s_Sql_Find="select A.* from TABLE_DESC AS A";
	String s_Sql_Order=" order by A.rowNumb, A.ordine";
	WcString wc = new WcString();
	wc.addWc("A.id_access=?");
	wc.addWc("(A.flgHidden is null or A.flgHidden=0)");
	wc.addWc("A.rowNumb>0");
	try	{
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
		stmt.setString(1, l_id_access);
		return (Vectumerator<TableDesc>)findRows(stmt);
	}
	catch (SQLException e)	{
		removeCPConnection();
		handleDebug(e);
		return (Vectumerator<TableDesc>)AB_EMPTY_VECTUMERATOR;
	}
}

/**
 * Loads the first matching row into this bean itself and returns nothing; nomeTabella is bound to
 * id_access. On SQLException no exception reaches the caller.
 */
public void findByTabellaColonna(String nomeTabella,String nomeColonna){
	String s_Sql_Find="select A.* from TABLE_DESC AS A";
	String s_Sql_Order="";
	WcString wc = new WcString();
	wc.addWc("A.id_access=?");
	wc.addWc("A.nomeColonna=?");
	try	{
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
		stmt.setString(1, nomeTabella);
		stmt.setString(2, nomeColonna);
		findFirstRecord(stmt);
	}
	catch (SQLException e)	{
		removeCPConnection();
		handleDebug(e);
	}
}
public Vectumerator<TableDesc> findByTabella(String nomeTabella,long l_flgSearchType) {
	// Both dialects add a numColSearchOrder column that replaces a null numColSearch with
	// 9999999999, so mode 2 lists numbered columns first and unnumbered ones after them.
	String s_Sql_Find_mysql="select A.*, if(A.numColSearch is null,9999999999,A.numColSearch) as numColSearchOrder from TABLE_DESC AS A";
	String s_Sql_Find_sqlserver="select A.*,  case when  A.numColSearch is null then 9999999999 else A.numColSearch end as numColSearchOrder from TABLE_DESC AS A";
	String s_Sql_Find;
	// db types 13 and 14 use the SQL Server syntax
	if (this.getApFull().getAp().getDbType()==DriversJdbc.MS_SQL_SERVER_2000 || this.getApFull().getAp().getDbType()==DriversJdbc.MS_SQL_SERVER_2005_2008){
		s_Sql_Find=s_Sql_Find_sqlserver;
	}
	else {
		s_Sql_Find=s_Sql_Find_mysql;
	}
	// Default order, also used for any mode other than 1, 2 or 3: primary-key columns first (flgPk
	// desc), then by column name.
	String s_Sql_Order=" order by A.flgPk desc,A.nomeColonna";
	if ( l_flgSearchType == 1 ) {
		// Mode 1 follows the CR layout (rowNumbCR, ordineCR) and is the only mode that also
		// filters on flgCR=1, as shown below.
		s_Sql_Order=" order by A.flgPk desc,A.rowNumbCR,A.ordineCR, A.nomeColonna";
	}
	else if ( l_flgSearchType == 2 ) {
		s_Sql_Order=" order by numColSearchOrder, A.nomeColonna";
	}
	else if ( l_flgSearchType == 3 ) {
		// Mode 3 follows the detail layout (rowNumb, ordine), still with primary keys first.
		s_Sql_Order=" order by A.flgPk desc,A.rowNumb,A.ordine, A.nomeColonna";
	}
	WcString wc = new WcString();
	wc.addWc("A.id_access=?");
	if ( l_flgSearchType == 1 ) {
		wc.addWc("A.flgCR=1");
	}
	try	{
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
		stmt.setString(1, nomeTabella);
		return (Vectumerator<TableDesc>)findRows(stmt);
	}
	catch (SQLException e)	{
		removeCPConnection();
		handleDebug(e);
		return (Vectumerator<TableDesc>)AB_EMPTY_VECTUMERATOR;
	}
}

public long getMaxLenght() {
	return maxLenght;
}

public void setMaxLenght(long maxLenght) {
	this.maxLenght = maxLenght;
}

public long getFlgHidden() {
	return flgHidden;
}

public void setFlgHidden(long flgHidden) {
	this.flgHidden = flgHidden;
}

public long getRowNumbCR() {
	return rowNumbCR;
}

public void setRowNumbCR(long rowNumbCR) {
	this.rowNumbCR = rowNumbCR;
}

public long getColXsCR() {
	return colXsCR;
}

public void setColXsCR(long colXsCR) {
	this.colXsCR = colXsCR;
}

public long getColLgCR() {
	return colLgCR;
}

public void setColLgCR(long colLgCR) {
	this.colLgCR = colLgCR;
}




  public long getOrdineCR() {
    return ordineCR;
  }

  public void setOrdineCR(long ordineCR) {
    this.ordineCR = ordineCR;
  }

  public long getFlgPk() {
    return flgPk;
  }

  public void setFlgPk(long flgPk) {
    this.flgPk = flgPk;
  }

  public long getNumColSearch() {
    return numColSearch;
  }

  public void setNumColSearch(long numColSearch) {
    this.numColSearch = numColSearch;
  }

  /**
   * Paged search over the whole table. The trimmed search text is split on spaces, and each token
   * becomes an "A.id_access like ?" condition bound to "%token%". The conditions are ANDed, so
   * every token must appear. For example, "ord cli" binds "%ord%" and "%cli%". CR.getSearchTxt()
   * is dereferenced, so it must not be null.
   */
  public Vectumerator<TableDesc> findByCR(TableDescCR CR, int pageNumber, int pageRows){
    String s_Sql_Find="select A.* from TABLE_DESC AS A";
    String s_Sql_Order=" order by nomeColonna";
    WcString wc = new WcString();
    List<String> likeParms = new ArrayList<String>();
    // With blank text no condition is added and every row is returned, in pages, ordered by column
    // name.
    if (!(CR.getSearchTxt().trim().isEmpty())) {
      StringTokenizer st = new
      StringTokenizer(CR.getSearchTxt().trim()," ");
      StringBuffer txt = new StringBuffer("(");
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        txt.append("(A.id_access like ? )");
        likeParms.add("%"+token+"%");
        if (st.hasMoreTokens())
          txt.append(" and ");
      }
      txt.append(")");
      wc.addWc(txt.toString());
    }
    try	{
      PreparedStatement stmt =
      getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
      // JDBC parameters start at 1, and likeParms holds the tokens in the same order their
      // placeholders were appended.
      for (int i = 0; i < likeParms.size(); i++) {
        stmt.setString(i + 1, likeParms.get(i));
      }
      return (Vectumerator<TableDesc>)findRows(stmt, pageNumber, pageRows);
    }
    catch (SQLException e)	{
      removeCPConnection();
      handleDebug(e);
      return (Vectumerator<TableDesc>)AB_EMPTY_VECTUMERATOR;
    }
  }

  /**
   * Builds a getter-chain expression for the description shown by a foreign-key combo. This
   * applies only to non-key columns whose name starts with "id_"; any other column gets "". For
   * example, "id_cliente" with the description column "ragioneSociale" gives
   * "getCliente().getRagioneSociale()", and with "" it gives "getCliente().getDescrizione()". A
   * null description column gives "". The name needs at least one character after "id_" for
   * substring(3,4).
   */
  public String getComboDescColumnMethod() {
    if ((getNomeColonna().indexOf("id_")==0) && (getFlgPk()!=1)) {
      Access fkAccess = this.getFkAccess();
      String comboDescColumn = fkAccess.getComboDescColumn(getNomeColonna());
      if (comboDescColumn != null) {
        // Capitalises the first character after "id_" and keeps the rest, so "id_ordineRiga" gives
        // "OrdineRiga".
        String theFkBean = getNomeColonna().substring(3,4).toUpperCase()+getNomeColonna().substring(4);
        String getMethodName = "get" + theFkBean + "()";
        if (comboDescColumn.isEmpty()) {
          return (getMethodName + ".getDescrizione()");
        } else {
          return (getMethodName+".get"+comboDescColumn.substring(0,1).toUpperCase()+comboDescColumn.substring(1)+"()");
        }
      } else {
        return "";
      }
    } else {
      return "";
    }
  }
  
  /**
   * Returns the foreign-key description column name. Unlike getComboDescColumnMethod, a null
   * result here falls back to "descrizione", and an empty one is returned as is. Non-foreign-key
   * columns get "".
   */
  public String getComboDescColumnFk() {
    if ((getNomeColonna().indexOf("id_")==0) && (getFlgPk()!=1)) {
      Access fkAccess = this.getFkAccess();
      String comboDescColumn = fkAccess.getComboDescColumn(getNomeColonna());
      if (comboDescColumn != null) {
        return (comboDescColumn);
      } else {
        return ("descrizione");
      }
    } else {
      return "";
    }
  }


  /**
   * The long is cast to int before the switch; any code other than 0 to 6 gives "??".
   */
  public static final String getFormField(final long l_flgFormField){
    switch((int)(l_flgFormField)){
      case 0:  return "Text";
      case 1:  return "ComboBox";
      case 2:  return "ComboBox con flg";
      case 3:  return "CheckBox";
      case 4:  return "Radio Button";
      case 5:  return "Text Area";
      case 6:  return "Ajax search";
      default: return "??";
    }
  }

  public final String getFormField(){
    return getFormField(getFlgFormField());
  }

public void setFlgFormField(long flgFormField) {
	this.flgFormField = flgFormField;
}

public static final String getTipo(final long l_flgTipo){
    switch((int)(l_flgTipo)){
      case -16:  return "Long N Varchar";
      case -5:  return "Bigint";
      case -1:  return "Long Varchar";
      case 1:  return "Char";
      case 3:  return "Decimal";
      case 4:  return "Integer";
      case 5:  return "Smallint";
      case 6:  return "Float";
      case 8:  return "Double";
      case 12:  return "Varchar";
	  case 16:  return "Boolean";
      case 91:  return "Data";
      case 92:  return "Time";
      case 93:  return "Timestamp";
      case 2013: return "Time with timezone";
      
      default: return "Non Gestito: "+l_flgTipo; 
    }
  }

  public final String getTipo(){
    return getTipo(getFlgTipo());
  }

public long getFlgReadOnly() {
	return flgReadOnly;
}

public void setFlgReadOnly(long flgReadOnly) {
	this.flgReadOnly = flgReadOnly;
}

public long getTabOrder() {
	return tabOrder;
}

public void setTabOrder(long tabOrder) {
	this.tabOrder = tabOrder;
}

public String getTabName() {
	return ((tabName==null)?"":tabName.trim());
}

public void setTabName(String tabName) {
	this.tabName = tabName;
}

/**
 * Columns for the CR layout: visible, flgCR=1 and rowNumbCR above 0, ordered by rowNumbCR and then
 * ordineCR.
 */
public Vectumerator<TableDesc> findCRFieldsByTable(String l_id_access) {
  String s_Sql_Find="select A.* from TABLE_DESC AS A";
  String s_Sql_Order=" order by A.rowNumbCR, A.ordineCR";
  WcString wc = new WcString();
  wc.addWc("A.id_access=?");
  wc.addWc("(A.flgHidden is null or A.flgHidden=0)");
  wc.addWc("A.flgCR=1");
  wc.addWc("A.rowNumbCR>0");
  try	{
    PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
    stmt.setString(1, l_id_access);
    return (Vectumerator<TableDesc>)findRows(stmt);
  }
  catch (SQLException e)	{
    removeCPConnection();
    handleDebug(e);
    return (Vectumerator<TableDesc>)AB_EMPTY_VECTUMERATOR;
  }
}

/**
 * Columns shown in the search-result list. numColSearch>0 leaves out both 0 and null, and the
 * result follows numColSearch order.
 */
public Vectumerator<TableDesc> findCRListFieldsByTable(String l_id_access) {
  String s_Sql_Find="select A.* from TABLE_DESC AS A";
  String s_Sql_Order=" order by A.numColSearch";
  WcString wc = new WcString();
  wc.addWc("A.id_access=?");
  wc.addWc("A.numColSearch>0");
  try	{
    PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
    stmt.setString(1, l_id_access);
    return (Vectumerator<TableDesc>)findRows(stmt);
  }
  catch (SQLException e)	{
    removeCPConnection();
    handleDebug(e);
    return (Vectumerator<TableDesc>)AB_EMPTY_VECTUMERATOR;
  }
}


public boolean isFirstField() {
  return firstField;
}


public void setFirstField(boolean firstField) {
  this.firstField = firstField;
}


public String getComboFlgValuelist() {
	return ((comboFlgValuelist==null)?"":comboFlgValuelist.trim());
}


public void setComboFlgValuelist(String newOptionValues) {
	comboFlgValuelist = newOptionValues;
}

public String getToolTip() {
	return ((toolTip==null)?"":toolTip.trim());
}
public void setToolTip(String toolTip) {
	this.toolTip = toolTip;
}
public long getFlgHtml() {
	return flgHtml;
}

public void setFlgHtml(long flgHtml) {
	this.flgHtml = flgHtml;
}

/**
 * Changes one field picked by name and then saves. A bean with id 0 is refused with a failure
 * ResParm before anything is touched. The value is always parsed as a long (non-numeric leaves 0)
 * and string fields take it unparsed. For example, ("rowNumb","3") stores 3, and
 * ("flgHidden","yes") stores 0. fieldName must not be null.
 */
public ResParm updateFields (String fieldName, String value)  {
	if (this.getId_tableDesc()==0){
		return new ResParm(false,"Errore! Impossibile aggiornare un bean nuovo.");
	}
	long valueL=0;
	try {
		valueL=Long.parseLong(value);
	}
	catch (Exception e){
		// non numeric values leave valueL at 0
	}
	
	if (fieldName.equals("label")) {this.setLabel(value);}
	else if (fieldName.equals("ajaxTable")) {this.setAjaxTable(value);}
	else if (fieldName.equals("flgMandatory")) {this.setFlgMandatory(valueL);}
	else if (fieldName.equals("flgFormField")) {this.setFlgFormField(valueL);}
	else if (fieldName.equals("flgHidden")) {this.setFlgHidden(valueL);}
	else if (fieldName.equals("flgReadOnly")) {this.setFlgReadOnly(valueL);}
	else if (fieldName.equals("valoreDefaultCR")) {this.setValoreDefaultCR(value);}
	else if (fieldName.equals("flgHtml")) {this.setFlgHtml(valueL);}
	else if (fieldName.equals("maxLenght")) {this.setMaxLenght(valueL);}
	else if (fieldName.equals("comboFlgValuelist")) {this.setComboFlgValuelist(value);}
	else if (fieldName.equals("ajaxFieldsMapping")) {this.setAjaxFieldsMapping(value);}
	else if (fieldName.equals("toolTip")) {this.setToolTip(value);}
	else if (fieldName.equals("ajaxSearchString")) {this.setAjaxSearchString(value);}
	else if (fieldName.equals("ajaxReturnValues")) {this.setAjaxFieldsMapping(value);}
	
	else if (fieldName.equals("flgCR")) {this.setFlgCR(valueL);}
	else if (fieldName.equals("rowNumb")) {this.setRowNumb(valueL);}
	else if (fieldName.equals("ordine")) {this.setOrdine(valueL);}
	else if (fieldName.equals("colLg")) {this.setColLg(valueL);}
	else if (fieldName.equals("colXs")) {this.setColXs(valueL);}
	else if (fieldName.equals("rowNumbCR")) {this.setRowNumbCR(valueL);}
	else if (fieldName.equals("ordineCR")) {this.setOrdineCR(valueL);}
	else if (fieldName.equals("colLgCR")) {this.setColLgCR(valueL);}
	else if (fieldName.equals("colXsCR")) {this.setColXsCR(valueL);}
	else if (fieldName.equals("numColSearch")) {this.setNumColSearch(valueL);}
	
	// Runs even when fieldName matched nothing, so an unknown name still causes a save with no
	// field changed.
	return save();
}
public long getFlgFormField() {
	return flgFormField;
}

public long getAjaxNChar() {
	return ajaxNChar;
}

public void setAjaxNChar(long nChar) {
	this.ajaxNChar = nChar;
}

public String getAjaxNextAction() {
	return ((ajaxNextAction==null)?"":ajaxNextAction.trim());
}

public void setAjaxNextAction(String ajaxNextAction) {
	this.ajaxNextAction = ajaxNextAction;
}

public long getFlgAjaxUseSubmit() {
	return flgAjaxUseSubmit;
}

public void setFlgAjaxUseSubmit(long flgAjaxUseSubmit) {
	this.flgAjaxUseSubmit = flgAjaxUseSubmit;
}

public long getFlgAjaxUseMono() {
	return flgAjaxUseMono;
}

public void setFlgAjaxUseMono(long flgAjaxUseMono) {
	this.flgAjaxUseMono = flgAjaxUseMono;
}


public String getAjaxJavascriptmodify() {
	return ((ajaxJavascriptmodify==null)?"":ajaxJavascriptmodify.trim());
}


public void setAjaxJavascriptmodify(String ajaxJavascriptmodify) {
	this.ajaxJavascriptmodify = ajaxJavascriptmodify;
}


public String getAjaxJavascriptnew() {
	return ((ajaxJavascriptnew==null)?"":ajaxJavascriptnew.trim());
}


public void setAjaxJavascriptnew(String ajaxJavascriptnew) {
	this.ajaxJavascriptnew = ajaxJavascriptnew;
}
/**
 * Loads the referenced table's Access for a non-key "id_" column, or returns a new unloaded Access
 * for any other column. Unlike getAccess nothing is cached, so each call, including those from the
 * two combo-description methods, makes a fresh lookup.
 */
public Access getFkAccess() {
	// the column name without the "id_" prefix is converted to the referenced table name
    if ((getNomeColonna().indexOf("id_")==0) && (getFlgPk()!=1)) {
        String id_access = Access.convertFieldToTableName(getNomeColonna().substring(3));
        Access access = new Access(getApFull());
        // The lookup's outcome is not checked; the object is returned whatever findByPrimaryKey
        // left in it.
        access.findByPrimaryKey(id_access);
        return access;
    } else {
        return new Access(getApFull());
    }
}

public String getValoreDefaultCR() {
	return ((valoreDefaultCR==null)?"":valoreDefaultCR.trim());
}

public void setValoreDefaultCR(String valoreDefaultCR) {
	this.valoreDefaultCR = valoreDefaultCR;
}

/**
 * Columns of one table that have a non-null valoreDefaultCR, primary keys first and then by name.
 * An empty string is not null, so such rows are included and their getter returns "".
 */
public Vectumerator<TableDesc> findByTabellaDefaultValue(String nomeTabella) {
	String s_Sql_Find="select A.*, if(A.numColSearch is null,9999999999,A.numColSearch) as numColSearchOrder from TABLE_DESC AS A";
	String s_Sql_Order=" order by A.flgPk desc,A.nomeColonna";
	WcString wc = new WcString();
	wc.addWc("A.id_access=?");
	wc.addWc("A.valoreDefaultCR is not null");
	try	{
		PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
		stmt.setString(1, nomeTabella);
		return (Vectumerator<TableDesc>)findRows(stmt);
	}
	catch (SQLException e)	{
		removeCPConnection();
		handleDebug(e);
		return (Vectumerator<TableDesc>)AB_EMPTY_VECTUMERATOR;
	}
}


public long getFlgMandatory() {
	return flgMandatory;
}


public void setFlgMandatory(long flgMandatory) {
	this.flgMandatory = flgMandatory;
}


public String getAjaxTable() {
	return ((ajaxTable==null)?"":ajaxTable.trim());
}


public void setAjaxTable(String ajaxTable) {
	this.ajaxTable = ajaxTable;
}

}
