package it.quamezo.db;

import it.quamezo.common.DescLangItem;
import it.quamezo.common.DescTxtLang;
import it.quamezo.common.Users;
import it.quamezo.log.Log;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Debug;
import it.quamezo.util.GoogleTranslator;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable {

  private static boolean traceDebug = false;

  private static final Hashtable<Character, String> stringReplaceCodes;
  private static final Hashtable<Character, String> accentatiReplaceCodes;

  public static final Vectumerator<? extends DBAdapter> AB_EMPTY_VECTUMERATOR;

  protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;

  private String currentLang;

  private long step;

  private String encodedFields;



  protected Vectumerator<? extends DBAdapter> findRows(PreparedStatement ps, int page,
    int pageRows) {

    boolean ottimizza = false;

    switch(getApFull().getAp().getDbType()){
      case 3:
      case 17:
        ottimizza = !ps.toString().contains("limit");
        if (!ottimizza) {
          handleDebug("findRows con limit: " + ps.toString(), 2);
        }
        break;

      default:
        ottimizza = false;
        break;
    }

    // Proteggo la paginazione da valori negativi
    if (page < 0) {
      page = 0;
    }

    if (pageRows < 0) {
      pageRows = 0;
    }

    // Se possibile l'istruzione viene ottimizzata in termini di query al DB
    if (!ottimizza || (page == 1 && pageRows == 1) || pageRows == 0) {
      return findRowsNotOptimized(ps, page, pageRows);
    }

    acquireConnection();

    // Se si richiede la pagina "0" in realtà si richiedono i primi "pageRows" record
    // e allora poniamo pageNumber a 1
    if (page == 0) {
      page = 1;
    }
    setSqlQuery(ps.toString());

    boolean debug = isDebugEnabled();
    ResultSet rst = null;
    Vectumerator<DBAdapter> vec = new Vectumerator<DBAdapter>();
    Timer timer = new Timer();
    int i = 0;
    Connection conn = null;

    if (checkProfile(getTableBeanName()) <= 0L) {
      handleDebug(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_R"));
      return DBAdapter.AB_EMPTY_VECTUMERATOR;
    }

    if (debug) {
      timer.start();
    }

    /*
     * da qui in poi bisogna rilasciare la connessione
     */
    boolean forceRemove = false;
    try {
      checkLic();

      SqlPair sqlPair = buildOptimizedQueries(ps, page, pageRows);
      ps.close();

      // non utilizziamo ps derivato da una connessione ancora attiva, per evitare problemi di annidamento connessioni
      // usiamo una connessione dedicata al metodo
      conn = getConn(false);
      ps = conn.prepareStatement(sqlPair.fetchQuery);

      rst = ps.executeQuery();
      // fillAndAddBean and vec.setXxxx could throw an SQLException
      trace("findRowsException: Thread=" + Thread.currentThread().getId() + " conn=" + ((conn == null) ? "null" : conn) + " PRIMA DI WHILE RST" );

      while (rst.next()) {
        i++;
        trace("findRowsException: Thread=" + Thread.currentThread().getId() + " conn=" + ((conn == null) ? "null" : conn) + " ciclo RST i=" + i );
        fillAndAddBean(rst, vec);
      }

      vec.setPageRow(pageRows);
      vec.setPageNumber(page);

      if (!vec.isEmpty()) {
        PreparedStatement psTot = getConn().prepareStatement(sqlPair.totalQuery);
        vec.setTotNumberOfRecords((int)getTots(psTot));
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "READ_OK"), 5);
      }
      else {
        handleDebug(AbMessages.getMessage(getCurrentLocale(), "NO_RECORDS_FOUND"), 5);
      }
    }
    catch (SQLException sqle) {
      getCpc().setTxFailed(true);
      try {
        trace("findRowsException: i:" + i + " Thread=" + Thread.currentThread().getId() + " conn="
            + ((conn == null) ? "null" : conn) + " msg=" + sqle.getMessage());
      } catch (Throwable t) {
        trace("findRowsException: i:" + i + " failed to trace connection info: " + t.getMessage());
      }
      traceDebug = false;
      dumpTrace();	
      forceRemove = true;
      if ("08S01".equals(sqle.getSQLState())) {
        removeCPConnection();
      }
      handleDebug(sqle, 0);
      return DBAdapter.AB_EMPTY_VECTUMERATOR;
    }
    catch (Exception e) {
      getCpc().setTxFailed(true);
      forceRemove = true;
      handleDebug(e, 2);
      return DBAdapter.AB_EMPTY_VECTUMERATOR;
    }
    finally {
      releaseConnection(rst, ps, forceRemove);
    }
    if (debug) {
      timer.stop();
      vec.setQueryTime(timer.getDurataMilliSec() + " ms");
      printDebugQuery(getApFull(), timer, this);
    }

    return vec;  
  }
  
  
  private SqlPair buildOptimizedQueries(PreparedStatement ps, int page, int pageRows) {
	    String rawSql = ps.toString();
	    String baseQuery = rawSql.substring(rawSql.indexOf(':') + 1).trim();

	    String fetchQuery = pageRows > 0 ? addPagination(baseQuery, page, pageRows) : baseQuery;
	    String totalQuery = "SELECT COUNT(*) AS tot FROM (" + baseQuery + ") AS X";

	    return new SqlPair(fetchQuery, totalQuery);
	  }

  private String addPagination(String baseQuery, int page, int pageRows) {
	    int start = Math.max(0, (page - 1) * pageRows);
	    return baseQuery + " LIMIT " + start + "," + pageRows;
	  }

  /**
   * Restituisce il valore del campo createTmst sotto forma di stringa
   */
  public final String getCreateTmstS() {
    return convertTimestampToString(getCreateTmst());
  }
  /**
   * Restituisce il valore del campo lastUpdTmst sotto forma di stringa
   */
  public final String getLastUpdTmstS() {
    return convertTimestampToString(getLastUpdTmst());
  }

  public String getDescrizione(String lang){

    if(lang==null || lang.isEmpty()) lang="it";

    //se non uso le tabelle descTxtLang traduco la descrizione base (primaria: it)
    if(useDescLangTables()){
      String temp=getDescTxtLang("descrizione",lang);
      if(temp.isEmpty() && !lang.equals("it")) return "."+getDescTxtLang("descrizione","it")+".";
      return temp;
    }else{
      if(lang.equals("it")) return getDescrizione();
      return translate(getDescrizione(),lang);
    }
  }
  public String getDescrizionePS(String lang){
    if(lang.isEmpty()) lang="it";
    if(useDescLangTables()) {
      if(lang.equals(getLangPrimary()) || lang.equals(getLangSecondary())){
        StringBuilder temp=new StringBuilder(getDescTxtLang("descrizione",getLangPrimary()));
        temp.append(" ");
        temp.append(getDescTxtLang("descrizione",getLangSecondary()));
        return temp.toString().trim();
      }else{
        StringBuilder temp=new StringBuilder(getDescTxtLang("descrizione",lang));
        temp.append(" ");
        temp.append(getDescTxtLang("descrizione",getLangPrimary()));
        return temp.toString().trim();
      }
    }else{
      if(lang.equals("it")) return getDescrizione();
      return translate(getDescrizione(),lang);
    }
  }

  /**
   * Restituisce l'attributo step dell'oggetto DBAdapter
   */
  public long getStep() {
    return step;
  }

  /**
   * Imposta l'attributo step dell'oggetto DBAdapter
   */
  public void setStep(long step) {
    this.step = step;
  }

  public static final String getPathMeseAnno(Date data) {

    Calendar cal = Calendar.getInstance();
    cal.setTime(data);

    int mese = cal.get(Calendar.MONTH);
    int anno = cal.get(Calendar.YEAR);

    if (mese < 10) {
      String.valueOf("0" + mese);
    } else {
      String.valueOf(mese);   
    }

    return String.valueOf(anno)+"/"+String.valueOf(mese)+"/";
  }

  public static final String appendSuffixToFile(String theFile, String suffix) {

    int lastDot = theFile.lastIndexOf(".");

    String result = theFile.substring(0,lastDot) + suffix + theFile.substring(lastDot);

    return result;
  }

  public static final int getSommaArray(int[] array) {

    if(array != null) {

      int tot = 0;

      for (int i = 0; i < array.length; i++) {

        int j = array[i];
        tot += j;

      }

      return tot;
    } else {
      return 0;
    }
  }

  public static final String convertHtmlToString(String htmlString) {
    String temp = htmlString.replace("\n"," ");
    temp = temp.replace("\r", " ");
    temp = temp.replace("<br>", "\n");
    temp = temp.replace("<br/>", "\n");
    temp = temp.replace("<br />", "\n");
    temp = temp.replace("<BR/>", "\n");
    temp = temp.replace("<BR />", "\n");
    temp = temp.replace("<BR>", "\n");
    Set<Character> keys = stringReplaceCodes.keySet();
    for(Character key: keys){
      if(temp.indexOf(stringReplaceCodes.get(key))>=0)
        temp = temp.replace(stringReplaceCodes.get(key),key.toString());
    }
    return temp;
  }


  public static final String convertStringToStringNoAccenti(String htmlString) {
    String temp = htmlString;
    Set<Character> keys = accentatiReplaceCodes.keySet();
    for(Character key: keys){
      if(temp.indexOf(key.toString())>=0)
      temp = temp.replace(key.toString(),accentatiReplaceCodes.get(key));
    }
    return temp;
  }

  public static final String convertStringToISO_8859_1(String value){
    if(value==null) return null;
    if(value.isEmpty()) return "";
    try {
      byte[] latin1 = value.getBytes("ISO-8859-1");
      return new String(latin1).replace("?"," ");
    } catch (Exception e){
      return value;
    }
  }


  public static final String eliminaDoppioniInStringa(String laStringa, int minLen, boolean puntievirgole){
    return eliminaDoppioniInStringa(laStringa, " ", minLen, puntievirgole);
  }


  public static final String eliminaDoppioniInStringa(String laStringa, String sep, int minLen, boolean puntievirgole){

		StringTokenizer st=new StringTokenizer(laStringa,sep);

		StringBuilder sb = new StringBuilder();

		LinkedHashSet<String> hsLC = new LinkedHashSet<String>();
		LinkedHashSet<String> hs = new LinkedHashSet<String>();

		while(st.hasMoreTokens()){

			String token = st.nextToken();

			if(token.length() >= minLen) {
			    if(token.endsWith(",") || token.endsWith("."))
			      token = token.substring(0, token.length()-1);
			    if(token.startsWith(",") || token.startsWith("."))
			      token = token.substring(1, token.length());

			    if(hsLC.add(token.toLowerCase())) {
			      hs.add(token);
			      if(puntievirgole) {
			        if(token.indexOf(".") > 0)
			          hs.add(token.replace(".",","));
			        else
			          if(token.indexOf(",") > 0)
	                    hs.add(token.replace(",","."));
			      }
			    }
			}
		}

		Iterator<String> itr = hs.iterator();

		while(itr.hasNext()){
		  sb.append(itr.next());
		  if(itr.hasNext()){
			  sb.append(sep);
		  }
		}
		return sb.toString();
	}


  public static final String eliminaDoppioniInStringa(String laStringa){
    return eliminaDoppioniInStringa(laStringa, 1, false);
  }

  public static final String eliminaDoppioniTokenInStringa (
  String laStringa, String l_separatore){

    StringTokenizer st = new StringTokenizer(laStringa,l_separatore);

      StringBuilder sb = new StringBuilder();

      LinkedHashSet<String> hs = new LinkedHashSet<String>();

      while(st.hasMoreTokens()){

        String token = st.nextToken();

        if(token.length()>1){
          hs.add(token);
        }
      }

      for(String element : hs){
        sb.append(element);
        sb.append(l_separatore);
      }

      String temp = sb.toString();
      if(temp.isEmpty()) return "";

      temp = temp.substring(0, temp.length()-1).trim();
      return temp;
  }

  public String getEncodedFields() {
     return encodedFields==null ? "" : encodedFields.trim();
   }

  public void setEncodedFields(String encodingFields) {
    encodedFields = encodingFields;
  }

  protected Users userLogon;

  public Users getUserLogon(long l_id_users){

    if(userLogon == null && l_id_users > 0){
      userLogon = new Users(getApFull());
      userLogon.findByPrimaryKey(l_id_users);
    }

    return userLogon == null ? new Users(getApFull()) : userLogon;

  }

  public void setUserLogon(Users userLogon){
    this.userLogon = userLogon;
  }

  @Override
  public ResParm translateAllDbDesc(String mainLang){
    ResParm rp = new ResParm();
    long numTrad = 0;
    long numTradErr = 0;

    if(useDescLangTables()){
      String descLang="";
      String desc254Lang="";
      String availableLang = this.getParm("LANG_AVAILABLE").getTesto();

      DescTxtLang dtl = new DescTxtLang(getApFull());
      Vectumerator<DescTxtLang> vec = dtl.findCampiByIdtabellaLangTabella(getPkValue(), mainLang, getTableBeanName());

      while(vec.hasMoreElements()){
        DescTxtLang row = vec.nextElement();
        StringTokenizer stLang = new StringTokenizer(availableLang,",");
        for(int i=0;i<stLang.countToken();i++){
            String currentLang = stLang.getToken(i);
            if(!currentLang.toLowerCase().equals(mainLang.toLowerCase())){
              dtl.findByPrimaryKey(getDescTxtLangKey(row.getCampo(),currentLang));
              if(dtl.getDBState()==0) { // solo se non già presente
                // se il campo non ha descrizione non faccio il salvataggio
                if(!row.getDescrizione().isEmpty()){
                  descLang = GoogleTranslator.translate(row.getDescrizione(), mainLang, currentLang);
                  if(descLang.length()>254){
                    desc254Lang = descLang.substring(0,254);
                  } else {
                    desc254Lang = descLang;
                  }
                } else {
                  descLang="";
                  desc254Lang="";
                }

                if(!descLang.isEmpty()) {
                  dtl.setCampo(row.getCampo());
                  dtl.setLang(currentLang);
                  dtl.setTabella(getTableBeanName());
                  dtl.setIdTabella(getPkValue());
                  dtl.setDescrizione(descLang);
                  dtl.setDescrizione254(desc254Lang);
                  rp=dtl.save();
                  if(rp.getStatus()){
                    numTrad++;
                    System.out.println("translateAllDbDesc: campo: "+dtl.getCampo()+" lang: "+dtl.getLang()+" val: "+dtl.getDescrizione254());
                  }else{
                    numTradErr++;
                  }
                }
              }
            }
          }
        }
    }
    if(numTradErr>0){
      rp.setMsg("Attenzione! Tradotte "+numTrad+" descrizioni. NON Tradotte  "+numTradErr+" descrizioni");
    }else{
      rp.setMsg("Tradotte "+numTrad+" descrizioni");
    }
    return rp;
  }


  private static synchronized void appendNewMissedDescTxtLang(DescTxtLang dtl) {
  }


  @Override
  public final boolean isGoogleTranslatorEnable(){
    return useDescLangTables() && getParm("USE_GOOGLE_TRANSLATOR").isTrue();
  }

  @Override
  public ResParm save() {
    ResParm rp = new ResParm();
    boolean forceRemove = false;

    acquireConnection();

    try {
      if(!haPermessiScrittura()){
        rp=errorePermessiScrittura(rp);
        getCpc().setTxFailed(true);
        return rp;
      }
      
      rp = doSave();

    } catch (SQLException e) {
      rp=gestisciSQLException(e);
      forceRemove = !rp.isOk();
      getCpc().setTxFailed(true);
    } catch (Exception e) {
      rp=gestisciEccezioneGenerica(e);
      forceRemove = !rp.isOk();
      getCpc().setTxFailed(true);
    } finally {
      releaseConnection(null, null, forceRemove);
    }
    
    logAggiornamento(rp);

    return rp;
  }

  private ResParm doSave() throws SQLException {

    ResParm rp=new ResParm();
    boolean isNuovo=getDBState() == 0;
    String sql=isNuovo ? sqlStringInsert() : sqlStringUpdate();

    if (isNuovo) {
      preparePrimaryKeyBeforeInsert();
    }

    try (PreparedStatement ps = getConn().prepareStatement(sql)) {

      prepareSave(ps);
      setSqlQuery(ps.toString());

      handleDebug(sql, 5);

      int numUpd=ps.executeUpdate();
      if (numUpd != 1){
        return erroreSafeUpdate(numUpd);
      }

      if (isNuovo){
        retrieveAutoIncrementID();
      }

      ResParm rpSu = refreshBean();
      if (rpSu.getStatus() && useDescLangTables()) gestisciDescTxtLang();

      if (rpSu.getStatus()) {
        rp.setStatus(true);
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "SAVE_OK"));
        handleDebug(rp.getMsg(), 5);
      } else {
        rp.setStatus(false);
        rp.setMsg(rpSu.getMsg());
        Log.addAggiornamentoRecordFallito(this, rpSu.getMsg());
      }
    }

    setDBState(1);

    return rp;
  }

  private void gestisciDescTxtLang() {
    DescTxtLang dtl = new DescTxtLang(getApFull());
    Vector<DescLangItem> v = getDescTxtLangValues();
    if (v == null) {
      return;
    }
    for (DescLangItem item : v) {
      dtl.findByPrimaryKey(getDescTxtLangKey(item.getCampo(), item.getLang()));
      dtl.setCampo(item.getCampo());
      dtl.setLang(item.getLang());
      dtl.setTabella(getTableBeanName());
      dtl.setIdTabella(getPkValue());
      if (item.getValue().isEmpty()) {
        dtl.delete();
        continue;
      }
      dtl.setDescrizione(item.getValue());
      dtl.setDescrizione254(item.getValue().length() > 254 ?
          item.getValue().substring(0, 254) : item.getValue());
      dtl.save();
    }
    setDescTxtLangValues(null);
  }

  private boolean haPermessiScrittura(){
    return checkProfile(getTableBeanName())>=3;
  }

  private ResParm errorePermessiScrittura(ResParm rp) {
    rp.setStatus(false);
    rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "GRANT_NO_RW"));
    return rp;
  }

  private ResParm erroreSafeUpdate(int numUpd){
    ResParm rp=new ResParm();
    rp.setStatus(false);
    StringBuffer msg = new StringBuffer(AbMessages.getMessage(getCurrentLocale(), "SAVE_FAIL"));
    if (isSafeUpdateOn()) {
      msg.append(AbMessages.getMessage(getCurrentLocale(), "ALREADY_SAVED"));
      if (getLastUpdId_user() != 0) {
        refreshBean();
        msg.append(" " + getLastUpdUser().getCognomeNome());
      }
    }
    rp.setMsg(msg.toString());
    handleDebug(rp.getMsg(), 3);
    return rp;
  }

  private ResParm gestisciSQLException(SQLException e){
    ResParm rp=new ResParm();
    rp.setStatus(true);

    if (!"23000".equals(e.getSQLState()) && !"S0003".equals(e.getSQLState())) {
      if ("08S01".equals(e.getSQLState())) {
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "COMMUNICATION_ERROR") + " " + e.getMessage());
        rp.setStatus(false);
      }
      if (!isOnLogDb()) {
        handleDebug(e, 0);
        rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "ERROR") + " " + e.getMessage());
      } else {
        String msg = AbMessages.getMessage(getCurrentLocale(), "LOG_ERROR") +
            " db: " + getApFull().getDatabase() + "\n" + createDebugMessage(0, null, e, apFull);
        printDebug(Thread.currentThread().getStackTrace()[1].getLineNumber() + " " + msg);
        rp.setMsg(msg);
      }
    } else {
      rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "DUPLICATE_KEY") + " " + e.getMessage());
    }
    return rp;
  }

  private ResParm gestisciEccezioneGenerica(Exception e){
    ResParm rp=new ResParm();
    rp.setStatus(false);
    if (!isOnLogDb()) {
      handleDebug(e, 0);
      rp.setMsg(AbMessages.getMessage(getCurrentLocale(), "ERROR") + " " + e.getMessage());
    } else {
      String msg = AbMessages.getMessage(getCurrentLocale(), "LOG_ERROR") +
          " db: " + getApFull().getDatabase() + "\n" + createDebugMessage(0, null, e, apFull);
      printDebug(Thread.currentThread().getStackTrace()[1].getLineNumber() + " " + msg);
      rp.setMsg(msg);
    }
    return rp;
  }

  private boolean isOnLogDb(){
    return getApFull().getDatabase().contains("_log");
  }

  private void logAggiornamento(ResParm rp){
    if (isLogUserUpdates() && !getTableBeanName().startsWith("LOG")) {
      if (getDBState() == 0) {
        Log.addCreazioneRecord(this);
      } else {
        Log.addAggiornamentoRecord(this);
      }
    }
  }

  private final void initBean() {
    boolean debug = false;
    if (!isDatabaseBean()) {
      return;
    }

    setDescTxtLangValues(null);
    String tableName = getTableBeanName();
    printDebug(debug, "initBean tableName: " + tableName + " db: " + getApFull().getApCode());

    if (getApFull() == null) {
      return;
    }

    int dbType = getApFull().getAp().getDbType();


    if (dbType == 0 ||
        dbType == 11 ||
        dbType == 12
        ) {
      return;
    }

    getRegKey();  

    String catalog = getApFull().getCatalog();
    String apCode;

    apCode = getApFull().getAp().getApCode(this);

    // i metadati della tabella vengono costruiti una sola volta per codice applicazione
    initTableDescriptorDb.computeIfAbsent(apCode, key -> {
      try {
        printDebug(true, "initBean " + tableName + " inizializzo metadati tabella per db [" + catalog + "] su host [" + getApFull().getDatabase() + "]");
        return buildTableDescriptor(catalog, tableName, debug);
      } catch (Exception e) {
        handleDebug(e, 0);
        printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName +
            "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
        return new Hashtable<>();
      }
    });
  }


  private static class SqlPair {
    String fetchQuery;
    String totalQuery;

    SqlPair(String fetchQuery, String totalQuery) {
      this.fetchQuery = fetchQuery;
      this.totalQuery = totalQuery;
    }
  } 
}
