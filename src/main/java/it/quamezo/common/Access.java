package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ColumnDescriptor;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.EncodedField;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.reg.EcDc;
import it.quamezo.util.FileFormatter;
import it.quamezo.util.FileWr;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

public class Access extends DBAdapter implements Serializable {
	private static final long serialVersionUID = -1780248797366622876L;

	private static HashMap<String, Access> htTablesSingleton;
	
	/**
	 * Tipologia di normale compilazione singolo record
	 */
	public static final long MASK_TYPE_SIMPLE=0;
	
	/**
	 * Tipologia di mask con ricerca + dettaglio
	 */
	public static final long MASK_TYPE_SEARCH_DETAIL=1;	

	/**
	 * Tipologia pagina di ricerca (CR)
	 */
	public static final long PAGE_TYPE_CR=0;
	
	/**
	 * Tipologia pagina primary detail
	 */
	public static final long PAGE_TYPE_PRYMARY_DETAIL=1;
	
	/**
	 * Tipologia pagina di dettaglio
	 */
	public static final long PAGE_TYPE_SIMPLE_DETAIL=2;

	/**
	 * Tipologia pagina di dettaglio con filtro di ricerca anteriore alla lista
	 */
	public static final long PAGE_TYPE_SIMPLE_DETAIL_FILTER=3;
	
	/**
	 * Colonna che non è utilizzata da combobox
	 */
	public static final long COMBO_NONE=0;
	
	/**
	 * Colonna che è utilizzata da combobox
	 */
	public static final long COMBO_BOX=1;
	
	/**
	 * Colonna che è utilizzata da ricerca ajax
	 */
	public static final long COMBO_AJAXSEARCH=2;
		
	
	public static final String PATH_PRIMARY_SIMPLE_PAGE_DEFAULT="admin/config/_template/simple.jsp";
	public static final String PATH_PRIMARY_DETAIL_PAGE_DEFAULT="admin/config/_template/primaryDetail.jsp";
	public static final String PATH_CR_PAGE_DEFAULT="admin/config/_template/CR.jsp";
	public static final String PATH_JAVASRIPT_PAGE_DEFAULT="admin/config/_template/quamezo.js";
	
	public Access() {
	}

