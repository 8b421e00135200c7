/*
 * Entry and exit movement rows of the PRESENZA table for one user and day, read and written
 * through the inherited DBAdapter machinery. Finders build SQL from WcString conditions, with
 * dates bound as parameters. The day-level helpers (total seconds, morning/afternoon summary) walk
 * findByUsersData rows in time order and pair each entry with the following exit. getMovValido and
 * isMovValido look at the previous movement to decide which flag may come next, and save fills a
 * missing date or time with the current one. PresenzaCR supplies the filter values for findByCR
 * and findReportByCR.
 */
package it.quamezo.pre;

import it.quamezo.common.Users;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;

public class Presenza extends DBAdapter implements Serializable{

  private long        id_presenza;
  /**
   * Defaults to today's date, so day-level queries on a fresh bean target today until another date
   * is set.
   */
  private java.sql.Date dataPresenza = getToday();
  private java.sql.Time ora;
  private long        id_users;
  
  public static final long MOV_INGRESSO = 1;
  public static final long MOV_USCITA = 2;
  /**
   * Holds MOV_INGRESSO, MOV_USCITA or another value; when rows are paired, any value other than
   * MOV_INGRESSO is treated as an exit.
   */
  private long        flgIngressoUscita;
  private Users               users;

  public Presenza(ApplParmFull newApplParmFull) {
    super(newApplParmFull);
  }

  public Presenza() {
  }

  public
  void setId_presenza(long newId_presenza){
    id_presenza = newId_presenza;
  }

  public
  void setDataPresenza(java.sql.Date newDataPresenza){
    dataPresenza = newDataPresenza;
  }

  public
  void setOra(java.sql.Time newOraIngresso){
    this.ora = newOraIngresso;
  }

  public
  void setId_users(long newId_users){
    id_users = newId_users;
    // Drops the cached Users so that getUsers reloads it for the new id instead of returning the
    // previous user.
    setUsers(null);
  }

  public
  void setFlgIngressoUscita(long newFlgIngressoUscita){
    flgIngressoUscita = newFlgIngressoUscita;
  }

  public
  long getId_presenza(){
    return id_presenza;
  }

  public
  java.sql.Date getDataPresenza(){
    return dataPresenza;
  }

  public
  java.sql.Time getOra(){
    return ora;
  }

  public
  long getId_users(){
    return id_users;
  }
  
  private long getTotSecByUserDay(long l_id_users, java.sql.Date l_data) {
    if ( l_id_users == 0 || l_data == null ) return 0;
    java.sql.Time         in = null, out = null;
    long secDiff=0, secTot=0;
    
    Vectumerator vec = findByUsersData(l_id_users, l_data);
    while( vec.hasMoreElements() ) {
      Presenza row = (Presenza) vec.nextElement();
      // An entry overwrites any pending entry, so the sequence entry, entry, exit pairs the second
      // entry with the exit; an exit seen before any entry stays pending and is paired with the
      // next entry.
      if ( row.getFlgIngressoUscita()==Presenza.MOV_INGRESSO ) 
        in = row.getOra();
      else
        out = row.getOra();
      if ( in!=null && out!=null ) {
        secDiff = getTimeDiff(in, out);
        // Only positive differences count, so a pair for which getTimeDiff returns zero or a
        // negative value adds nothing to the total.
        if ( secDiff>0) {
          secTot += secDiff;
        }
        in = null;
        // Both ends are reset so each row is used in at most one pair; a trailing unmatched entry
        // is ignored.
        out = null;
      } // if in out
    } // while
    return secTot;
  } 

  public Time getTotOre() {
    // Seconds become milliseconds and one hour (3,600,000 ms) is subtracted before the value is
    // wrapped in a Time; for 28,800 seconds this gives 25,200,000 ms, and how that prints depends
    // on the JVM default time zone.
    return new Time(getTotSec()*1000L-3600000L);
  } // getTotOre()

  public long getTotSec() {
    return getTotSecByUserDay(getId_users(), getDataPresenza());
  } // getTotSec()

