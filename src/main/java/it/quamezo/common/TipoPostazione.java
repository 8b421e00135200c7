package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bean for the TIPO_POSTAZIONE table. getDescrizione maps null to "" but, unlike TableDescCR, does
 * not trim.
 */
public class TipoPostazione extends DBAdapter implements Serializable {
    // DATA MEMBER

    private long    id_tipoPostazione           ;
    
    private String  descrizione         ;

    
    public TipoPostazione ( ApplParmFull newApplParmFull ) {
        super (newApplParmFull);
    }

    public TipoPostazione() {
    }
        
    // SETTER DATA MEMBER

    public void setId_tipoPostazione          ( long newId_tipoAzienda  ) { this.id_tipoPostazione = newId_tipoAzienda; } 
    public void setDescrizione          ( String   newDescrizione ) { this.descrizione = newDescrizione; } 


    // GETTER DATA MEMBER
    public long      getId_tipoPostazione    () { return this.id_tipoPostazione ; }
    public String    getDescrizione  () { return this.descrizione == null ? "" : this.descrizione ; }
    
    

    //  SPECIFIC

    /** Vedi  {@link #delete()}*/
    protected ResParm checkDeleteCascade() {
        // No dependent rows are checked, so this check never blocks a delete.
        return new ResParm (true);
    }
    /** Vedi  {@link #delete()}*/
    protected void deleteCascade() {
    }
    
    
      
    /**
     * @param CR
     * @param pageNumber
     * @param pageRows
     */

    public Vectumerator<TipoPostazione> findByCR( TipoPostazioneCR CR, int pageNumber, int pageRows ) {

    	String s_Sql_Find  = "select  A.* from TIPO_POSTAZIONE AS A" ;    	
        String s_Sql_Order = "" ;    	
        
        WcString wc = new WcString() ;
        // valori dei parametri della ricerca testuale, nell'ordine dei segnaposto
        List<String> patterns = new ArrayList<>();

        // Each blank-separated word becomes one bracketed group, and the groups are joined with
        // AND, so every word must match. For example "ab cd" gives two groups, four placeholders
        // and the patterns "%ab%" and "%cd%".
        if (!CR.getSearchTxt().trim().isEmpty()) {
            StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");
            StringBuffer txt = new StringBuffer("(");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                txt.append("(A.descrizione like ?)");  
                patterns.add("%" + token + "%");
                
                if (st.hasMoreTokens())
                        txt.append(" and ");
            }
            txt.append(")");

            wc.addWc(txt.toString());
        }        

        Vectumerator<TipoPostazione> vec = (Vectumerator<TipoPostazione>) AB_EMPTY_VECTUMERATOR;
        try {
        	PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString()+s_Sql_Order) ;
            int index = 1;
            // Each pattern is bound once, for the one placeholder in its group, in the order
            // the groups were appended. Changing the number of placeholders per group means
            // changing this loop as well.
            for (String pattern : patterns) {
                stmt.setString(index++, pattern);
            }

            vec = (Vectumerator<TipoPostazione>) findRows(stmt, pageNumber, pageRows);

        } catch (SQLException e) {
            // On an SQL error the caller gets the empty result instead of an exception.
            handleDebug(e);
            vec = (Vectumerator<TipoPostazione>) AB_EMPTY_VECTUMERATOR;
        }
        return vec;
    }

    
    
}
