/*
 * Declares what a type record must offer: its id, a parent id, a variant flag, a child count and a
 * paged child listing, and description getters overloaded by tab, maximum length, suffix or an int
 * switch.
 */
package it.quamezo.common;

import it.quamezo.util.Vectumerator;

public interface TipoInterface {

    Vectumerator findFigli( int i_TotalRows , int i_PageSize ) ;

    long getNumeroFigli ( long l_id_tipo ) ;

    long   getId_tipoPadre() ;

    String getDescrizione() ;
    String getDescrizione4Script() ;
    String getDescrizioneCompleta() ;

    long   getFlgUsaVarianti() ;
    long   getId_tipo() ;

    String getDescrizione(String i_tab) ;
    String getDescrizione4Script( String s_tabValue ) ;
    String getDescrizioneCompleta(String i_tab) ;
    String getDescrizione(String i_tab, int s_maxLen) ;
    String getDescrizione(String i_tab, String i_suffissoSec) ;
    String getDescrizione(String i_tab, String i_suffissoSec, int s_MaxLen) ;
    String getDescrizione( int tableOrNbsp ) ;
}
