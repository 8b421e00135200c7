/*
 * Stores and queries records of sent e-mails in LOG_MAIL. Attachments are kept as LogMailAttach
 * rows keyed by the mail id. addLogMail builds a record from MailProperties and saves it, then
 * adds one attachment row per path listed in FILES. delete removes the attachments before the mail
 * row. findByCR and findByMailLogGG return paged Vectumerators for criteria and for age. Bulk
 * deletion by criteria runs in a background thread, and the static threadCancellaLog flag both
 * guards it and reports its state.
 */
package it.quamezo.log;

import it.quamezo.common.Users;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.mail.MailProperties;
import it.quamezo.util.SimpleDateFormat;
import it.quamezo.util.Timer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;

/***********************************
 * LOG Mail class ENTITY
 * **********************************
 */

public class LogMail extends _LogAdapter implements Serializable {


	private static final long serialVersionUID = 1448626122225L;
	//Table fields
    private long id_logMail;
    /**
     * Send time; findByCR orders by it newest first, and findByMailLogGG compares it with the age
     * cutoff.
     */
    private java.sql.Timestamp tsInvio;
    private String lmTo;
    private String lmCc;
    private String lmBcc;
    private String testoMessaggio;
	private String result;
	private long id_users;
	private Users users;
	private String oggetto;
	
	
	
