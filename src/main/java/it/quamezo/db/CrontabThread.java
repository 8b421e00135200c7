package it.quamezo.db;

import it.quamezo.common.CrontabInterface;
import it.quamezo.log.Log;
import it.quamezo.util.FileLogger;
import it.quamezo.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Classe di definizione thread gestori di crontab
 *
 */
public class CrontabThread extends Thread
{
    /**
     * One thread per application code. The entry is removed when run() ends, which lets
     * getInstance start a new thread later.
     */
    private static Hashtable<String, CrontabThread> instance = new Hashtable<String, CrontabThread>();
    /**
     * Flag indicante il thread è in esecuzione. Nel caso fosse false termina.
     */
    public boolean isRunning = false;
	
    private ApplParmFull apFull;
    

    /**
     * Crea e avvia il thread crontab per l'applicazione, se non gia' presente
     *
     */
    public static void getInstance(ApplParmFull theApplParmFull)
    {
    	boolean debug = false;
        // Starts a thread only if none is registered for this application code; nothing is
        // returned to the caller.
        if ( !isInstance(theApplParmFull) )
        {
            DBAdapter.logDebug( debug, "\n****** Init Crontab Servlet started!! "+theApplParmFull.getApCode()+" ******" );
            // The constructor already starts the thread, so it is running before it is put into
            // the map.
            synchronized (instance)
            {
                CrontabThread currentThread = new CrontabThread(theApplParmFull);
                instance.put( theApplParmFull.getApCode(), currentThread);
            }
        }
    }


    public static boolean isInstance(ApplParmFull theApplParmFull)
    {
        return(instance.containsKey(theApplParmFull.getApCode()));
    }


    /**
     * Costruttore
     *
     */
    private CrontabThread(ApplParmFull l_ap)
    {
        // apFull must be set before start(), because run() reads it immediately.
        setApFull( l_ap );
        start();
    }