  /**
   * 0 Non precisato, 
   * {@link it.quamezo.pre.Presenza#MOV_INGRESSO} o 
   * {@link it.quamezo.pre.Presenza#MOV_USCITA}
   * @return 
   * 
   */
  public long getMovValido() {
    Presenza bean = getUltimoMovimento();
    // A last-movement bean whose DB state is 0 gives 0 (not specified). Otherwise the result is
    // the opposite of the last flag, and any flag other than entry yields entry.
    if ( bean.getDBState()==0 ) return 0;
    if ( bean.getFlgIngressoUscita()==Presenza.MOV_INGRESSO ) return Presenza.MOV_USCITA;
    else return Presenza.MOV_INGRESSO;
  } // getMovValido()

  public Presenza getUltimoMovimento() {
    return getUltimoMovimentoByUsersData(getId_users(), getDataPresenza());
  } // getUltimoMovimento()

  public boolean isMovValido() {
    // Incomplete beans are accepted without querying.
    if ( getId_users()==0 || getDataPresenza()==null || getOra()==null ) return true;
    // cerca i precedenti a quello di ADESSO
    Vectumerator vec = findByUsersDataOra(getId_users(), getDataPresenza(), getOra());
    // Rows come newest time first, so only the closest earlier or same-time movement of the same
    // day is compared; a matching flag means two entries or two exits in a row.
    if( vec.hasMoreElements() ) {
      Presenza row = (Presenza) vec.nextElement();
      if ( row.getFlgIngressoUscita()==getFlgIngressoUscita() ) return false;
    }
    return true;
  } // isMovValido()

  public long getFlgIngressoUscita(){
    return flgIngressoUscita;
  }

  public 
  static 
  final 
  String getIngressoUscita(long l_flgIngressoUscita){
    if (l_flgIngressoUscita==MOV_INGRESSO)
      return "Ingresso";
    else if (l_flgIngressoUscita==MOV_USCITA)
      return "Uscita";
    else
      return "??";
  }

  public String getIngressoUscita(){
    return getIngressoUscita(getFlgIngressoUscita());
  }

  public
  void setUsers(Users newUsers){
    users = newUsers;
  }

  public
  Users getUsers(){
    // Loads the Users for id_users on demand through getSecondaryObject, passing in the cached
    // value so it can be reused.
    users = (Users) getSecondaryObject(users, Users.class, getId_users());
    return users;
  }

  public String getDescrizioneMovimento() {
    // A bean with no id has no description.
    if ( getId_presenza()==0 ) return "";
    String temp = 
        getId_presenza()+
        " - "+
        getUsers().getCognomeNome()+
        " "+
        getIngressoUscita()+
        " il "+
        getDataFormat().format(getDataPresenza())+
        " alle "+
        getTimeFormat().format(getOra());
    return temp;
  }

  protected ResParm checkDeleteCascade(){
    // Reports success without checking anything, so dependent rows never block a delete, and
    // deleteCascade removes nothing else.
    return new ResParm(true);
  }

  protected void deleteCascade(){
  }

  /**
   * Cerca i record con CR e formatta e visualizza i risultati con un Vectumerator
   * @param   CR
   * @param   pageNumber
   * @param   pageRows
   * @return
   */
  public Vectumerator findByCR(PresenzaCR CR, int pageNumber, int pageRows){
    // A zero page number together with a zero page size selects the grouped report query instead
    // of a paged row list.
    if ( pageNumber==0 && pageRows==0 ) return findReportByCR(CR);
    String              s_Sql_Find, s_Sql_Order;
    s_Sql_Find  = "select A.* from PRESENZA AS A";
    s_Sql_Order = " ORDER BY A.dataPresenza, A.ora";
    WcString wc = new WcString();
    int dataCount = 1;
    // The user id is a long and is concatenated into the text; dates go through placeholders.
    if(CR.getId_users()!=0) wc.addWc( "A.id_users="+CR.getId_users() );
    if(CR.getDataPresenza()!=null) wc.addWc( "A.dataPresenza=?" );
    if(CR.getDataPresenzaDa()!=null) wc.addWc( "A.dataPresenza>=?" );
    if(CR.getDataPresenzaA()!=null) wc.addWc( "A.dataPresenza<=? " );
    try{
      PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
      // Placeholders are numbered in the order they were added above, so these three bindings must
      // stay in the same order as the three date conditions.
      if(CR.getDataPresenza()!=null) {stmt.setDate(dataCount++, CR.getDataPresenza());}
      if(CR.getDataPresenzaDa()!=null) {stmt.setDate(dataCount++, CR.getDataPresenzaDa());}
      if(CR.getDataPresenzaA()!=null) {stmt.setDate(dataCount++, CR.getDataPresenzaA());}
      return findRows(stmt, pageNumber, pageRows);
    }catch(SQLException e){
      handleDebug(e);
    }
    return AB_EMPTY_VECTUMERATOR;
  }
  
