package it.quamezo.db;

import it.quamezo.common.DescLangItem;
import it.quamezo.util.Vectumerator;

import java.util.Vector;

/**
 * Interfaccia che permette di specificare il comportamento minimo di un oggetto
 * factory, ossia la gestione dei field fondamentali.
 * 
 *
 */
public interface DbInterface
{
	/**
	 * Reperisce il comando sql java.
	 * 
	 * @return
	 * @category  getter
	 */
	public String				getSqlQuery();


	/**
	 * Restituisce l'identificativo univoco per key primary table.
	 * 
	 * @return
	 * @category  getter
	 */
	public long 				get_IdL();

	/**
	 * Restituisce l'identificativo univoco per key primary table.
	 * 
	 * @return
	 * @category  getter
	 */
	public String 				get_Id();

	/**
	 * Reperisce la versione corrente degli oggetti bean.
	 * 
	 * @return
	 */
	public String 				getVersionLib();

	/**
	 * Reperisce la versione corrente degli oggetti per il prefisso indicato
	 * 
	 * @param prefix
	 * @return
	 */
	public String 				getVersionLibLte4(String prefix);
	
	public String 				getVersionLibLte4();	

	public String 				getVersionLibLte();	
	
	/**
	 * Reperisce la versione corrente degli oggetti db.
	 * 
	 * @return
	 * @category  getter
	 */
	public String 				getVersionDB();

	/**
	 * Reperisce la versione corrente degli oggetti db.
	 * 
	 * @return
	 * @category  getter
	 */
	public String 				getVersionDBLte4();

    /**
	 * Reperisce la versione corrente degli oggetti db.
	 * 
	 * @return
	 * @category  getter
	 */
	public String 				getVersionDBLte();


	/**
	 * Nome dato univoco x identificare il valore key primary table.
	 * 
	 * @return
	 * @category  getter
	 */
	public String 				get_IdName();

	 /**
	 * Timestamp di ultimo aggiornamento come stringa.
	 * 
	 * @return
	 * @category  getter
	 */
	public String 				getLastUpdTmstString(); 

	public String 				getLastUpdTmstForFiles();

	/**
	 * 
	 * Versione HTML
	 * 
	 * @return
	 * @category  getter
	 */
	public String 				getVersionHtml();


	/**
	 * Reperisce la lista di tutti i campi della factory.
	 * 
	 * @return
	 */
	public Vectumerator<? extends DBAdapter> findAll();


	/**
	 * Reperisce la lista di tutti i campi della factory.
	 * 
	 * @return
	 */
	public Vectumerator<? extends DBAdapter> findAll(int nRec, int offset);

	
	/**
	 * DBAdapterNoDb always returns 1 here.
	 */
	public int getDBState();
	
	
	/**
	 * DBAdapterNoDb accepts any key and does nothing.
	 */
	public void findByPrimaryKey(Object chiave);
	
	
	/**
	 * Implementations may return null instead of a ResParm, as DBAdapterNoDb does.
	 */
	public ResParm save();
	
	
	/**
	 * As with save(), DBAdapterNoDb returns null here.
	 */
	public ResParm delete();
	
	
	/**
	 * Traduce tutte le descrizioni nella lingua indicata.
	 * 
	 * @param lang
	 * @return
	 */
	public ResParm translateAllDbDesc(String lang);

	/**
	 * indirizzo IP della Request.
	 * 
	 * @return
	 */
	public String getReqIpAddress();

	/**
	 * indirizzo IP della Request.
	 * 
	 * @return
	 */
	public void setReqIpAddress(String newReqIpAddress);
	
	/**
	 * Indica se oggetto deve usare le description tables oppure una singola descrizione 
	 * inclusa nella sua stessa tabella.
	 * true usa le description tables
	 * false usa la semplice tabella
	 * 
	 * @return
	 */
	public boolean useDescLangTables();

	/**
	 * Indica se la traduzione google e' abilitata
	 * 
	 * @return
	 */
	public boolean isGoogleTranslatorEnable();

	/**
	 * field descTxtLangValues
	 * 
	 * @param descTxtLangValues
	 */
	public void setDescTxtLangValues(Vector<DescLangItem> descTxtLangValues);
	
	/**
	 * URL indicato nella REQUEST
	 * 
	 * @return
	 */
	public String getReqUrl();

	/**
	 * Lingua corrente
	 * 
	 * @return
	 */
	public String getCurrentLang();

	/**
	 * Focus corrente
	 * 
	 * @return
	 */
	public String getCurrentFocus();

    /**
    * Tab corrente
    * 
    * @return
    */
   public String getCurrentTab();
} // End DBInterface
