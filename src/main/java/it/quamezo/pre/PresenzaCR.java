/*
 * Filter values for Presenza.findByCR and findReportByCR: a non-zero user id and each non-null
 * date become a query condition, with dataPresenzaDa and dataPresenzaA acting as inclusive bounds.
 * The Users object for the chosen id is loaded lazily and cached until the id changes.
 */
package it.quamezo.pre;

import it.quamezo.common.Users;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;

import java.sql.Date;
import java.sql.Time;

public class PresenzaCR extends CRAdapter {

  private long        id_presenza;
  private java.sql.Date dataPresenza;
  /**
   * Defaults to today, so a new filter returns only dates from today on unless this is set to null
   * or to an earlier date.
   */
  private java.sql.Date dataPresenzaDa = DBAdapter.getToday();
  /**
   * Null leaves the range open at the top.
   */
  private java.sql.Date dataPresenzaA;
  private java.sql.Time ora;
  private long        id_users;
  private long        flgIngressoUscita;
  private Users               users;

  public PresenzaCR(ApplParmFull newApplParmFull) {
    super(newApplParmFull);
  }

  public PresenzaCR() {
  }

  public void setId_presenza(long newId_presenza) {
    id_presenza = newId_presenza;
  }

  public void setDataPresenza(java.sql.Date newDataPresenza) {
    dataPresenza = newDataPresenza;
  }

  public void setOra(java.sql.Time newOraIngresso) {
    this.ora = newOraIngresso;
  }

  @Override
  public void setId_users(long newId_users) {
    id_users = newId_users;
    // Clears the cached user so that getUsers fetches the one for the new id.
    setUsers(null);
  }

  public void setFlgIngressoUscita(long newFlgIngressoUscita) {
    flgIngressoUscita = newFlgIngressoUscita;
  }

  public long getId_presenza() {
    return id_presenza;
  }

  public java.sql.Date getDataPresenza() {
    return dataPresenza;
  }

  public java.sql.Time getOra() {
    return ora;
  }

  @Override
  public long getId_users() {
    return id_users;
  }

  public long getFlgIngressoUscita() {
    return flgIngressoUscita;
  }

  public void setUsers(Users newUsers) {
    users = newUsers;
  }

  public Users getUsers() {
    // Fetches the user on demand via getSecondaryObject, reusing the cached instance it is given.
    users = (Users) getSecondaryObject(users, Users.class, getId_users());
    return users;
  }

  public String getIngressoUscita() {
    // Uses the same flag-to-label mapping as Presenza, so unknown flags show "??".
    return Presenza.getIngressoUscita(getFlgIngressoUscita());
  }

  public java.sql.Date getDataPresenzaDa() {
    return dataPresenzaDa;
  }

  public void setDataPresenzaDa(java.sql.Date dataPresenzaDa) {
    this.dataPresenzaDa = dataPresenzaDa;
  }

  public java.sql.Date getDataPresenzaA() {
    return dataPresenzaA;
  }

  public void setDataPresenzaA(java.sql.Date dataPresenzaA) {
    this.dataPresenzaA = dataPresenzaA;
  }

}