    @Override
	public synchronized void run()
    {   
    	/**
    	 * Parametri utilizzati:
		 * DAILY_CRONTAB_ENABLE: abilitazione (1/0)
		 * DAILY_CRONTAB: righe di crontab, una per riga
		 * CRONTAB_LOCALHOST: abilitazione su localhost (true/false)
		 *
		 * Le righe vuote o che iniziano con # sono ignorate.
		 *
    	 * Formato di una riga:
    	 * campo 1: classe del job da eseguire
    	 * campo 2: minuto di avvio ('*' per ogni minuto, '/n' ogni n minuti)
    	 * campo 3: ora di avvio ('*' o '/n')
    	 * campo 4: giorno del mese ('*' o '/n')
    	 * campo 5: mese ('*' o '/n')
    	 * campo 6: giorno della settimana ('*' o '/n')
    	 * campo 7: mail opzionale per la notifica
    	 *  
    	 * esempio 
    	 * java.lang.Classe 00 01 * * * mailUser@example.com
			*/
    		
    	this.isRunning = true;
    	
		String dashLine     = "******************************************************\n";
		String endDashLine  = "######################################################\n";
    	Date d = new Date( System.currentTimeMillis() );

		System.out.println("\n"+d.toString()+" "+this.getApFull().getDatabase()+" ****** CrontabThread started!! ******");
		appendLog( this.apFull, dashLine+d.toString()+" "+this.getApFull().getDatabase()+" CrontabThread started!!\n"+dashLine );
		
    	// If crontab is disabled at startup, the loop is skipped and the thread unregisters and
    	// ends at once.
    	if ( this.getApFull().getParm("DAILY_CRONTAB_ENABLE").getNumeroInt()==1)
    	{
	        while ( this.isRunning )
	        {
	        	// The parameter is read again on every pass, so switching it off stops the thread
	        	// at the next minute.
	        	if (this.getApFull().getParm("DAILY_CRONTAB_ENABLE").getNumeroInt()==1) //  enabling dall'archivio
	        	{
	        		// Jobs run when not on localhost, or on localhost only when CRONTAB_LOCALHOST
	        		// is also true.
	        		if ( this.getApFull().getParm("IS_LOCALHOST").isFalse() ||
	        				( this.getApFull().getParm("IS_LOCALHOST").isTrue() && this.getApFull().getParm("CRONTAB_LOCALHOST").isTrue() )
	        			)
	        		{
	        			try
		        		{
		                	// x ogni riga lancio il metodo eseguoJob che stabilisce se fare partire il job
		        			String crontabs =this.getApFull().getParm("DAILY_CRONTAB").getTesto().trim();  
		                	String job = "NO JOB SELECTED!";
		                	if ( crontabs.isEmpty() )
		                	{
		                		// Nessuna crontab definita
		                	}
		                	else
							{
		                		try
		                		{	
			                		StringTokenizer st;
			                		String crontabsOk = crontabs;
			                		String delimeter  = "\n";
			                		
			                		// A carriage return after position 1 makes CR the delimiter
			                		// and removes LF. Otherwise lines are split on LF with CR
			                		// removed. CRLF and LF-only text therefore give the same
			                		// lines.
			                		if (crontabs.indexOf((char)13)>1)
			                		{
			                			crontabsOk	= crontabs.replaceAll("\n", "");
			                			delimeter	= "\r";
			                		}
			                		else if (crontabs.indexOf((char)10)>1)
			                		{
			                			crontabsOk = crontabs.replaceAll("\r", "");
			                			delimeter  ="\n";  //unix
			                		}		                		
					                st = new StringTokenizer( crontabsOk, delimeter );
					                
					                
		                        	while (st.hasMoreTokens())
		                        	{
		                        		job = st.nextToken().trim();
		                        		String eMail = null;
		                        		
		                        		// eseguoJob returns true only for lines with at least six
		                        		// fields, so job always contains the space that the
		                        		// substring below needs.
		                        		if (eseguoJob(job))
		                        		{
		                        			StringTokenizer stJob = new StringTokenizer(job, " ");
		                        			
		                        			// With seven fields the seventh is the notification
		                        			// mail address; with six it stays null.
		                        			if( stJob.countToken()==7 )
								            {
								             	eMail = stJob.getToken(6);
								            }
					                		else if( stJob.countToken()==2 )
								            {
								             	eMail = st.getToken(1);
								            }
		                        			
		                        			String realJob = job.substring(0,job.indexOf(' '));
		                        			// The class must have a public no-argument constructor
		                        			// and implement CrontabInterface. Any failure goes to
		                        			// the catch below and skips the remaining lines for
		                        			// this minute.
		                        			Class<?> jobClass = Class.forName(realJob);
		                        			Object jobInst = jobClass.newInstance();
		        			        		apFull.setMsg( job );
		        			        		CrontabJobThread.getInstance( (CrontabInterface) jobInst, apFull, realJob, eMail );
		                        		}
		                        	}
		                		}
		                		catch(Exception e)
		                		{
		                			d = new Date( System.currentTimeMillis() );
		                	    	appendLog( apFull, d.toString()+" Exception CRONTAB JOB (155): "+job+"\n"+e.getMessage() );
		                			e.printStackTrace();
		                		}
							}
		                	
		                	
		                	/**
		                	 * pulizia giornaliera dei log alle 00:00
		                	 */
		                	if (this.getApFull().getParm("USE_LOG").getNumero()==1 && (this.getApFull().getParm("LOG_GG").getNumero()>0 || this.getApFull().getParm("LOG_MAIL_GG").getNumero()>0) )
		                	{	
		                		// Minute 0, hour 0 matches only at midnight, and each pass covers
		                		// one minute, so this runs once a day. It only runs when USE_LOG
		                		// is 1 and a log retention value is positive.
		                		job="it.quamezo.common.Log 0 0 * * * ";
		                		if (eseguoJob(job))
		                		{
		                			// lancio su di un job la pulizia dei log
		                 			try	{	CrontabJobThread.getInstance( new Log(), apFull, "Pulizia Log giornaliera", this.getApFull().getParm("LOG_CRONTAB_MAIL").getTesto() );	}
		                 			catch	(Exception e)
											{
												d = new Date( System.currentTimeMillis() );
		                				    	appendLog( apFull, d.toString()+" Exception CRONTAB JOB (176): "+job+" Pulizia Log giornaliera \n"+e.getMessage() );
												e.printStackTrace();
											}
		                		}
		                	}
		                	
		                    // attendo l'inizio del minuto successivo
		                    Calendar calNow = Calendar.getInstance();
		                    // Sleeps until the start of the next minute. Example: at 10:15:42.300
		                    // the truncated time is 10:15:00.000, so the sleep is 60000 - 42300 =
		                    // 17700 ms, waking at 10:16:00.
		                    long milsNow	= calNow.getTimeInMillis();
		                    calNow.set(Calendar.MILLISECOND, 0);
		                    calNow.set(Calendar.SECOND, 0);
		                    	                    
		                    sleep( 60*1000-milsNow+calNow.getTimeInMillis() );
		        		}
		        		catch (Exception e)
		                {
		                    // Any exception, including an interrupted sleep, is printed, and the
		                    // loop goes to the next pass without waiting.
		                    e.printStackTrace();
		                }
	        		}
	        	}
	        	else
	        	{
	                this.isRunning = false;	// crontab disabilitato da parametro
	        	}
	        }
    	}
    	
    	// Unregisters the thread so that getInstance can create a new one for this application.
    	instance.remove( this.getApFull().getApCode() );

    	d = new Date( System.currentTimeMillis() );
    	appendLog( apFull, endDashLine+d.toString()+" CrontabThread STOPPED!!\n"+endDashLine );
    	System.out.println("\n"+d.toString()+" CrontabThread STOPPED!!");
	
    	// After the thread stops, getApFull() returns null.
    	this.setApFull(null);
    }
    
    
	public ApplParmFull getApFull()
	{
		return apFull;
	}

	
	private void setApFull(ApplParmFull ap)
	{
		this.apFull = ap;
	}

	
	/**
	 * Returns true when every time field of the line matches the current minute. Blank lines and
	 * lines starting with # return false. Lines with one to five fields return false without
	 * logging. Lines with more than seven fields are logged as wrong and return false.
	 */
	private boolean eseguoJob( String currentJob )
	{
		if ( !currentJob.trim().isEmpty() && !currentJob.startsWith("#") )
		{
	    	/*
	    	* campo 1: classe del job
	 	    * campo 2: minuto di avvio (0-59)
	 	    * campo 3: ora di avvio (0-23)
	 	    * campo 4: giorno del mese
	 	    * campo 5: mese
	 	    * campo 6: giorno della settimana
	 	     */
	    	java.util.StringTokenizer orari = new java.util.StringTokenizer( currentJob, " " );
	    	if (orari.countTokens()>=1 && orari.countTokens()<=7)
			{
	    		/**
	    		 * -1 corrisponde a "*"
	    		 * 
	    		 */
	        	int		minute	= 0;
	        	int		hour	= 0; 
	        	int		mday	= -1;
	        	int		month	= -1;
	        	int		wday	= -1;
	        	
	        	int		stepMinute	= 0;
	        	int		stepHour	= 0; 
	        	int		stepMday	= 0;
	        	int		stepMonth	= 0;
	        	int		stepWday	= 0;
	        	
	        	// flag che indicano se il relativo campo corrisponde all'orario corrente
	        	boolean bMinute		= false;
	        	boolean bHour		= false;
	        	boolean bMday		= false;
	        	boolean bMonth		= false;
	        	boolean bWday		= false;
	        	
				// Fields are compared with raw Calendar values. The month counts from 0, so
				// January is 0, and the weekday runs from 1 (Sunday) to 7.
				Calendar cal = Calendar.getInstance();
	        	int	   currentMese			= cal.get(Calendar.MONTH);		// come sempre in java 0..11
	        	int	   currentWday			= cal.get(Calendar.DAY_OF_WEEK);// come sempre in java 1..7 con 1=domenica
	        	int	   currentMday			= cal.get(Calendar.DAY_OF_MONTH);// come sempre in java 1..31
	        	int	   currentHour			= cal.get(Calendar.HOUR_OF_DAY);// come sempre in java 0..23
				int	   currentMin			= cal.get(Calendar.MINUTE);
				
				if (orari.countTokens()>=6)
				{
					String temp = orari.nextToken();	// skippo il primo valore che è l'eseguibile					
					// minuti
					temp	= orari.nextToken();
					// "/n" matches when the current value is a multiple of n; for example, "/15"
					// on minutes matches 0, 15, 30 and 45. "/0" throws ArithmeticException, and a
					// non-number throws NumberFormatException; both reach the caller's catch.
					if (temp.startsWith("/"))
					{
						stepMinute		= Integer.parseInt(temp.substring(1));
						if ( currentMin % stepMinute==0 )
						{
							bMinute = true;	
						}
					}
					else
					{
						// "*" becomes -1 and matches any value; any other value must equal the
						// current minute exactly.
						minute			= temp.equals("*") ? -1 : Integer.parseInt(temp);
						if ( minute<0 || currentMin==minute )
						{
							bMinute = true;	
						}
					}
					if (!bMinute)
					{
						// Returns as soon as one field fails, so the later fields are not parsed.
						return false;
					}
					// fine minuti
					
					// ore
					temp	= orari.nextToken();
					if (temp.startsWith("/"))
					{
						stepHour		= Integer.parseInt(temp.substring(1));
						if ( currentHour % stepHour==0 )
						{
							bHour = true;	
						}
					}
					else
					{
						hour			= temp.equals("*") ? -1 : Integer.parseInt(temp);
						if ( hour<0 || currentHour==hour )
						{
							bHour = true;	
						}
					}
					if (!bHour)
					{
						return false;
					}
					// fine ore
	
					// mday
					temp	= orari.nextToken();
					if (temp.startsWith("/"))
					{
						stepMday		= Integer.parseInt(temp.substring(1));
						if ( currentMday % stepMday==0 )
						{
							bMday = true;	
						}
					}
					else
					{
						mday			= temp.equals("*") ? -1 : Integer.parseInt(temp);
						if ( mday<0 || currentMday==mday )
						{
							bMday = true;	
						}
					}
					if (!bMday)
					{
						return false;
					}
					// fine mday
					
					// month
					temp	= orari.nextToken();
					// Because months count from 0, "/3" matches months 0, 3, 6 and 9, which are
					// January, April, July and October.
					if (temp.startsWith("/"))
					{
						stepMonth		= Integer.parseInt(temp.substring(1));
						if ( currentMese % stepMonth==0 )
						{
							bMonth = true;	
						}
					}
					else
					{
						month			= temp.equals("*") ? -1 : Integer.parseInt(temp);
						if ( month<0 || currentMese==month )
						{
							bMonth = true;	
						}
					}
					if (!bMonth)
					{
						return false;
					}
					// fine month

					// wday
					temp	= orari.nextToken();
					if (temp.startsWith("/"))
					{
						stepWday		= Integer.parseInt(temp.substring(1));
						if ( currentWday % stepWday==0 )
						{
							bWday = true;	
						}
					}
					else
					{
						wday			= temp.equals("*") ? -1 : Integer.parseInt(temp);
						if ( wday<0 || currentWday==wday )
						{
							bWday = true;	
						}
					}
					if (!bMonth)
					{
						return false;
					}
					// fine wday
				}
				
				if (bHour && bMday && bMinute && bMonth && bWday)
				{
					return (true);
				}
				else
				{
					return (false);
				}
			}
			else
			{
				String nomeJob = orari.nextToken();
				Date d = new Date( System.currentTimeMillis() );
				CrontabThread.appendLog( apFull, d.toString()+" CRONTAB JOB (379): "+nomeJob+"\n"+"ERRORE! riga crontab errata: "+currentJob );
				return(false);
			}
		}
		else
		{
			return(false);// riga vuota o commento
		}
	}


	
	/**
	 * metodo di classe che scrive un messaggio nel file di log del crontab e nel log applicativo
	 * @param ap
	 * @param msg
	 * @return
	 */
	public static final ResParm appendLog( ApplParmFull ap, String msg )
	{
		// Always returns a new, empty ResParm; failures are not reported through it.
		final ResParm rp = new ResParm();
		
		// Locking on ap serializes log writes from every thread that shares the same ApplParmFull.
		synchronized (ap)
		{
			// Without a file name, the message goes only to the application log.
			if ( !ap.getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto().isEmpty() )
			{
				FileLogger.getInstance( ap.getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto().trim() ).writeMessage( msg );
			}
			
			Log.addAltro(ap, "localhost", 1, msg);
		}
		
		return(rp);	
	}
	
	
	/**
	 * metodo di classe che svuota il file di log del crontab
	 * @param ap
	 * @return
	 */
	public static final ResParm clearLog( ApplParmFull ap )
	{
		// Starts as success and becomes false, with the exception message, if the file cannot be
		// recreated.
		ResParm rp = new ResParm(true);
		
		synchronized (ap)
		{
			try
			{
		        File clog = new File(ap.getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto().trim());
		        
				if (clog.exists() )
				{
					// Deleting and then creating leaves an empty file at the same path.
					clog.delete();
				}
		        
		        clog.createNewFile();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				rp.setStatus(false);
				rp.setMsg( e.getMessage() );
			}
		}
		
		return(rp);	
	}

	
	/**
	 * Metodo che restituisce il contenuto del file di log del crontab
	 * 
	 * @return
	 */
	public static final String getLog( ApplParmFull ap )
	{
		// Returns an empty string when the file is missing or cannot be read. Lines are joined
		// with "\n" whatever their original endings.
		String logMsg = "";
	    File clog = new File(ap.getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto().trim());
	        
		if (clog.exists() )
		{
		     	String NL = "\n";
			try
			{
		        StringBuilder sb = new StringBuilder();
		        BufferedReader reader = new BufferedReader( new FileReader( ap.getParm("DAILY_CRONTAB_MAIN_LOG_FILE").getTesto().trim() ) );
	            String line;
	            
	            while((line = reader.readLine()) != null) 
	            {
	               sb.append(line);
	               sb.append(NL);
	            }
	            
	            reader.close();
	            	
		        logMsg = sb.toString();
			}
			catch (Exception exception)
			{
				exception.printStackTrace(System.out);
			}
		}

		return(logMsg);
	}
}