	public Access(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	
	public static final String convertFieldToTableName(String className) {
		// Example: "TableDesc" becomes "tableDesc", then "table_Desc", then "TABLE_DESC". Matches
		// do not overlap, so "ABC" gives "A_BC". An empty className throws.
		String res = className.substring(0, 1).toLowerCase()+className.substring(1);
		res = res.replaceAll("(.)([A-Z])","$1_$2");
		return res.toUpperCase();
	}
	
	public ResParm addAccess(String l_id_access) {
		Access bean = new Access(getApFull());
		bean.findByPrimaryKey(l_id_access);
		// A new row is created only when the id is not already in ACCESS. An existing id returns
		// success without saving.
		if (bean.getDBState()==0) {
			logDebug(true, "getGrantType: addAccess "+l_id_access);
			bean.setId_access(l_id_access);
			// Example: "M_ORDINI" gets the description "_Menu ordini". Other ids have underscores
			// turned into spaces first.
			if (l_id_access.startsWith("M_"))
				bean.setDescrizione("_Menu "+l_id_access.toLowerCase().substring(2));
			else {
				// Trasformo il nome della tabella in una descrizione
				bean.setDescrizione(convertTo1stCap(l_id_access.replaceAll("_", " ")));
			}
			ResParm rp = bean.save();			
			if (!rp.getStatus()) logDebug(true,"getGrantType: addAccess ERROR: "+rp.getMsg());
			else logDebug(false,"getGrantType: addAccess OK: "+bean.getDescrizione());
			return rp;
		}
		return new ResParm(true,"");
	}
	@Override
	protected ResParm checkDeleteCascade() {
		// Deleting an ACCESS row is never blocked and touches no other table.
		return new ResParm(true);
	}
	@Override
	protected void deleteCascade() {
		
	}
	/**
	 * Tipico metodo ritornante lista di oggetti descritto dalla variabile CR in entrata
	 * @param CR variabile di tipo contesto di ricerca
	 * @param pageNumber paginazione numero pagina
	 * @param pageRows paginazione numero righe per pagina
	 * @return AB_EMPTY_VECTUMERATOR in caso di errore
	 */
	public Vectumerator<? extends DBAdapter> findByCR(AccessCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select A.* from ACCESS AS A"; 
		String s_Sql_Order = " order by A.descrizione";
		WcString wc;
		wc = new WcString();
		if (!CR.getSearchTxt().isEmpty())
			wc.addWc("(A.descrizione like ?  or A.id_access like ?)");
		
		// 0 selects rows where the flag is null or 0, and a positive value selects that exact
		// value. A negative value adds no filter.
		if (CR.getFlgTabella()==0)
			wc.addWc("(A.flgTabella is null or A.flgTabella=0)");
		else if (CR.getFlgTabella()>0)
			wc.addWc("A.flgTabella="+CR.getFlgTabella());
		
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc+s_Sql_Order);
			if (!CR.getSearchTxt().isEmpty()) {
				// The same text is bound to both placeholders with % on both sides, so it matches
				// anywhere in the description or the id.
				stmt.setString(1, "%"+CR.getSearchTxt()+"%");
				stmt.setString(2, "%"+CR.getSearchTxt()+"%");
			}
			return findRows(stmt,pageNumber,pageRows);
		}
		catch(Exception e) {handleDebug(e, 2); }
		// Any SQL error gives the shared empty result instead of null.
		return AB_EMPTY_VECTUMERATOR;
	}

	
	public String getDescrizione() {
		return (descrizione==null ? "" : descrizione);
	}
	public String getId_access() {
		// Ids are always returned upper-cased and trimmed, so metadata lookups and file names use
		// that form.
		return (id_access==null ? "" : id_access.toUpperCase().trim());
	}
	public void setDescrizione(String newDescrizione) {
		descrizione = newDescrizione;
	}
	public void setId_access(String newId_permesso) {
		id_access = newId_permesso;
	}

	private String attr1Maiuscoli;
	private String attrMaiuscoli;
	private String attrMinuscoli;
	private String suffissoPD;
	private long flgSafeUpdate;
	private String id_access;
	private long flgTabella;
	private long flgDeleteCascade;
	private String servletPath;
	private long flgMaskType;
	private String id_accessHeader;
	private Access accessHeader;
	private String nomeClasse;
	private long flgAutoPD;
	private String ajaxSearchServlet;
	private String comboDescColumn;
	private String ajstReturnFields;
	private long flgCombo;
	private long flgEncodeAlgoritmo;
	private long flgEncodeModalita;
	private String help;
	private long flgAutoAJST;
	private long flgAutoCR;
	private String descrizione;
	private String suffissoCR;
	private String attrEncoded;
	private String suffissoE;
	private long flgLogicDelete;
	private long flgRicercaSearchTxt;
	private String suffissoDirPages;
	private String attrCompressi;
	private String attrAsIs;

	public String getAttr1Maiuscoli() {
		return (attr1Maiuscoli==null ? "" : attr1Maiuscoli.replaceAll(" ", ""));
	}
	public void setAttr1Maiuscoli(String attr1Maiuscoli) {
		this.attr1Maiuscoli = attr1Maiuscoli;
	}
	public String getAttrMaiuscoli() {
		return (attrMaiuscoli==null ? "" : attrMaiuscoli.replaceAll(" ", "").trim());
	}
	public void setAttrMaiuscoli(String attrMaiuscoli) {
		this.attrMaiuscoli = attrMaiuscoli;
	}
	public String getAttrMinuscoli() {
		return (attrMinuscoli==null ? "" : attrMinuscoli.replaceAll(" ", ""));
	}
	public void setAttrMinuscoli(String attrMinuscoli) {
		this.attrMinuscoli = attrMinuscoli;
	}

	public long getFlgSafeUpdate() {
		return flgSafeUpdate;
	}
	public void setFlgSafeUpdate(long flgSafeUpdate) {
		this.flgSafeUpdate = flgSafeUpdate;
	}
	
	
	/**
	 * Estrae la modalità (maiuscoli, minuscoli, 1 maiuscolo....) dei caratteri di un campo String con personalizzazione da tabella ACCESS<br>
	 * Secondo questa funzionalità<br>
	 * A) le colonne elencate esplicitamente in ATTR_AS_IS, ATTR_MAIUSCOLI, ATTR_MINUSCOLI, ATTR_1MAIUSCOLO sono trasformate di conseguenza<br>
	 * B) altrimenti i valori sono <b>automaticamente<b> trasformati in maiuscoli se la colonna ATTR_MAIUSCOLI è uguale a "*",
	 * in minuscoli se ATTR_MINUSCOLI è uguale a "*", in primo_maiuscolo_e_seguenti_minuscoli se ATTR_1MAIUSCOLO è uguale a "*"<br> 
	 * 
	 * @param columnName nome della colonna
	 * @return 0 tutto uguale all'input, <b>1 maiuscoli<b>, 2 minuscoli, 3 trasformato in 1 maiuscolo e tutto il resto minuscolo
	 */
	public int getTableColumnStringValueCase(String columnName) {
		// DBState 1 means this ACCESS row was actually read. Without it every column keeps its
		// input unchanged.
		if (getDBState()!=1 || columnName==null) return 0;
		// Preparo la stringa delle colonne
		final String COMMA=",";
		final String STAR="*";
		String temp=COMMA+getAttrAsIs()+COMMA;
		// Every list is wrapped in commas and so is the name, so only whole entries match:
		// ",nome,cognome," contains ",nome," but "id" never matches inside "id_user". ATTR_AS_IS
		// is checked first and wins, then the explicit lists, and only then the "*" wildcards. A
		// column named in one list is therefore not overridden by "*" in another. getAttrAsIs()
		// only trims, so its entries must be written without spaces.
		if (temp.indexOf(COMMA+columnName+COMMA)>=0) return 0;
		temp=COMMA+getAttrMaiuscoli()+COMMA;
		if (temp.indexOf(COMMA+columnName+COMMA)>=0) return 1;
		temp=COMMA+getAttrMinuscoli()+COMMA;
		if (temp.indexOf(COMMA+columnName+COMMA)>=0) return 2;
		temp=COMMA+getAttr1Maiuscoli()+COMMA;
		if (temp.indexOf(COMMA+columnName+COMMA)>=0) return 3;
		// Trasformazione automatica se l'attributo è uguale a "*"
		if (getAttrMaiuscoli().equals(STAR)) return 1;
		if (getAttrMinuscoli().equals(STAR)) return 2;
		if (getAttr1Maiuscoli().equals(STAR)) return 3;
		// Default è tutto uguale all'input
		return 0;
	}
	
	/**
	 * Indica se sul DB la colonna è compressa
	 * @param columnName nome della colonna da verificare
	 * @return
	 */
	public boolean isTableColumnStringCompressed(String columnName) {
		if (getDBState()!=1 || columnName==null) return false;
		final String COMMA=",";
		String temp=COMMA+getAttrCompressi()+COMMA;
		if (temp.indexOf(COMMA+columnName+COMMA)>=0) return true;
		return false;
	}
	@Override
	protected int getStringValueCase(String l_columnName) {
		// The ACCESS table's own strings are stored exactly as given.
		return 0;
	}

	
	
	
	/**
	 * Ritorna le colonne di tipo Stringa di una tabella, valendomi del Database Metadata
	 * Metodo <b>lento</b> da utilizzare solo nelle attività di contorno 
	 * @return vettore con le colonne stringa, vuoto se il record non è letto
	 */
	public final Vectumerator<String> getTableStringAttributes() {
		if (getDBState()!=1) return new Vectumerator<String>();
		Vectumerator<String> vec = new Vectumerator<String>();
		ResultSet rstColumns=null;
		try {
			try {
			rstColumns = getConn().getMetaData().getColumns(null, null, getId_access(), null);
			// Some databases store table names in lower case, so an empty result for the
			// upper-case id is retried in lower case. When the first query does return rows,
			// next() has already consumed one, so the same query is reopened to read from the
			// start.
			if (!rstColumns.next()) {
				rstColumns.close();
				rstColumns = getConn().getMetaData().getColumns(null, null, getId_access().toLowerCase(), null);			
			}
			else {
				rstColumns.close();
				rstColumns = getConn().getMetaData().getColumns(null, null, getId_access(), null);
			}
			while (rstColumns.next()) {
				final short dataType = rstColumns.getShort("DATA_TYPE");
				final String columnName = rstColumns.getString("COLUMN_NAME");
				if (dataType==Types.VARCHAR || dataType==Types.CHAR || dataType==Types.LONGNVARCHAR || dataType==Types.LONGVARCHAR || dataType==Types.NCHAR || dataType==Types.NVARCHAR ) {
					vec.add(columnName);
				}
			}
			rstColumns.close();
			releaseConnection(rstColumns, null, false);
			// Fields registered in DescTxtLang for this table are appended after the metadata
			// columns, even if the metadata has no such column.
			DescTxtLang dtl = new DescTxtLang(getApFull());
			Vectumerator<? extends DBAdapter> vecDtl = dtl.findCampiTabella(this.getId_access());
			while (vecDtl.hasMoreElements()) {
				DescTxtLang row = (DescTxtLang) vecDtl.nextElement();
				vec.add(row.getCampo());
			}
			}
			catch(Exception e) {e.printStackTrace();}
			return vec;
		}
		finally {
			rstColumns=null;
		}
	}
	@Override
	protected void prepareSave(PreparedStatement ps) throws SQLException {
		// Se ho colonne String allora imposto il flg TABELLA
		if (this.getTableStringAttributes().getTotNumberOfRecords()>0) setFlgTabella(1);
		super.prepareSave(ps);
	}

	public long getFlgTabella() {
		return flgTabella;
	}
	public void setFlgTabella(long flgTabella) {
		this.flgTabella = flgTabella;
	}
	
	
	public long getFlgDeleteCascade() {
		return flgDeleteCascade;
	}

	public void setFlgDeleteCascade(long flgDeleteCascade) {
		this.flgDeleteCascade = flgDeleteCascade;
	}

	
	
	
	//-----------------------
	// MASK AUTOMATICHE
	//-----------------------
	
	public void setServletPath(String newServletPath) {
		servletPath = newServletPath;
	}

	
	public void setFlgMaskType(long newFlgMaskType) {
		flgMaskType = newFlgMaskType;
	}

	
	public void setId_accessHeader(String newId_accessHeader) {
		id_accessHeader = newId_accessHeader;
		// The cached header object is dropped so getAccessHeader() loads it again for the new id.
		setAccessHeader(null);
	}
	
	
	/**
	 * Ritorna il servlet path della tabella, sempre terminato dal separatore
	 * 
	 * @return stringa vuota se non impostato
	 */
	public String getServletPath() {
		// The separator is added only when missing, and null gives "".
		return (servletPath==null ? "" : 
			(servletPath.endsWith(SEPARATOR) ? servletPath.trim() : servletPath.trim()+SEPARATOR)
		);
	}
	
	
	public long getFlgMaskType() {
		return flgMaskType;
	}
	
	
	public static final String getMaskType(long l_flgMaskType) {
		// The long is cast to int. Any value other than the two mask types gives "??".
		switch ((int)l_flgMaskType) {
		case (int)MASK_TYPE_SIMPLE:
			return "Semplice";
		case (int)MASK_TYPE_SEARCH_DETAIL:
			return "Ricerca + dettaglio";
		}
		return "??";
	}

	public String getMaskType() {
		return getMaskType(getFlgMaskType());
	}
	
	
	/**
	 * Tabella header a cui è riferita questa tabella
	 * 
	 * @return stringa vuota se non impostata
	 */
	public String getId_accessHeader() {
		return (id_accessHeader==null ? "" : id_accessHeader.trim());
	}
	
	
	/**
	 * Oggetto header a cui è riferita questa tabella
	 */
	public void setAccessHeader(Access newAccessHeader) {
		accessHeader = newAccessHeader;
	}
	
	
	/**
	 * Oggetto header a cui è riferita questa tabella
	 * 
	 * @return oggetto header caricato da id_accessHeader
	 */
	public Access getAccessHeader() {
		// The loaded header replaces the cached field and is returned from it.
		accessHeader = (Access)getSecondaryObject(accessHeader, Access.class, getId_accessHeader());
		return accessHeader;
	}
	
	/**
	 * Per creare la TABLE_DESC a partire dall'elaborazione del DB delle colonne
	 */
	public ResParm createTableDesc() {
		ResParm rp = new ResParm();
		// Non ho l'access
		if (getId_access().isEmpty()) return rp;

		long rowOrdine=0;
		long rowNumb=0;
		long numCol=0;
		// 3 lg columns times 4 fields fill the 12-column grid row; 6 xs columns put two fields per
		// row on small screens.
		final long COL_LG_STD=3;
		final long COL_XS_STD=6;
		final long ROW_COL_STD=4;
		try {
			TableDesc td = new TableDesc(getApFull());
			Class<?> theClass;
			DBAdapter obj;
			theClass = Class.forName(getNomeClasse());
			obj = (DBAdapter) theClass.newInstance();
			obj.setApFull(getApFull());

			// A class with no entry in initTableDescriptorDb gives null here, and the resulting
			// exception is reported through rp.
			Hashtable<String,ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(obj));
			Enumeration<ColumnDescriptor> enu = columnDescriptor.elements();
			Vectumerator<TableDesc> vecTd = td.findByTabella(getId_access(),0);
			boolean aggiungoSolamente=false;
			if (vecTd.getTotNumberOfRecords()>0)
				aggiungoSolamente=true;
			// Creo o aggiorno una riga di TABLE_DESC per ogni colonna
			while (enu.hasMoreElements()) {
				ColumnDescriptor cd = enu.nextElement();
				final short dataType = cd.getDataType();	
				final String columnName = cd.getColumnName();
				final int columnSize = cd.getColumnSize();
				// Campi che non tratto per la creazione in quanto posso gestire interamente dentro al DBAdapter
				if (!columnName.equals("lastUpdId_user") && !columnName.equals("lastUpdTmst")) {
					// td is reused for every column: this reload sets its state to 0 when the
					// column has no row yet, which selects creation below.
					td.findByTabellaColonna(getId_access(), columnName);
					if (!cd.isPk())	{
						rowOrdine++;
						// Nuova riga
						if (numCol % ROW_COL_STD==0) {rowNumb++; rowOrdine=1;}
						numCol++;
					}
					if (td.getDBState()==0) {
						td.setId_access(getId_access());
						td.setNomeColonna(columnName);
						td.setLabel(columnName.substring(0, 1).toUpperCase()+columnName.substring(1));
						// flgTipo holds the java.sql.Types code, which the page generators later
						// switch on.
						td.setFlgTipo(dataType);
						if (cd.isPk()) {
							td.setFlgPk(1);
							td.setFlgHidden(1);
						}
						else if (cd.getColumnName().equals("createTmst") || cd.getColumnName().equals("encodedFields")) 
							td.setFlgHidden(1);
						else {
							td.setRowNumb(rowNumb);
							td.setOrdine(rowOrdine);
							td.setRowNumbCR(rowNumb);
							td.setOrdineCR(rowOrdine);
							td.setColLg(COL_LG_STD);
							td.setColXs(COL_XS_STD);
							td.setColLgCR(COL_LG_STD);
							td.setColXsCR(COL_XS_STD);
						}
						td.setMaxLenght(columnSize);
						td.save();
					}
					else {
						// Existing rows only get their size refreshed, so labels, layout and flags
						// edited by hand survive a rerun.
						td.setMaxLenght(columnSize);
						td.save();
					}
				}
			}
			// Tutto OK
			rp.setStatus(true); rp.setMsg("Table Desc creata correttamente");
		}
		catch(Exception e) {
			e.printStackTrace();
			rp.setException(e);
			rp.setStatus(false);
		}
		return rp;
	}
	public String getNomeClasse() {
		return (nomeClasse==null ? "" : nomeClasse.trim());
	}
	public void setNomeClasse(String className) {
		nomeClasse = className;
	}
	
	/**
	 * Versione completa degli autoparametri, organizzata su righe e colonne secondo le caratteristiche demandate agli
	 * stessi autoparametri. <BR>
	 * Tipicamente per la costruzione della PRIMARY_DETAIL
	 * @return
	 */	
	public ResParm creaPrimaryDetailJspPage() {
		ResParm rp = new ResParm();
		try {
			TableDesc td = new TableDesc(getApFull());
			Class<?> theClass;
			DBAdapter obj;
			theClass = Class.forName(getNomeClasse());
			obj = (DBAdapter) theClass.newInstance();
			obj.setApFull(getApFull());
			Hashtable<String,ColumnDescriptor> columnDescriptors = initTableDescriptorDb.get(getApFull().getAp().getApCode(obj));	

			//
			// Nome della classe e del bean
			//
			String className = getNomeClasse().substring(getNomeClasse().lastIndexOf(".")+1);
			String jspPageName = className.substring(0, 1).toLowerCase()+className.substring(1);		
			String primaryDetailJspFile = getDocBase()+getServletPath()+getBeanAutoPrimaryJspPage();
			
			// rp is overwritten at the end when the page is written, so a script-copy failure
			// shows only if the page step also fails.
			rp = creaJavascriptPage();
				
			FileFormatter myJsp = new FileFormatter(getDocBase()+PATH_PRIMARY_DETAIL_PAGE_DEFAULT);
			myJsp.setQuestionMark(false);
			
			myJsp.setString("pageTitle",getDescrizione());
			myJsp.setString("beanClass",getNomeClasse());
			myJsp.setString("className",className);
			myJsp.setString("backToSearch",getServletPath()+className);
			// Example: servletPath "/admin/anag/" and class Cliente give "../anag/Cliente.abl".
			myJsp.setString("actionPage",getServletPath().replace("/admin", "..")+className+".abl");		
			myJsp.setString("javaScriptPage",getServletPath().replace("/admin", "..")+"_js/quamezo-"+jspPageName+".js");		
			
			//
			// Hidden fields
			//
			Vectumerator<TableDesc> vec=td.findHiddenByTable(getId_access());
			StringBuilder sb = new StringBuilder();
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				sb.append(getHiddenField(row,PAGE_TYPE_PRYMARY_DETAIL));
			}
			myJsp.setString("hiddenFields",sb.toString());

			//
			// Campi visibili di detail
			//
			vec=td.findPrimaryDetailFieldsByTable(getId_access());
			sb = new StringBuilder();
			long currentRowNumb=0;
			boolean firstField=true;
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				// Only the first visible field gets defaultFocus.
				if (firstField) {
					firstField=false;
					row.setFirstField(true); // imposto il 1° oggetto della pagina
				}
				// Rows are expected to arrive grouped by rowNumb. A rowNumb of 0 never closes a
				// div, because currentRowNumb starts at 0.
				if (row.getRowNumb()!=currentRowNumb) {
					if (currentRowNumb>0) sb.append("</div>");
					sb.append(" <div class=\"row\">");
					currentRowNumb=row.getRowNumb();
				}
				sb.append(getDivField(row,PAGE_TYPE_PRYMARY_DETAIL,false));
			}
			sb.append("</div>");
			myJsp.setString("detailBody",sb.toString());
			
			//
			// Debug
			//
			myJsp.getMessage();

			//
			// CREAZIONE E SCRITTURA DEL FILE 
			//
			File primaryDetailFile = new File(primaryDetailJspFile);
			// Unlike the script, the JSP is deleted and fully regenerated on every run.
			if (primaryDetailFile.exists()) primaryDetailFile.delete();
			FileWr fw=new FileWr(primaryDetailJspFile);
			fw.writeLine(myJsp.getMessageForJsp());
			fw.closeFile();
			
			// Tutto OK
			rp.setStatus(true); rp.setMsg("Primary Detail creata: "+primaryDetailJspFile);					
		}
		catch(Exception e) {
			rp.setException(e);
		}
		return rp;
	}
	
	/**
	 * Copia il javascript di base da JavascriptPageDefault in quella di destinazione.
	 * In tal modo avrò un js minimo per la base del form in sé
	 * 
	 * NON SOVRASCRIVO MAI LA PAGINA NEL CASO di esecuzioni successive 
	 * @return
	 */
	public ResParm creaJavascriptPage() {
		ResParm rp = new ResParm();
		try {
			new TableDesc(getApFull());

			// Path e nome file javascript
			String className = getNomeClasse().substring(getNomeClasse().lastIndexOf(".")+1);
			String jspPageName = className.substring(0, 1).toLowerCase()+className.substring(1);
			String javascriptPagePath = getDocBase()+getServletPath()+"_js";
			String javascriptPageFile=javascriptPagePath+"/quamezo-"+jspPageName+".js";

			// creo la directory se necessario
			File dirJs = new File(javascriptPagePath);
			if (!dirJs.exists()) dirJs.mkdirs();
			
			// controllo se esite il file js
			File jsFile = new File(javascriptPageFile);
			// The template is copied only when the file is absent, so later runs never overwrite
			// hand edits to the script.
			if (!jsFile.exists()) {
				//
				// COPIA FILE
				//
				copyFile(getDocBase()+PATH_JAVASRIPT_PAGE_DEFAULT,javascriptPageFile);
				rp.setStatus(true); rp.setMsg("Js file creato: "+javascriptPageFile);	
			}
			else
				{rp.setStatus(true); rp.setMsg("Js file "+javascriptPageFile+" già presente.");}

		}
		catch(Exception e) {
			rp.setException(e);
		}
		return rp;
	}
	
	
	/**
	 * creaCRJspPage
	 * @return
	 */
	public ResParm creaCRJspPage() {
		ResParm rp = new ResParm();
		try {
			TableDesc td = new TableDesc(getApFull());

			// Nome della classe e del bean
			String className = getNomeClasse().substring(getNomeClasse().lastIndexOf(".")+1);
			String jspPageName = className.substring(0, 1).toLowerCase()+className.substring(1);
			String CRJspFile;
			// A non-empty suffissoDirPages puts the CR page into that subdirectory of the servlet
			// path.
			if (getSuffissoDirPages().isEmpty())
				CRJspFile=getDocBase()+getServletPath()+getBeanAutoCRJspPage();
			else
				CRJspFile=getDocBase()+getServletPath()+getSuffissoDirPages()+"/"+getBeanAutoCRJspPage();
			// creo il file java script
			rp = creaJavascriptPage();
				
			FileFormatter myJsp = new FileFormatter(getDocBase()+PATH_CR_PAGE_DEFAULT);
			myJsp.setQuestionMark(false);
			
			myJsp.setString("pageTitle",getDescrizione());
			myJsp.setString("beanClass",getNomeClasse());
			myJsp.setString("beanCRClass",getNomeClasse()+"CR");

			myJsp.setString("className",className);
			myJsp.setString("backToSearch",getServletPath()+className);
			myJsp.setString("beanNameLowerCase",className.substring(0, 1).toLowerCase()+className.substring(1));
			myJsp.setString("actionPage",getServletPath().replace("/admin", "..")+className+".abl");		
			myJsp.setString("javaScriptPage",getServletPath().replace("/admin", "..")+"_js/quamezo-"+jspPageName+".js");		
						
			//
			// Hidden fields
			//
			Vectumerator<TableDesc> vec=td.findHiddenByTable(getId_access());
			StringBuilder sb = new StringBuilder();
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				// createTmst and encodedFields are the bean's own columns, which no CR carries
				if (!row.getNomeColonna().equals(COL_CREATE_TMST) && !row.getNomeColonna().equals(COL_ENCODED_FIELDS))
					sb.append(getHiddenField(row,PAGE_TYPE_CR));
			}
			myJsp.setString("hiddenFields",sb.toString());
			
			//
			//
			// Form campi di ricerca
			vec=td.findCRFieldsByTable(getId_access());
			sb = new StringBuilder();
			long currentRowNumb=0;
			long currentLgCount=0;
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				if (row.getRowNumbCR()!=currentRowNumb) {
					if (currentRowNumb>0) sb.append("</div>");
					sb.append(" <div class=\"row\">");
					currentRowNumb=row.getRowNumbCR();
					currentLgCount=0;
				}
				currentLgCount+=row.getColLgCR(); 
				sb.append(getDivField(row,PAGE_TYPE_CR,false));
			}
			
			// Same rule as the filter block: with 9 of 12 columns used the button fills the
			// remaining col-lg-3, otherwise it goes on its own footer row.
			if (currentLgCount<12) {
				sb.append("<div class=\"col-lg-"+(12-currentLgCount)+" col-xs-6\">");
				sb.append("<a class=\"btn btn-app btn-app-sm pull-right hidden-print\" href=\"javascript:searching()\"> <i class=\"fa fa-search\"title=\"Cerca\"></i>Cerca </a>");
				sb.append("</div>");				
			}
			else {
				sb.append(" <div class=\"box-footer hidden-print\"> ");
				sb.append("<div class=\"col-lg-12 col-xs-12\">");   
				sb.append("<a class=\"btn btn-app btn-app-sm pull-right\" href=\"javascript:searching()\"> <i class=\"fa fa-search\"title=\"Cerca\"></i>Cerca </a>");
				sb.append("</div>"); 
				sb.append("</div>");
			}
			sb.append("</div>");
			myJsp.setString("detailBody",sb.toString());
			
			//
			// 
			// Lista di campi
			vec=td.findCRListFieldsByTable(getId_access());
			// The header starts with an empty cell before the field labels.
			StringBuilder sbThead=new StringBuilder("<th>&nbsp;</th>");
			sb = new StringBuilder();
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				String thcenter;
				// Checkbox columns are centred in both the header and the cells.
				if (row.getFlgFormField()==TableDesc.FORM_FIELD_CHECKBOX) thcenter=" class=\"text-center\""; else thcenter="";
				sbThead.append("<th"+thcenter+">");
				sbThead.append(row.getLabel());
				sbThead.append("</th>");

				sb.append("<td data-title=\"");
				sb.append(row.getLabel());
				sb.append("\"");
				sb.append(thcenter);
				sb.append(">");
				sb.append(getTagFieldView(row));
				sb.append("</td>");
			}
			myJsp.setString("thead",sbThead.toString());
			myJsp.setString("rowTd",sb.toString());
			
			//
			//
			// Debug
			myJsp.getMessage();

			//
			// Creazione file
			//
			File crJspFile = new File(CRJspFile);
			if (crJspFile.exists()) crJspFile.delete();
			FileWr fw=new FileWr(CRJspFile);
			fw.writeLine(myJsp.getMessageForJsp());
			fw.closeFile();
			
			// Tutto OK
			rp.setStatus(true); rp.setMsg("Pagina di ricerca CR creata: "+CRJspFile);					
		}
		catch(Exception e) {
			rp.setException(e);
		}
		return rp;		
	}
	
	/**
	 * Trova l'access header di una tabella
	 * @param l_id_accessX se impostato esclude questo
	 * @return
	 */
	public Vectumerator<Access> findAccessHeader(String l_id_accessX) {
		String s_Sql_Find = "select A.* from ACCESS AS A"; 
		String s_Sql_Order = " order by A.descrizione";
		WcString wc;
		wc = new WcString();
		wc.addWc("A.flgTabella=1");
		// l_id_accessX must not be null. When it is set, the table itself is left out of the
		// candidate headers.
		if (!l_id_accessX.isEmpty()) wc.addWc("A.id_access <> ?");
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc+s_Sql_Order);
			if (!l_id_accessX.isEmpty()) stmt.setString(1, l_id_accessX);
			return (Vectumerator<Access>)findRows(stmt);
		}
		catch(Exception e) {handleDebug(e, 2); }
		return (Vectumerator<Access>)AB_EMPTY_VECTUMERATOR;
	}
	
	/**
	 * Stringa per la visualizzazione del campo nella lista
	 * @param td
	 * @return
	 */
	private final static String getTagFieldView(TableDesc td) {
		String theField = td.getNomeColonna();
		final String rowBean="rowBean";
		if (td.getFlgFormField()==TableDesc.FORM_FIELD_COMBO) {
			String l_comboDescColumnMethod = td.getComboDescColumnMethod();
			String getMethod=rowBean+"."+l_comboDescColumnMethod;
			return getTagFieldViewFormatField(getMethod,java.sql.Types.VARCHAR);	
		}
		if (td.getFlgFormField()==TableDesc.FORM_FIELD_COMBO_FLG) {
			// Combo-flag columns drop their first three characters: "flgStato" is listed through
			// rowBean.getStato().
			String temp = theField.substring(3);
			String getMethod=rowBean+".get"+temp.substring(0,1).toUpperCase()+temp.substring(1)+"()";
			return getTagFieldViewFormatField(getMethod,java.sql.Types.VARCHAR);			
		}

		// CheckBox flg
		if (td.getFlgFormField()==TableDesc.FORM_FIELD_CHECKBOX) {
			StringBuilder tagFieldView = new StringBuilder("<acx:if wherecondition='<%=");
			tagFieldView.append(rowBean);
			tagFieldView.append(".get");
			tagFieldView.append(theField.substring(0,1).toUpperCase()+theField.substring(1)+"()");
			tagFieldView.append("==1%>'><i class=\"fa fa-check\" title=\"");
			tagFieldView.append(td.getLabel());
			tagFieldView.append(" attivo");
			tagFieldView.append("\"></i></acx:if>");
			return tagFieldView.toString();
		}
		if (td.getFlgFormField()==TableDesc.FORM_FIELD_AJAX) {
			String l_comboDescColumnMethod = td.getComboDescColumnMethod();
			String getMethod=rowBean+"."+l_comboDescColumnMethod;
			return getTagFieldViewFormatField(getMethod,java.sql.Types.VARCHAR);	
		}
		else {
			String getMethod=rowBean+".get"+theField.substring(0,1).toUpperCase()+theField.substring(1)+"()";
			return getTagFieldViewFormatField(getMethod,(int)td.getFlgTipo());			
		}
	}
	
	/**
	 * Ritorna il campo da mettere dentro al value
	 * @param td campo della generazione
	 * @param flgPageType
	 * @return
	 */
	private final static String getFieldValue(TableDesc td,long flgPageType) {
		String theField=td.getNomeColonna();
		String bean;
		// Detail pages read from "bean", search and filter pages from "CR".
		if (flgPageType==PAGE_TYPE_PRYMARY_DETAIL || flgPageType==PAGE_TYPE_SIMPLE_DETAIL)
			bean="bean";
		else
			bean="CR";
		String simpleDatailFilterPrefix;
		// Filter pages call the "S" getter, for example getNomeS().
		if (flgPageType==PAGE_TYPE_SIMPLE_DETAIL_FILTER)
			simpleDatailFilterPrefix="S";
		else
			simpleDatailFilterPrefix="";
		String value;
		// INTEGER and string types are printed raw. DECIMAL, FLOAT and DOUBLE go through nf, and
		// DATE through df, so the template must define both. Any other type puts "??undefined
		// type??" into the generated page.
		switch ((int)td.getFlgTipo()) {
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.INTEGER:
		case java.sql.Types.LONGNVARCHAR:
			value= "<%="+bean+".get"+theField.substring(0,1).toUpperCase()+theField.substring(1)+simpleDatailFilterPrefix+"()%>";
			break;
		case java.sql.Types.DECIMAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			value= "<%=nf.format("+bean+".get"+theField.substring(0,1).toUpperCase()+theField.substring(1)+simpleDatailFilterPrefix+"())%>";
			break;
		case java.sql.Types.DATE:
			value="<%=df.format("+bean+".get"+theField.substring(0,1).toUpperCase()+theField.substring(1)+simpleDatailFilterPrefix+"())%>";
			break;
		default:
			value="??undefined type??";
			break;
		}
		return value;
	}
		
	/**
	 * Ritorna il campo hidden per la pagina detail o CR
	 * @param td
	 * @return
	 */
	private final static String getHiddenField(TableDesc td,long flgPageType) {
		String theField=td.getNomeColonna();
		String value = getFieldValue(td,flgPageType);
		return "<input type=\"hidden\" name=\""+theField+"\" id=\""+theField+"\" value=\""+value+"\">";		
	}	
	
	/**
	 * Ritorna il field per la pagina detail o CR
	 * 
	 * In caso di pagina di ricerca le combo flag ammettono come prima opzione il valore -1.
	 * 
	 * @param td
	 * @param flgPageType tipologia di pagina
	 * @param isLast se true indica che è l'ultimo campo utilizzabile da ENTER
	 * @return
	 */
	private final static String getDivField(TableDesc td,long flgPageType,boolean isLast) {
		String valueListPrefix="";
		long l_colLg,l_colXs;
		String bean,onChangeCR;
		if (flgPageType==PAGE_TYPE_PRYMARY_DETAIL || flgPageType==PAGE_TYPE_SIMPLE_DETAIL) {
			l_colLg=td.getColLg();
			l_colXs=td.getColXs();
			bean="bean";
			// Nel caso di primaryDetail e simpleDetail ONCHANGE NO
			onChangeCR="";
		}
		else {
			l_colLg=td.getColLgCR();
			l_colXs=td.getColXsCR();
			// Search pages re-run the search on every change, and flag combos get -1 first to mean
			// any value.
			bean="CR";
			// In caso di cambio dati effettuo ricerca
			onChangeCR=" onChange=\"searching()\"";
			// In caso di ricerca: sempre ammesso anche il valore -1 per passare a un «qualsiasi valore ammesso»
			valueListPrefix="-1,";
		}
		String defaultFocus;
		if (td.isFirstField())
			defaultFocus=" defaultFocus=\"focus\"";
		else
			defaultFocus="";
		String submitLast;
		if (isLast)
			submitLast=" submit ";
		else
			submitLast="";		
		String mandatory;
		if (td.getFlgMandatory()==1)
			mandatory=" mandatory=\"R\" mandatory-desc=\""+td.getLabel()+"\"";
		else
			mandatory=" mandatory=\"\" mandatory-desc=\""+td.getLabel()+"\"";			
		String theField=td.getNomeColonna();
		String theFieldBoundColumn=td.getNomeColonna();

		// Filter pages suffix the form field name with "S" and also allow -1. FK combos and ajax
		// fields still bind to the unsuffixed column.
		if (flgPageType==PAGE_TYPE_SIMPLE_DETAIL_FILTER) {
			theField=td.getNomeColonna()+"S";
			valueListPrefix="-1,";
		}
		String theFieldCapital=theField.substring(0,1).toUpperCase()+theField.substring(1);
		// Example: "id_cliente" gives "Cliente", so an FK combo reads the vectumerator
		// "listaCliente" that the page must provide. Other columns give "".
		String theFkBean; if (td.getNomeColonna().indexOf("id_")==0) theFkBean=td.getNomeColonna().substring(3,4).toUpperCase()+td.getNomeColonna().substring(4); else theFkBean="";
		StringBuilder sb = new StringBuilder("<div class=\"col-lg-"+l_colLg+" col-xs-"+l_colXs+"\"><label for=\""+theField+"\">"+td.getLabel()+":</label><br>");
		String value = getFieldValue(td,flgPageType);
		String theClass=(getFieldDivClass(td, flgPageType, td.getFlgMandatory()));
		String readonly;
		// Read-only applies only to detail pages. Search fields are always editable.
		if ((flgPageType==PAGE_TYPE_PRYMARY_DETAIL) || (flgPageType==PAGE_TYPE_SIMPLE_DETAIL)) {
			if (td.getFlgReadOnly()==1) readonly=" readonly disabled=\"disabled\""; else readonly="";
		}
		else
			readonly="";
		// TESTO
		if (td.getFlgFormField()==TableDesc.FORM_FIELD_INPUT) {
			if (readonly.isEmpty()) {
				// DATE
				if (td.getFlgTipo()==java.sql.Types.DATE) {
					//
					// MASCHERA DATA
					//
					sb.append("<div class=\"input-group\"><input  "+defaultFocus+readonly+submitLast+" type=\"text\" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\" value=\""+value+"\" maxlength=\"10\""+mandatory+onChangeCR+"> "+
						"<div class=\"input-group-addon\">"+
						" <i class=\"fa fa-calendar\"></i> "+
						"</div></div>"					
						);
				}
				else {
				// STRING e NUMBER
					sb.append("<input"+defaultFocus+readonly+submitLast+" type=\"text\" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\" value=\""+value+"\" maxlength=\""+td.getMaxLenght()+"\""+mandatory+onChangeCR+">");
				}
			}
			else {
				// Sola lettura: descrizione della FK se presente
				String l_comboDescColumnMethod = td.getComboDescColumnMethod();
				if (!l_comboDescColumnMethod.isEmpty()) {
					String navigazione=bean+l_comboDescColumnMethod;
					sb.append("<strong><%="+navigazione+"%></strong>");
				}
				else
					// DEFAULT
					sb.append("<input"+readonly+" type=\"text\" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\" value=\""+value+"\" maxlength=\""+td.getMaxLenght()+"\">");
			}
		}
		// TESTO con SCROLLBARS
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_TEXT_AREA) {
			// Plain search pages use a single-line input. Every detail and filter page gets a
			// 4-row textarea.
			if (flgPageType==PAGE_TYPE_CR) {
				// CR normale: valore in INPUT singolo
				sb.append("<input"+readonly+" type=\"text\" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\" value=\""+value+"\" maxlength=\""+td.getMaxLenght()+"\">");
			}
			else {
				// PrimaryDetail, simpleDetail, simpleDetailFilter: valore in TEXTAREA
				sb.append("<textarea rows=\"4\" "+defaultFocus+readonly+" type=\"text\" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\""+mandatory+">"+value+"</textarea>");
			}
		}
		// COMBO FK
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_COMBO) {
			Access fkAccess = td.getFkAccess();
			String l_comboDescColumn= fkAccess.getComboDescColumn();
			sb.append("<select"+defaultFocus+readonly+" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\""+mandatory+onChangeCR+">");
			sb.append("<acx:optionvec boundcolumn=\""+theFieldBoundColumn+"\" desccolumn=\""+l_comboDescColumn+"\" vectumerator=\"lista"+theFkBean+"\" value=\""+value+"\">&nbsp;</acx:optionvec>");
			sb.append(" </select>");
		}
		// COMBO FLG
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_COMBO_FLG) {
			String comboFlgBean="";
			String comboDefault="&nbsp;";
			if (flgPageType==PAGE_TYPE_SIMPLE_DETAIL_FILTER) {
				// On filter pages the flag combo reads from CR and starts with a blank option, so
				// -1 rather than 0 is the first value.
				comboFlgBean=" bean=\"CR\""; // imposto il bean
				comboDefault=" "; // si mette in prima posizione -1 (non 0 come se fosse un valore in automatico)
			}
			sb.append("<select "+defaultFocus+" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\""+mandatory+onChangeCR+">");
			sb.append("<acx:optionflg boundcolumn=\""+theField+"\" valuelist=\""+valueListPrefix+td.getComboFlgValuelist()+"\""+comboFlgBean+">"+comboDefault+"</acx:optionflg>");
			sb.append(" </select>");
		}
		// CHECK FLG
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_CHECKBOX) {
			// The visible checkbox is named with a "ck" prefix, so the hidden input can carry the
			// submitted value under the column name itself.
			sb.append("<input"+defaultFocus+" type=\"checkbox\" class=\""+theClass+"\" name=\"ck"+theField+"\" id=\"ck"+theField+"\" <%="+bean+".get"+theFieldCapital+"()==1?\"checked\":\"\"%>>");
			sb.append("<input type=\"hidden\"  name=\""+theField+"\" id=\""+theField+"\" value=\""+value+"\""+onChangeCR+mandatory+">");
		}
		// TEXT
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_RADIOBUTON) {
			sb.append("<input "+defaultFocus+" type=\"text\" class=\""+theClass+"\" name=\""+theField+"\" id=\""+theField+"\" value=\""+value+"\">");
		}
		// RICERCA AJAX
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_AJAX) {
			sb.append("<acx:inputajax bean=\"bean\" boundcolumn=\"");
			sb.append(theFieldBoundColumn);
			sb.append("\" action='");
			// On CR pages, or when there is no search string, the action is the ajax table's
			// servlet followed by "?searchTxt=". If that table has no ACCESS row, the action is
			// just "?searchTxt=".
			if (!td.getAjaxSearchString().isEmpty() && flgPageType!=PAGE_TYPE_CR) {
				sb.append("<%=\"");
				sb.append(td.getAccess().getAjaxSearchServlet());
				sb.append("?");
				// Example: "id_x=bean.getId_x()" becomes id_x="+bean.getId_x(), so each value is
				// evaluated as a JSP expression and joined into the URL.
				sb.append(td.getAjaxSearchString().replaceAll("=", "=\"+").replaceAll("&", "+\"&"));
				sb.append("+\"&searchTxt=\"%>");
			}
			else {
				if (!td.getAjaxTable().isEmpty()) {
					Access rowAccess = new Access(td.getApFull());
					rowAccess.findByPrimaryKey(td.getAjaxTable());
					if (rowAccess.getDBState()==1)
						sb.append(rowAccess.getAjaxSearchServlet());
				}
				sb.append("?searchTxt=");
			}
			sb.append("' nchar=\"");			
			sb.append(td.getAjaxNChar());			
			sb.append("\" returndata=\"");
			sb.append(td.getAjaxFieldsMapping());			
			sb.append("\" nextacion=\"");
			sb.append(td.getAjaxNextAction());			
			sb.append("\" usesubmit=\"");
			sb.append(td.getFlgAjaxUseSubmit()==1 ? "true" : "false");			
			sb.append("\" usemono=\"");
			sb.append(td.getFlgAjaxUseMono()==1 ? "true" : "false");			
			sb.append("\" javascriptmodify=\"");
			sb.append(td.getAjaxJavascriptmodify());			
			sb.append("\" javascriptnew=\"");
			sb.append(td.getAjaxJavascriptnew());
			sb.append("\">\n"); 
			sb.append("<div class=\"input-group input-group-sm\"> <input name=\"");
			sb.append(td.getComboDescColumnFk());
			sb.append("\" type=\"text\" class=\"form-control input-sm ajSearchText\" id=\"");
			sb.append(td.getComboDescColumnFk());
			sb.append("\" value=\"<acx:inputTextFormat>");
			sb.append("<%="+bean+"."+td.getComboDescColumnMethod()+"%>");
			sb.append("</acx:inputTextFormat>\""+mandatory+"/> </div>" +
					" </acx:inputajax>");
		}
		sb.append("</div>");
		return sb.toString();
	}
	private final static String getTagFieldViewFormatField(String getMethod,int l_flgTipo) {
		String result;
		switch (l_flgTipo) {
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CHAR:
		case Types.INTEGER:
			result= "<%="+getMethod+"%>";
			break;
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			result= "<%=nf.format("+getMethod+")%>";
			break;
		case Types.DATE:
		// TIME values are formatted with df like DATE. Unknown types are printed raw.
		case Types.TIME:
			result="<%=df.format("+getMethod+")%>";
			break;
		default:
			result= "<%="+getMethod+"%>";
			break;
		}
		return result;		
	}
	
	private final static String getFieldDivClass(TableDesc td,long flgPageType,long flgMandatory) {
		final String MANDATORYCLASS="mandatory ";
		StringBuilder sb;
		// The mandatory class is added only on detail pages, never on search forms.
		if ((flgPageType==PAGE_TYPE_PRYMARY_DETAIL || flgPageType==PAGE_TYPE_SIMPLE_DETAIL) && flgMandatory==1)
			sb=new StringBuilder(MANDATORYCLASS);
		else sb=new StringBuilder();
		if (td.getFlgFormField()==TableDesc.FORM_FIELD_INPUT) {
			sb.append("form-control input-sm");
			switch ((int)td.getFlgTipo()) {
			case java.sql.Types.INTEGER:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				sb.append(" numberinput");
				break;
			case java.sql.Types.DATE:
				sb.append(" datemask datepicker");
				break;
			case java.sql.Types.TIME:
				sb.append(" timemask");
				break;
			}
		}
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_CHECKBOX) {
			sb.append("minimal");
		}
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_COMBO || td.getFlgFormField()==TableDesc.FORM_FIELD_COMBO_FLG) {
			sb.append("form-control input-sm select2");			
		}
		else if (td.getFlgFormField()==TableDesc.FORM_FIELD_TEXT_AREA) {
			sb.append("form-control input-sm");
		}
		return sb.toString();
	}
	
	
	/** -----------------------------
	 * Simple JspPage
	 * -----------------------------
	 * Crea la pagina di dettaglio semplice con lista e filtro di ricerca
	 * 
	 * @return
	 */
	public ResParm creaSimpleDetailJspPage() {
		ResParm rp = new ResParm();
		boolean debug=false;
		try {
			//
			// Elementi
			//
			TableDesc td = new TableDesc(getApFull());
			Class<?> theClass;
			DBAdapter obj;
			theClass = Class.forName(getNomeClasse());
			obj = (DBAdapter) theClass.newInstance();
			obj.setApFull(getApFull());
			Hashtable<String,ColumnDescriptor> columnDescriptors = initTableDescriptorDb.get(getApFull().getAp().getApCode(obj));	
			// Nome della classe e del bean
			//
			String className = getNomeClasse().substring(getNomeClasse().lastIndexOf(".")+1);
			String jspPageName = className.substring(0, 1).toLowerCase()+className.substring(1);		
			// The page name is the same _PD.jsp name that creaPrimaryDetailJspPage writes to, so
			// whichever of the two runs last owns that file.
			String primaryDetailJspFile = getDocBase()+getServletPath()+getBeanAutoPrimaryJspPage();
			String beanNameLowercase=className.substring(0, 1).toLowerCase()+className.substring(1);

			rp = creaJavascriptPage();
				
			FileFormatter myJsp = new FileFormatter(getDocBase()+PATH_PRIMARY_SIMPLE_PAGE_DEFAULT);
			myJsp.setQuestionMark(false);
			
			myJsp.setString("pageTitle",getDescrizione());
			myJsp.setString("beanClass",getNomeClasse());
			myJsp.setString("beanCRClass",getNomeClasse()+"CR");
			myJsp.setString("className",className);
			myJsp.setString("beanNameLowerCase",beanNameLowercase);
			myJsp.setString("actionPage",getServletPath().replace("/admin", "..")+className+".abl");		
			myJsp.setString("javaScriptPage",getServletPath().replace("/admin", "..")+"_js/quamezo-"+jspPageName+".js");		
			
			//
			// Hidden fields (detail)
			//
			Vectumerator<TableDesc> vec=td.findHiddenByTable(getId_access());
			StringBuilder sb = new StringBuilder();
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				sb.append(getHiddenField(row,PAGE_TYPE_SIMPLE_DETAIL));
			}
			myJsp.setString("hiddenFields",sb.toString());


			//
			// Campi visibili di detail
			//
			vec=td.findPrimaryDetailFieldsByTable(getId_access());
			sb = new StringBuilder();
			long currentRowNumb=0;
			boolean firstField=true;
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				if (debug) System.out.println("Access.creaSimpleDetailJspPage dettaglio: "+row.getNomeColonna());
				if (firstField) {
					firstField=false;
					row.setFirstField(true); // imposto il 1° oggetto della pagina
				}
				if (row.getRowNumb()!=currentRowNumb) {
					if (currentRowNumb>0) sb.append("</div>");
					sb.append(" <div class=\"row\">");
					currentRowNumb=row.getRowNumb();
				}
				// The last detail field gets isLast=true, which adds the " submit " attribute so
				// Enter submits from it.
				if (vec.hasMoreElements())
					sb.append(getDivField(row,Access.PAGE_TYPE_SIMPLE_DETAIL,false));
				else
					sb.append(getDivField(row,Access.PAGE_TYPE_SIMPLE_DETAIL,true));

			}
			sb.append("</div>");
			myJsp.setString("detailBody",sb.toString());
			
			
			//
			// 
			// Lista di campi
			vec=td.findCRListFieldsByTable(getId_access());
			StringBuilder sbThead=new StringBuilder("<th>&nbsp;</th>");
			sb = new StringBuilder();
			StringBuilder trSuccess=new StringBuilder("<%=rowBean.getId_");
			trSuccess.append(beanNameLowercase);	
			// The primary key is looked up as "id_" plus the bean name with a lower-case first
			// letter: class Cliente needs column "id_cliente". If it is missing, pk is null and
			// the exception ends the generation.
			ColumnDescriptor pk = columnDescriptors.get("id_"+beanNameLowercase);
			// INTEGER keys are compared with ==, any other type with equals(). The generated row
			// gets class 'success' when it is the record shown in the detail.
			if (pk.getDataType()==Types.INTEGER) {
				trSuccess.append("()==bean.getId_");
				trSuccess.append(beanNameLowercase);
				trSuccess.append("()?\"class='success'\":\"\"%>");
			}
			else {
				trSuccess.append("().equals(bean.getId_");
				trSuccess.append(beanNameLowercase);
				trSuccess.append("())?\"class='success'\":\"\"%>");				
			}
			myJsp.setString("trSuccess",trSuccess.toString());
			
			while (vec.hasMoreElements()) {
				TableDesc row = vec.nextElement();
				if (debug) System.out.println("Access.creaSimpleDetailJspPage lista: "+row.getNomeColonna());
				String thcenter;
				if (row.getFlgFormField()==TableDesc.FORM_FIELD_CHECKBOX) 
					thcenter=" class=\"text-center\""; 
				else 
					thcenter="";
				sbThead.append("<th"+thcenter+">");
				sbThead.append(row.getLabel());
				sbThead.append("</th>");
				sb.append("<td data-title=\"");
				sb.append(row.getLabel());
				sb.append("\"");
				sb.append(thcenter);
				sb.append(">");
				sb.append(getTagFieldView(row));
				sb.append("</td>");
			}
			myJsp.setString("thead",sbThead.toString());
			myJsp.setString("rowTd",sb.toString());
			
			
			//
			// Campi di ricerca CR se ne ho anche solamente 1
			//
			vec=td.findCRFieldsByTable(getId_access());

			// The filter block is generated only when at least one CR field exists. Otherwise the
			// template's filter area is marked hidden.
			if (vec.hasMoreElements()) {
				sb = new StringBuilder();
				currentRowNumb=0;
				long currentLgCount=0;
				while (vec.hasMoreElements()) {
					TableDesc row = vec.nextElement();
					if (row.getRowNumbCR()!=currentRowNumb) {
						if (currentRowNumb>0) sb.append("</div>");
						sb.append(" <div class=\"row\">");
						currentRowNumb=row.getRowNumbCR();
						currentLgCount=0;
					}
					currentLgCount+=row.getColLgCR(); 
					sb.append(getDivField(row,PAGE_TYPE_SIMPLE_DETAIL_FILTER,false));
				}
				// Only the widths of the last row are summed. If fields take 3+3+3=9 of the 12
				// grid columns, the search button gets col-lg-3 in the same row. At 12 or more it
				// moves to a full-width footer.
				if (currentLgCount<12) {
					sb.append("<div class=\"col-lg-"+(12-currentLgCount)+" col-xs-6\">");
					sb.append("<a class=\"btn btn-app btn-app-sm pull-right hidden-print\" href=\"javascript:searching()\"> <i class=\"fa fa-search\"title=\"Cerca\"></i>Cerca </a>");
					sb.append("</div>");				
				}
				else {
					sb.append(" <div class=\"box-footer  hidden-print\"> ");
					sb.append("<div class=\"col-lg-12 col-xs-12\">");   
					sb.append("<a class=\"btn btn-app btn-app-sm pull-right\" href=\"javascript:searching()\"> <i class=\"fa fa-search\"title=\"Cerca\"></i>Cerca </a>");
					sb.append("</div>"); 
					sb.append("</div>");
				}
				sb.append("</div>");
				myJsp.setString("filterBody",sb.toString());
			}
			else {
				myJsp.setString("<?hiddenFilter?>", " hidden");
			}
			
			//
			//
			// Debug
			myJsp.getMessage();

			//
			// CREAZIONE E SCRITTURA DEL FILE 
			//
			File primaryDetailFile = new File(primaryDetailJspFile);
			if (primaryDetailFile.exists()) primaryDetailFile.delete();
			FileWr fw=new FileWr(primaryDetailJspFile);
			fw.writeLine(myJsp.getMessageForJsp());
			fw.closeFile();
			
			// Tutto OK
			rp.setStatus(true); rp.setMsg("Simple Detail creata: "+primaryDetailJspFile);					
		}
		catch(Exception e) {
			rp.setException(e);
			e.printStackTrace();
			rp.setException(e);
		} 
		return rp;
	}
	public String getComboDescColumn() {
		return (comboDescColumn==null ? "" : comboDescColumn.trim());
	}
	public void setComboDescColumn(String newComboDescColumn) {
		comboDescColumn = newComboDescColumn;
	}
	public String getAjaxSearchServlet() {
		return (ajaxSearchServlet==null ? "" : ajaxSearchServlet.trim());
	}
	public void setAjaxSearchServlet(String ajaxSearchServlet) {
		this.ajaxSearchServlet = ajaxSearchServlet;
	}
	public String getAjstReturnFields() {
		return (ajstReturnFields==null ? "" : ajstReturnFields.trim());
	}
	public void setAjstReturnFields(String ajstReturnFields) {
		this.ajstReturnFields = ajstReturnFields;
	}
	public long getFlgCombo() {
		return flgCombo;
	}
	public void setFlgCombo(long flgCombo) {
		this.flgCombo = flgCombo;
	}
	
	
	public String getHelp() {
		return (help==null ? "" : help.trim());
	}

	public void setHelp(String help) {
		this.help = help;
	}
	public String getComboDescColumn(String l_id_fk) {
		if (l_id_fk.indexOf("id_")!=0) return "";
		String tabellaNavigazione = getTableNameByIdField(l_id_fk);
		// This loads the navigated table into this same bean, replacing whatever ACCESS row it
		// held before. l_id_fk must not be null. A table with no ACCESS row or an empty combo
		// column falls back to "descrizione".
		findByPrimaryKey(tabellaNavigazione);
		if (getDBState()==1)
			return (getComboDescColumn().isEmpty() ? "descrizione" : getComboDescColumn());
		else
			return "descrizione";
	}
	
	
	public static String getTableNameByIdField(String foreignKey) {
		// Example: "id_tableDesc" becomes "tableDesc", then "table_Desc", then "TABLE_DESC". Only
		// a lower-case letter followed by an upper-case one is split, so runs of capitals stay
		// joined. null or a name without the "id_" prefix gives "".
		if (foreignKey != null && foreignKey.startsWith("id_")) {
			// Rimuovi il prefisso "id_"
			String tableName = foreignKey.substring(3);
			// Aggiungi un underscore prima di ogni maiuscola
			tableName = tableName.replaceAll("([a-z])([A-Z])", "$1_$2");
			// Converte in maiuscolo
			return tableName.toUpperCase();
		}
		return "";
		}

	
	//
	// Combo
	//
	public String getCombo() {
		return getCombo(getFlgCombo());
	}
	
	
	/**
	 * ritorna il nome del combo
	 * @param l_flgCombo flg da controllare
	 * @return stringa
	 */
	public static final String getCombo(long l_flgCombo) {
		// Values other than 0, 1 and 2 give "??".
		switch ((int)l_flgCombo) {
		case (int)COMBO_NONE:
			return "No";
		case (int)COMBO_BOX:
			return "ComboBox";
		case (int)COMBO_AJAXSEARCH:
			return "Ajax";
		}
		return "??";
	}

	public String getBeanAutoCRJspPage() {
		// Example: id "CLIENTE" gives "CLIENTE_AUTO_" plus the file timestamp plus "_CR.jsp". An
		// empty id gives "", so no page name.
		if (!getId_access().isEmpty())
			return getId_access()+"_AUTO_"+getLastUpdTmstForFiles()+"_CR.jsp";
		else
			return "";
	}
	
	
	public String getBeanAutoPrimaryJspPage() {
		if (!getId_access().isEmpty())
			return getId_access()+"_AUTO_"+getLastUpdTmstForFiles()+"_PD.jsp";
		else
			return "";
	}
	
	
	public long getFlgAutoPD() {
		return flgAutoPD;
	}

	public void setFlgAutoPD(long flgAutoPD) {
		this.flgAutoPD = flgAutoPD;
	}
	public long getFlgAutoAJST() {
		return flgAutoAJST;
	}

	public void setFlgAutoAJST(long flgAutoAJST) {
		this.flgAutoAJST = flgAutoAJST;
	}

	public long getFlgAutoCR() {
		return flgAutoCR;
	}
	public void setFlgAutoCR(long flgAutoCR) {
		this.flgAutoCR = flgAutoCR;
	}

	
	/**
	 * 
	 * Funzione per esportare ogni tabella ACCESS con almeno una colonna stringa con la relativa TABLEDESC
	 * @return rp ottenuto dall'elaborazione, se OK true rp.msg contiene il nome del file creato
	 */
	public ResParm exportAccessTableDescToXml() {
		ResParm rp = new ResParm(true);
		// Creo la directory di export se non esiste
		String targetDir = getDocBase()+"admin/config/_exportAccess/";
		File targetDirFile = new File(targetDir);
		if (!targetDirFile.exists()) targetDirFile.mkdirs();
		Calendar cal = Calendar.getInstance();
		String currentTimestamp = String.valueOf(cal.getTimeInMillis());

		String filename=targetDir+currentTimestamp+"_access.xml";
		// Only tables flagged 1 are exported, and TABLE_DESC is written into the same file only
		// after ACCESS succeeded. The name uses the current millisecond time, e.g.
		// "<millis>_access.xml".
		rp = xmlExport(filename, "SELECT * FROM ACCESS WHERE flgTabella=1" , false, false);
		if (rp.getStatus()) {
			TableDesc td = new TableDesc(getApFull());
			rp = td.xmlExport(filename, true, true);
			
		}
		if (rp.getStatus()) rp.setMsg("Creati il file di export: "+filename);
		return rp;
	}
	
	/**
	 * Funzione per importare una tabella ACCESS e tutta la TABLE_DESC corrispondente
	 * 
	 * @return rp ottenuto dall'elaborazione
	 */
	public ResParm importAccessTableDescFromXml(String fileXml) {
		ResParm rp = new ResParm(true);
		// Importo ACCESS 
		rp = xmlImport(fileXml);
		if (rp.getStatus()) {
			// xmlImport returns the set of imported ACCESS keys. Their TABLE_DESC rows are deleted
			// before the new ones are imported, so columns are replaced rather than merged.
			HashSet<String> importedPks=(HashSet<String>)rp.getReturnObj();
			TableDesc td = new TableDesc(getApFull());
			// Cancello le colonne delle tabelle appena importate e quindi inserisco le nuove colonne
			try {
				PreparedStatement stmt = getConn().prepareStatement("delete from TABLE_DESC where id_access=?");
				try {
					for (String pk : importedPks) {
						stmt.setString(1, pk);
						stmt.executeUpdate();
					}
				}
				finally {
					stmt.close();
				}
			}
			catch(Exception e) {handleDebug(e, 2); }
			rp = td.xmlImport(fileXml);
		}
		if (rp.getStatus()) rp.setMsg("Import xml avvenuto correttamente: ");
		return rp;
	}
	
	private static synchronized HashMap<String, Access> getHtTablesSingleton() {
		// The map is created lazily on first use and is shared by every Access instance.
		if (htTablesSingleton==null) htTablesSingleton = new HashMap<String, Access>();
		return htTablesSingleton;
	}
	
	/**
	 * Ritorna access a partire dal nome della tabella. Utilizza la HashMap singleton
	 * @param theBean bean da controllare
	 * @return
	 */
	public final static synchronized Access getAccess(DBAdapter theBean,ApplParmFull ap) {
		String theKey=theBean.getTableBeanName();
		// The cache key is the table name, so it.quamezo.common.TableDesc looks up ACCESS row
		// "TABLE_DESC". A bean that is not found (DBState 0) is cached too, and stays so until
		// save() or delete() clears the map.
		if (!getHtTablesSingleton().containsKey(theKey)) {
			Access bean = new Access(ap);
			bean.findByPrimaryKey(theKey);
			getHtTablesSingleton().put(theKey, bean);
		}
		return getHtTablesSingleton().get(theKey);
	}
	@Override
	public ResParm delete() {
		ResParm rp = super.delete();
		// Dropping the whole static map makes the next getAccess() reload from the database, so no
		// cached entry outlives a change to ACCESS.
		if (rp.getStatus()) synchronized (Access.class) {htTablesSingleton=null;}
		return rp;
	}

	@Override
	public boolean isDeleteLogic() {
		// ACCESS rows are always deleted physically, whatever flgLogicDelete holds.
		return false;
	}

	@Override
	public ResParm save() {
		ResParm rp = super.save();
		// Any successful save empties the shared cache for the same reason as delete().
		if (rp.getStatus()) synchronized (Access.class) {htTablesSingleton=null;}
		return rp;
	}

	public String getSuffissoPD() {
		return (suffissoPD==null ? "" : suffissoPD.trim());
	}

	public void setSuffissoPD(String suffissoPD) {
		this.suffissoPD = suffissoPD;
	}

	public String getSuffissoCR() {
		return (suffissoCR==null ? "" : suffissoCR.trim());
	}

	public void setSuffissoCR(String suffissoCR) {
		this.suffissoCR = suffissoCR;
	}
	public long getFlgEncodeAlgoritmo() {
		return flgEncodeAlgoritmo;
	}

	public void setFlgEncodeAlgoritmo(long algoritmo) {
		this.flgEncodeAlgoritmo = algoritmo;
	}
	
	
	/**
	 * Modalità di criptaggio
	 * @return
	 */
	public long getFlgEncodeModalita() {
		return flgEncodeModalita;
	}
	public void setFlgEncodeModalita(long flgModalita) {
		this.flgEncodeModalita = flgModalita;
	}
	
	/**
	 * Determino se la colonna deve essere codificata o meno, e secondo quale algoritmo, valendomi degli attributi 
	 * @param columnName
	 * @return
	 */
	public EncodedField getTableColumnEncodedField(String columnName) {
		if (getDBState()!=1 || columnName==null) return new EncodedField();
		// Preparo la stringa delle colonne
		final String COMMA=",";
		final String STAR="*";
		// Unlike the case lists, there is no "*" wildcard here: only columns named explicitly are
		// encoded. The list is only trimmed, so "a, b" does not match "b".
		String temp=COMMA+getAttrEncoded()+COMMA;
		if (temp.indexOf(COMMA+columnName+COMMA)>=0) return new EncodedField(true,getFlgEncodeAlgoritmo(),getFlgEncodeModalita());
		// Colonna non codificata
		return new EncodedField();
	}

	
	/**
	 * Elenco di colonne da criptare nella tabella attuale
	 * @return
	 */
	public String getAttrEncoded() {
		return (attrEncoded==null ? "" : attrEncoded.trim());
	}
	
	
	/**
	 * Fields da codificare
	 */
	public void setAttrEncoded(String encodedFields) {
		this.attrEncoded = encodedFields;
	}
	
	/**
	 * Tipologia di criptaggio
	 * @param l_flgEncodeModalita modalità da convertire
	 * @return stringa ritornante la modalità
	 */
	public final static String getEncodeModalita(long l_flgEncodeModalita) {
		return EncodedField.getModalita(l_flgEncodeModalita);
	}
	
	
	/**
	 * Tipologia di criptaggio
	 * @return stringa ritornante la modalità
	 */
	public String getEncodeModalita() {
		return EncodedField.getModalita(getFlgEncodeModalita());
	}
	
	
	/**
	 * Tipologia di algoritmo
	 * @param l_flgEncodeAlgoritmo algoritmo da convertire
	 * @return stringa ritornante l'algoritmo
	 */
	public final static String getEncodeAlgoritmo(long l_flgEncodeAlgoritmo) {
		return EcDc.getEncodeAlgoritmo(l_flgEncodeAlgoritmo);
	}

	
	/**
	 * Tipologia di algoritmo
	 * @return stringa ritornante l'algoritmo
	 */
	public String getEncodeAlgoritmo() {
		return EcDc.getEncodeAlgoritmo(getFlgEncodeAlgoritmo());
	}
	
	public String getSuffissoE() {
		return (suffissoE==null ? "" : suffissoE.trim());
	}

	public void setSuffissoE(String suffissoE) {
		this.suffissoE = suffissoE;
	}
	
	
	/**
	 * Usare cancellazione logica
	 * @return
	 */
	public long getFlgLogicDelete() {
		return flgLogicDelete;
	}
	public void setFlgLogicDelete(long flgLogicDelete) {
		this.flgLogicDelete = flgLogicDelete;
	}
	
	
	public long getFlgRicercaSearchTxt() {
		return flgRicercaSearchTxt;
	}

	public void setFlgRicercaSearchTxt(long flgRicercaSearchTxt) {
		this.flgRicercaSearchTxt = flgRicercaSearchTxt;
	}

	
	
	public String getSuffissoDirPages() {
		return (suffissoDirPages==null ? "" : suffissoDirPages.trim());
	}

	public void setSuffissoDirPages(String suffissoDirPages) {
		this.suffissoDirPages = suffissoDirPages;
	}
	
	/**
	 * stringa di colonne separate da ,(virgola) i cui valori sono compressi
	 * @return stringa vuota se non impostato, senza spazi
	 */
	public String getAttrCompressi() {
		return (attrCompressi==null ? "" : attrCompressi.replaceAll(" ", ""));
	}


	/**
	 * stringa di colonne separate da ,(virgola) i cui valori sono compressi
	 * @param attrCompressi
	 */
	public void setAttrCompressi(String attrCompressi) {
		this.attrCompressi = attrCompressi;
	}



	public String getAttrAsIs() {
		return (attrAsIs==null ? "" : attrAsIs.trim());
	}

	/**
	 * Colonne i cui valori sono lasciati così come sono
	 */
	public void setAttrAsIs(String attrAsIs) {
		this.attrAsIs = attrAsIs;
	}
	
	
}