	public LogMail(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public LogMail() {
	}
	///////////////////
	// PRIMARY FIELD //
	///////////////////
	public void setId_logMail(long newId_logMail) { id_logMail = newId_logMail; }
	public void setTsInvio(java.sql.Timestamp newDataInvio) { tsInvio = newDataInvio; }
	public void setLmTo(String newTo) { lmTo = newTo; }
	public void setLmCc(String newCc) { lmCc = newCc; }
	public void setLmBcc(String newBcc) { lmBcc = newBcc; }
	public void setTestoMessaggio(String newTestoMessaggio) { testoMessaggio = newTestoMessaggio; }
	public void setResult(String newResult) { result = newResult; }

	public long getId_logMail() {return id_logMail;}
	public java.sql.Timestamp getTsInvio() { return tsInvio; } 
	public String getLmTo() {return lmTo==null?"":lmTo.trim(); } 
	public String getLmCc() {return lmCc==null ?"":lmCc.trim(); } 
	public String getLmBcc() {return lmBcc==null?"":lmBcc.trim(); } 
	public String getTestoMessaggio() {return testoMessaggio==null?"":testoMessaggio.trim(); } 
	public String getResult() {return result==null?"":result.trim(); } 

	///////////////////
	//  DB OPERATIONS//
	///////////////////
	@Override
	protected ResParm checkDeleteCascade() {
		// Always succeeds, so nothing blocks deletion; attachments are removed in deleteCascade
		// instead.
		return new ResParm(true);
	}
	@Override
	protected void deleteCascade() {
		// Loads the attachments of this mail id and deletes them one by one before the mail row
		// goes.
		Vectumerator<LogMailAttach> vec = getAllegati();
		LogMailAttach row;
		while(vec.hasMoreElements()){
			row = vec.nextElement();
			row.delete();
		}
	}



	public Vectumerator<LogMail> findByCR(LogMailCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select  A.* from LOG_MAIL AS A";
		String s_Sql_Order = " order by A.tsInvio desc";

		///////////////////
		//  where clause //
		///////////////////
		WcString wc = new WcString();
		
		// Each filter is added only when set. The two like filters use placeholders, while the
		// user id is written into the SQL as a number.
		if (!CR.getLmTo().isEmpty()) wc.addWc("A.lmTo like ?");
		if (CR.getId_users()>0) wc.addWc("A.id_users="+CR.getId_users());
		if (!CR.getOggetto().isEmpty()) wc.addWc("A.oggetto like ?");
		
		
		try {
			PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// bind the like parameters in the order of the where clause
			int paramIndex = 1;
			// Binding order must follow the order of addWc calls, with lmTo before oggetto; the
			// user filter has no placeholder, so it shifts no index. Example: lmTo "abc" and
			// oggetto "x" bind "%abc%" at 1 and "%x%" at 2.
			if (!CR.getLmTo().isEmpty()) stmt.setString(paramIndex++, "%"+CR.getLmTo()+"%");
			if (!CR.getOggetto().isEmpty()) stmt.setString(paramIndex++, "%"+CR.getOggetto()+"%");
			return (Vectumerator<LogMail>) this.findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
	         // On an SQL error the pooled connection is dropped and an empty result is returned
	         // instead of an exception.
	         removeCPConnection();
			handleDebug(e);
			return 	(Vectumerator<LogMail>) AB_EMPTY_VECTUMERATOR;
		}
	}
	  public Users getUsers() {
		   if (users==null && getId_users()>0) {
				users=new Users(getApOrig());
				users.findByPrimaryKey(getId_users());
			}
		  return users==null?new Users(getApOrig()):users;
	  }
	  public void setId_users(long newId_users) {id_users = newId_users; setUsers(null);}
	  public void setUsers(Users newUsers) {users = newUsers;}
	  
	  
	  /**
	   * Returns a failure ResParm when ap is null. A user id of 0 only prints a console message;
	   * the record is still saved.
	   */
	  public static final ResParm addLogMail(ApplParmFull ap, MailProperties prop, String l_oggetto, String l_msg, String result, long l_id_users) {
		  if (ap!=null) {
			  LogMail logMail = new LogMail(ap);
			  logMail.setLmTo(prop.getProperty("TO"));
			  logMail.setLmCc(prop.getProperty("CC"));
			  logMail.setLmBcc(prop.getProperty("BCC"));
			  logMail.setTsInvio(getTimestamp());
			  logMail.setResult(result);
			  logMail.setTestoMessaggio(l_msg);
			  logMail.setOggetto(l_oggetto);
			  logMail.setId_users(l_id_users);
			  if (l_id_users ==0) {
				  System.out.println("ERRORE FATAL (sys.out)!  ADD LOG. ID_USERS NON IMPOSTATO.\n");
			  }
			  ResParm rp= logMail.save();
				// Attachments are added only after a successful save, because each needs the saved
				// mail id.
				if (rp.getStatus()) {
						String l_files = prop.getProperty("FILES");
						if (l_files !=null && l_files.length()>0) {
							StringTokenizer st =new StringTokenizer(l_files,",");
							while (st.hasMoreElements()) {
								String currentFile = st.nextToken();
								// Keeps the text after the last '/'; "/tmp/a/report.pdf" gives
								// "report.pdf", and a path with no '/' gives index -1+1=0, the
								// whole string.
								String nomeFile = currentFile.substring(currentFile.lastIndexOf('/')+1);
								LogMailAttach lma = new LogMailAttach(ap);
								lma.setId_logMail(logMail.getId_logMail());
								lma.setNomeFile(nomeFile);
								lma.setFileCompletoDaSalvare(currentFile);
								logMail.addAllegato(lma);
							}
						}
					}
			return rp;
		  } else
			  return new ResParm(false, "Error!. No Appl Parm defined. Could not save log");

	  }
	  public long getId_users() {
		    return id_users;
		  }
	public String getOggetto() {
		return oggetto==null?"":oggetto.trim();
	}
	public void setOggetto(String oggetto) {
		this.oggetto = oggetto;
	}

	  /////allegati
	  public ResParm addAllegato(LogMailAttach row) {
		  // Looks for an existing attachment with the same mail id and file name; a DBState of 1
		  // after the lookup is taken as a duplicate, and nothing is saved.
		  LogMailAttach bean = new LogMailAttach(getApOrig());
		  bean.findByLogMailNomeFile(row.getId_logMail(), row.getNomeFile());
		  if (bean.getDBState()==1) {
			  return new ResParm(false, "Nome File Duplicato");
		  } else {
			  // DBState is set to 0 on the row before save() is called.
			  row.setDBState(0);
			  ResParm rp=row.save();
			  return rp;
		  }
	  }
	  public ResParm delAllegato (LogMailAttach row) {
		  LogMailAttach bean = new LogMailAttach(getApFull());
		  // Reloads by primary key and deletes the loaded bean, so only the id of the passed row
		  // matters.
		  bean.findByPrimaryKey(row.getId_logMailAttach());
		  return bean.delete();
	  }
	  public Vectumerator<LogMailAttach> getAllegati() {
		  return new LogMailAttach(getApOrig()).findByLogMail(getId_logMail(), 0, 0);
	  }
	  
		public boolean hasAllegati() {
			// Asks for page 1 with one row: one hit is enough to answer.
			Vectumerator<LogMailAttach> vec =new LogMailAttach(getApOrig()).findByLogMail(getId_logMail(), 1, 1);
			if(vec.hasMoreElements()) return true;
			return false;
		}
		  /**
		   * Deletes records older than the given days one at a time and stops at the first failed
		   * delete, returning its ResParm. On success the message names the database, the days and
		   * a cutoff; for days 0 the query uses a one-day cutoff while the message shows the
		   * current date.
		   */
		  public ResParm deleteLogs(int days) {
			  ResParm rp = new ResParm(true);
			  LogMail l;
			  Calendar cal = Calendar.getInstance();
			  cal.add(Calendar.DAY_OF_YEAR, -days);
			  Date dataLimite = new Date(cal.getTimeInMillis() );
			  Vectumerator<LogMail> vec=findByMailLogGG(days, 0, 0);
			  while(vec.hasMoreElements()) {
				  l=vec.nextElement();
				  rp=l.delete();
				  if (!rp.getStatus()) break;
			  }
			  if (rp.getStatus()) rp.setMsg("Cancellazione Log "+this.getApFull().getDatabase()+" di giorni "+days+" fino alla data "+dataLimite+" effettuata.");
			  return rp;
		  }

		  
			public  Vectumerator<LogMail> findByMailLogGG(int mailLogGg, int pageNumber, int pageRows) {

				String s_Sql_Find = "select  A.* from LOG_MAIL AS A";
				String s_Sql_Order = "";

				///////////////////
				//  where clause //
				///////////////////
				WcString wc = new WcString();
				wc.addWc("tsInvio<=? ");

				
				try {
					PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
					// 0 is treated as 1. Example: 7 binds today minus seven days, and rows with
					// tsInvio at or before that date match.
					if (mailLogGg==0) mailLogGg=1;
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_YEAR, -mailLogGg);
					Date dataLimite = new Date(cal.getTimeInMillis() );
					stmt.setDate(1, dataLimite);
					return (Vectumerator<LogMail>) this.findRows(stmt, pageNumber, pageRows);
				} catch (SQLException e) {
			         removeCPConnection();
					handleDebug(e);
					return 	(Vectumerator<LogMail>) AB_EMPTY_VECTUMERATOR;
				}
			}
			public final ResParm cancellazioneMassiva(LogMailCR CR) {
				// The class lock makes the check and the start one step across all instances,
				// since the flag is set in the thread constructor while the lock is still held.
				synchronized (LogMail.class) {
					if (!isThreadAttivo()) {
						new ThreadCancellaLog(CR);
						return new ResParm(true,"Thread CANCELLAZIONE LOG avviato");
					} else return new ResParm(false, "ATTENZIONE!! Thread in esecuzione!!!");
				}

			}