  /**
   * Cerca i record con CR e formatta e visualizza i risultati con un Vectumerator
   * @param   CR
   * @return
   */
  public Vectumerator findReportByCR(PresenzaCR CR){
    String              s_Sql_Find, s_Sql_Order;
    s_Sql_Find  = "SELECT A.dataPresenza, A.id_users FROM PRESENZA as A";
    s_Sql_Order = " ORDER BY A.dataPresenza, A.id_users";
    WcString wc = new WcString();
    // Produces one row per date and user. The user id and the date range are applied as HAVING
    // conditions on the grouped columns, while the exact date stays in the WHERE part.
    wc.addGroupBy("A.dataPresenza, A.id_users");
    int dataCount = 1;
    if(CR.getId_users()!=0) wc.addHavingWc( "A.id_users="+CR.getId_users() );
    if(CR.getDataPresenza()!=null) wc.addWc( "A.dataPresenza=?" );
    if(CR.getDataPresenzaDa()!=null) wc.addHavingWc( "A.dataPresenza>=?" );
    if(CR.getDataPresenzaA()!=null) wc.addHavingWc( "A.dataPresenza<=? " );
    try{
      PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
      // The exact-date placeholder is bound first and the range bounds after it, which matches
      // their order in the statement text when WHERE precedes HAVING.
      if(CR.getDataPresenza()!=null) {stmt.setDate(dataCount++, CR.getDataPresenza());}
      if(CR.getDataPresenzaDa()!=null) {stmt.setDate(dataCount++, CR.getDataPresenzaDa());}
      if(CR.getDataPresenzaA()!=null) {stmt.setDate(dataCount++, CR.getDataPresenzaA());}
      // Unpaged, unlike findByCR.
      return findRows(stmt);
    }catch(SQLException e){
      handleDebug(e);
    }
    return AB_EMPTY_VECTUMERATOR;
  }

  /**
   * Cerca i record filtrati per utente/giorno
   * @param   id_users
   * @param   data
   * @return
   */
  public Vectumerator findByUsersData(long id_users, Date data){
    String              s_Sql_Find, s_Sql_Order;
    s_Sql_Find  = "select A.* from PRESENZA AS A";
    // Ascending date then time is the order the pairing loops rely on.
    s_Sql_Order = " order by A.dataPresenza, A.ora";
    WcString wc = new WcString();
    wc.addWc( "A.id_users="+id_users );
    wc.addWc( "A.dataPresenza=?" );
    try{
      PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
      stmt.setDate(1, data);
      return findRows(stmt);
    }catch(SQLException e){
      handleDebug(e);
    }
    return AB_EMPTY_VECTUMERATOR;
  } // findByUsersData()

  /**
   * Cerca i record filtrati per utente/giorno e ora  PRECEDENTE O UGUALE!!! a quella passata 
   * vale = se si tratta di modifica
   * @param   id_users
   * @param   data
   * @param   ora
   * @return
   */
  public Vectumerator findByUsersDataOra(long id_users, Date data, Time ora){
    String              s_Sql_Find, s_Sql_Order;
    s_Sql_Find  = "select A.* from PRESENZA AS A";
    s_Sql_Order = " order by A.dataPresenza, A.ora DESC";
    WcString wc = new WcString();
    wc.addWc( "A.id_users="+id_users );
    // Excludes this bean's own row so that, when a saved movement is edited, it is not compared
    // with itself; for an unsaved bean the id is 0.
    wc.addWc( "A.id_presenza!="+getId_presenza() );
    wc.addWc( "A.dataPresenza=?" );
    // The <= includes a movement recorded at exactly the same time.
    wc.addWc( "A.ora<=?" );
    try{
      PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
      stmt.setDate(1, data);
      stmt.setTime(2, ora);
      return findRows(stmt);
    }catch(SQLException e){
      handleDebug(e);
    }
    return AB_EMPTY_VECTUMERATOR;
  } // findByUsersDataOra()

