/*
 * Search-criteria bean for table column descriptions, built on CRAdapter. Each column attribute is
 * a plain field with a setter and getter, and every String getter returns an empty string for null
 * and trims otherwise, so callers never see null or surrounding blanks. The Access record for
 * id_access is looked up lazily and cached: setId_access drops the cache so the next getAccess
 * resolves the new id. The type label is not stored but computed from flgTipo through TableDesc.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class TableDescCR extends CRAdapter {

    private long    id_tableDesc        ;   
    private String  id_access           ;   
    private String  nomeColonna         ;   
    private String  lebel               ;   
    private long    flgTipo             ;   
    private long    flgCR               ;   
    private long    ordine              ;   
    private long    rowNumb             ;   
    private long    colLg               ;   
    private long    colXs               ;   
    private String  optionValues        ;   
    private String  comboDescColumn     ;   
    private String  ajaxSearchString    ;   
    private String  ajaxReturnValues    ;   
    
    /**
     * Four search-type codes, 0 to 3, exposed as constants for callers; nothing in this class
     * reads them.
     */
    public final static long SEARCH_TYPE_ELENCO_COLONNE = 0 ;
    public final static long SEARCH_TYPE_VISTA_CR       = 1 ;
    public final static long SEARCH_TYPE_VISTA_CR_LISTA = 2 ;
    public final static long SEARCH_TYPE_VISTA_DETTAGLIO= 3 ;
    
    /**
     * Cached Access object matching id_access; null means not loaded yet, or invalidated by
     * setId_access.
     */
    private Access access; // SECONDARY CALSS
    
    
    public TableDescCR ( ApplParmFull newApplParmFull ) {
        super (newApplParmFull);
    }
    
    public TableDescCR() {
    }
        
    public void setId_tableDesc         ( long      newId_tableDesc         ) { this.id_tableDesc = newId_tableDesc         ; }
    /**
     * Clearing the cached Access here keeps getAccess from returning the record of the previous
     * id.
     */
    public void setId_access            ( String    newId_access            ) { this.id_access = newId_access               ; setAccess(null) ; }
    public void setNomeColonna          ( String    newNomeColonna          ) { this.nomeColonna = newNomeColonna           ; }
    public void setLebel                ( String    newLebel                ) { this.lebel = newLebel                       ; }
    public void setFlgTipo              ( long      newFlgTipo              ) { this.flgTipo = newFlgTipo                   ; }
    public void setFlgCR                ( long      newFlgCR                ) { this.flgCR = newFlgCR                       ; }
    public void setOrdine               ( long      newOrdine               ) { this.ordine = newOrdine                     ; }
    public void setRowNumb              ( long      newRowNumb              ) { this.rowNumb = newRowNumb                   ; }
    public void setColLg                ( long      newColLg                ) { this.colLg = newColLg                       ; }
    public void setColXs                ( long      newColXs                ) { this.colXs = newColXs                       ; }
    public void setOptionValues         ( String    newOptionValues         ) { this.optionValues = newOptionValues         ; }
    public void setComboDescColumn      ( String    newComboDescColumn      ) { this.comboDescColumn = newComboDescColumn   ; }
    public void setAjaxSearchString     ( String    newAjaxSearchString     ) { this.ajaxSearchString = newAjaxSearchString ; }
    public void setAjaxReturnValues     ( String    newAjaxReturnValues     ) { this.ajaxReturnValues = newAjaxReturnValues ; }   

    public long      getId_tableDesc        () { return this.id_tableDesc        ; }
    /**
     * Null becomes "" and any other value is trimmed, so " ABC " comes back as "ABC"; the same
     * rule applies to every String getter below.
     */
    public String    getId_access           () { return this.id_access==null ? "" : this.id_access.trim()      ; }
    public String    getNomeColonna         () { return this.nomeColonna==null ? "" : this.nomeColonna.trim()  ; }
    public String    getLebel               () { return this.lebel==null ? "" : this.lebel.trim()              ; }
    public long      getFlgTipo             () { return this.flgTipo             ; }
    public long      getFlgCR               () { return this.flgCR               ; }
    public long      getOrdine              () { return this.ordine              ; }
    public long      getRowNumb             () { return this.rowNumb             ; }
    public long      getColLg               () { return this.colLg               ; }
    public long      getColXs               () { return this.colXs               ; }
    public String    getOptionValues        () { return this.optionValues==null ? "" : this.optionValues.trim()        ; }
    public String    getComboDescColumn     () { return this.comboDescColumn==null ? "" : this.comboDescColumn.trim()  ; }
    public String    getAjaxSearchString    () { return this.ajaxSearchString==null ? "" : this.ajaxSearchString.trim(); }
    public String    getAjaxReturnValues    () { return this.ajaxReturnValues==null ? "" : this.ajaxReturnValues.trim(); }
    
    //SECONDARY CALSS
    public void    setAccess              (Access newAccess) { this.access        = newAccess; }
    /**
     * Passes the cached object, the Access class and the trimmed id to getSecondaryObject, then
     * stores whatever it returns, so repeated calls reuse the cached value until setId_access or
     * setAccess replaces it.
     */
    public Access  getAccess              ()                 { this.access        = (Access  ) getSecondaryObject(this.access,  Access.class,  getId_access()); return this.access; }

    /**
     * Instance form of the label lookup, passing the current flgTipo to TableDesc.getTipo.
     */
    public final String getTipo() {
        return TableDesc.getTipo(getFlgTipo()) ;
    }
    
    /**
     * Static form for callers that have only the code, with the same delegation to
     * TableDesc.getTipo.
     */
    public final static String getTipo( long l_flgTipo ) {
        return TableDesc.getTipo(l_flgTipo) ;
    }
}