			/**
			 * True from thread start until the finally block in run; threadCancellaLogMsg carries
			 * progress text that is updated after each deleted record.
			 */
			public static volatile boolean threadCancellaLog = false;
			public static String threadCancellaLogMsg = "";
			/**
			 * Inner class, so getApOrig and handleDebug refer to the enclosing LogMail.
			 */
			class ThreadCancellaLog extends Thread {
				private LogMailCR CR;
				public ThreadCancellaLog(LogMailCR CR) {
					this.CR = CR;
					if (!isThreadAttivo()) {
						LogMail.threadCancellaLog=true;
						start();
					}
				}

				@Override
				public void run() {
					Timer timer = new Timer();
					timer.start();
					System.out.println("##############\nCANCELLAZIONE LOG MAIL\nSTART: " + timer.getTStart().toString());

					try {
						LogMail bean = new LogMail(getApOrig());
						
						int nrighe =100;
						int recordCancellati =0;
						Vectumerator<LogMail> vec;
						// Always asks for page 1 of 100 rows. Each batch is deleted, so the next
						// query returns the rows that follow, and the loop ends on an empty
						// result. A failed delete throws, which ends the loop.
						while ((vec=bean.findByCR(this.CR,1, nrighe)).hasMoreElements()) {
							while(vec.hasMoreElements()) {
								LogMail row = vec.nextElement();
								ResParm rpDel = row.delete();
								if (!rpDel.getStatus()) throw new Exception("record id_logMail="+row.getId_logMail()+" non cancellato");
								recordCancellati++;
								LogMail.threadCancellaLogMsg = "Attenzione! Thread CANCELLAZIONE LOG MAIL in esecuzione!!! Record processati:  "+recordCancellati;								
							}
						}
						handleDebug("CANCELLAZIONE LOG MAIL. CANCELLATI "+recordCancellati+" record.", 4);
						timer.stop();
						System.out.println("STOP: " + timer.getTStop().toString());
						new SimpleDateFormat("HH:mm:ss ");

						System.out.println("DURATA: " + timer.getDurataHourMin() + "\nCANCELLAZIONE coda messaggi concluso\n****************");
						
					} catch (Exception e) {
						// Errors are logged at level 0; finally clears the flag so that a later
						// call can start a new run.
						handleDebug(" ERRORE! CANCELLAZIONE LOG MAIL. "+e.getMessage()+"\n"+e.getStackTrace(), 0);
					} finally {
						LogMail.threadCancellaLog=false;
					}
				}	
			}

			public String getTestoMessaggioText() {
				return convertHtmlToText(getTestoMessaggio());
			}
			
			@Override
			public boolean isDeleteLogic() {
				return super.isDeleteLogic();
			}
			@Override
			public  ResParm delete() {
				deleteCascade();
				// Attachments are deleted first in every case. The SQL delete runs only when
				// DBState is 1, with the id appended to the statement; otherwise a default ResParm
				// is returned.
				if (getDBState()==1) {
					String s_sql_delete="delete from LOG_MAIL where id_logMail=";
					return this.delete(s_sql_delete + getId_logMail());
				} else {
					return new ResParm();
				}
			}
			/**
			 * Reads the volatile flag without locking; cancellazioneMassiva repeats this check
			 * inside the class lock.
			 */
			public static boolean isThreadAttivo() {
				return LogMail.threadCancellaLog;
			}

}