  /**
   * Cerca il precedente movimento (quindi DATA precendete O stessa DATA ma ora precedente) filtrato per utente/giorno
   */
  public Presenza getUltimoMovimentoByUsersData(long id_users, Date data){
    // Every failure path returns an empty Presenza instead of null, so callers such as
    // getMovValido can call its getters directly.
    if (getApFull()==null) return new Presenza(getApFull());
    if ( id_users==0 || data==null ) return new Presenza(getApFull());
    String              s_Sql_Find, s_Sql_Order;
    s_Sql_Find  = "select A.* from PRESENZA AS A";
    s_Sql_Order = " order by A.dataPresenza desc, A.ora desc";
    WcString wc = new WcString();
    wc.addWc( "A.id_users="+id_users );
    // Earlier days count too, so the last movement may come from a previous date.
    wc.addWc( "A.dataPresenza<=?" );
    // When the bean is already saved, its own row is skipped.
    if(getId_presenza()!=0) wc.addWc( "A.id_presenza!="+getId_presenza() );
    try{
      PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
      stmt.setDate(1, data);
      // Descending date then time makes the first record the most recent one.
      Presenza bean = (Presenza) getFirstRecord(stmt);
      return (bean==null)?new Presenza(getApFull()):bean;
    }catch(SQLException e){
      handleDebug(e);
      return new Presenza(getApFull());
    }
  } // getUltimoMovimentoByUsersData()

  public ResParm save() {
    // A missing date is set to today and a missing time to the current clock time before the
    // inherited save runs.
    if ( getDataPresenza()==null ) setDataPresenza(DBAdapter.getToday());
    if ( getOra()==null ) setOra(new Time(System.currentTimeMillis()));
    return super.save();
  } // save()
  
  /**
   * stringa elencando i dettagli coperti dal giorno considerato
   */
  public String getPresenze() {
    return getPresenzeByUserDay(getId_users(), getDataPresenza());
  } // getPresenze()
  
  // stringa elencando i dettagli coperti dal giorno considerato
  private String getPresenzeByUserDay(long l_id_users, java.sql.Date l_data) {
    if ( l_id_users == 0 || l_data == null ) return "";
    java.sql.Time         in = null, out = null;
    StringBuffer temp = new StringBuffer();
    
    Vectumerator vec = findByUsersData(l_id_users, l_data);
    while( vec.hasMoreElements() ) {
      Presenza row = (Presenza) vec.nextElement();
      if ( row.getFlgIngressoUscita()==Presenza.MOV_INGRESSO ) 
        in = row.getOra();
      else
        out = row.getOra();
        // Each completed pair appends one label based on its ends' differences from getMidDay.
        // Both positive gives "Mattino - ", both zero or negative gives "Pomeriggio - ", and a
        // positive entry with a non-positive exit gives "Mattino - Pomeriggio -". A pair with a
        // non-positive entry and a positive exit appends nothing.
        if ( in!=null && out!=null ) {
        if ( getTimestampDiff(in, getMidDay())>0 && 
             getTimeDiff(out, getMidDay())>0
           ) temp.append("Mattino - ");
        else if ( getTimestampDiff(in, getMidDay())<=0 &&
                  getTimeDiff(out, getMidDay())<=0
           ) temp.append("Pomeriggio - ");
        if ( getTimestampDiff(in, getMidDay())>0 &&
             getTimestampDiff(out, getMidDay())<=0
           ) temp.append("Mattino - Pomeriggio -");
        in = null;
        // Reset as in getTotSecByUserDay, so each row joins at most one pair.
        out = null;
      } // if in null out
    } // while
    return temp.toString();
  } 

} // end of Class
