/*
 * Criteria bean for TIPO_POSTAZIONE searches; TipoPostazione.findByCR reads only the inherited
 * search text from it, not these two fields.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

public class TipoPostazioneCR extends CRAdapter {

    
    private long    id_tipoPostazione   ;
    private String  descrizione ;
    
    	
	public TipoPostazioneCR ( ApplParmFull newApplParmFull ) {
        super (newApplParmFull);
    }

    public TipoPostazioneCR() {
        
    }
       
    public void setId_tipoPostazione      ( long newId_tipoAzienda ) { this.id_tipoPostazione= newId_tipoAzienda ; }
    /**
     * Unlike the TableDescCR getters, getDescrizione maps null to "" but does not trim.
     */
    public void setDescrizione  ( String   newDescrizione) { this.descrizione= newDescrizione; }
    
    // GETTER DATA MEMBER ( NOT NULL )
    

    public long      getId_tipoPostazione() { return this.id_tipoPostazione ; }
    // GETTER DATA MEMBER ( VARCHAR )
    public String    getDescrizione        () { return this.descrizione == null ? "" : this.descrizione ; }
    

}
