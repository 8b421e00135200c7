/*
 * Runs one named crontab job on its own thread and keeps at most one live thread per job name in a
 * static Hashtable. getInstance either starts a new thread, since the constructor calls start, or
 * returns the thread already registered under that name. run calls the CrontabInterface job, logs
 * its start and end through CrontabThread.appendLog, and can mail the log text to an address. Its
 * finally block removes the name so the job can be started again.
 */
package it.quamezo.db;

import it.quamezo.common.CrontabInterface;
import it.quamezo.common.Users;
import it.quamezo.mail.MailProperties;
import it.quamezo.util.Timer;

import java.sql.Timestamp;
import java.util.Hashtable;

public class CrontabJobThread extends Thread {

	/**
	 * Set false before any mail is sent, so it can read false while the thread is still sending
	 * mail.
	 */
	public boolean isRunning=false;
	private ApplParmFull apFull;
	private CrontabInterface crontabInterface;
	private String jobName;
	private String eMail;
	
	// lista delle istanze del modulo corrente in esecuzione
	private static Hashtable<String, CrontabJobThread> runningInstaces = new Hashtable<String, CrontabJobThread>();

	/**
	 * Fields are assigned before start so run sees them.
	 */
	private CrontabJobThread(CrontabInterface crontabInterface, ApplParmFull ap, String jobName, String eMail) {
		this.crontabInterface=crontabInterface;
		setApFull(ap);
		this.eMail=eMail;
		this.jobName=jobName;
		start();
	}

	public synchronized void run() {
		isRunning=true;
		try {
		
		Timer timer= new Timer();
		timer.start();
		String corpoMessaggio="";
		corpoMessaggio=timer.getTStart().toString()+" on "+DBAdapter.getLocalHostname()+" "+getApFull().getDatabase()+
			" CrontabJobThread: "+jobName+" started!!";
		System.out.println(corpoMessaggio);
		CrontabThread.appendLog(apFull,corpoMessaggio);

		// Kept as the result if the job throws; the exception is attached to it.
		ResParm rp= new ResParm();
		
        try {
        	rp=crontabInterface.crontabJob(getApFull());
		} catch (Exception e) {
			e.printStackTrace();
			rp.setException(e);
		}
        Timestamp tEnd = new Timestamp(System.currentTimeMillis());
		timer.stop();
		
		String endMsg=timer.getTStop().toString()+" "+getApFull().getDatabase()+" CrontabJobThread: "+jobName+" ("+timer.getDurataHourMin()+") FINISHED";
		// The job's message is added when the job failed or returned any message.
		if (!rp.getStatus()||!rp.getMsg().isEmpty()) {
			endMsg+="\n---- start crontabjob message -----\n"+
				rp.getMsg()+(rp.getException()!=null?"\n"+rp.getExceptionStackTrace():"")+
				"\n----- end crontabjob message ------";
		}
		CrontabThread.appendLog(apFull,endMsg);
		corpoMessaggio+="\n"+endMsg;
		
		isRunning=false;

		// invio msg al client
		if (eMail!=null&&!eMail.isEmpty()) {
			// Mail goes out only for a non-empty address; a send failure is logged and not
			// rethrown.
			Users bean = new Users(apFull);

			MailProperties mp = new MailProperties();
			mp.put("TO",eMail);
        	mp.setProperty("FROM",apFull.getParm("FROM").getTesto());
        	mp.put("SUBJECT","Crontab Job "+jobName+" on "+DBAdapter.getLocalHostname()+" "+apFull.getDatabase()+" del "+tEnd);
    		mp.setProperty("BCC","");
    		mp.setProperty("CC","");
			mp.put("MSG",corpoMessaggio);
			
			try {
     			bean.sendMailMessage(mp);
			} catch (Exception e) {
				e.printStackTrace();
				CrontabThread.appendLog(apFull,new Timestamp(System.currentTimeMillis()).toString()+" "+getApFull().getDatabase()+" CrontabJobThread: "+jobName+" on "+DBAdapter.getLocalHostname()+" SEND MAIL ERROR TO "+eMail+"\n"+e.getMessage());
			}
		}
		
		} finally {
		// Runs even if the job or logging throws, so the name is always freed.
		runningInstaces.remove(jobName);
		}
	}
	
	public ApplParmFull getApFull() {return apFull;}

	private void setApFull(ApplParmFull ap) {
    	this.apFull=ap;
	}
	
	public static String minToTempoHourMin(long min) {
		// For 135 the result is "2 h 15 min".
		return String.valueOf((int)(min/60))+" h "+String.valueOf(min-((int)(min/60))*60)+" min";
	}

	public static String secToTempoHourMin(long sec) {
		// For 3725 seconds: h=1, min=(3725-3600)/60=2, secF=5, giving "1 h 2 min 5 sec".
		long h=sec/3600;
		long min=(sec-(h*3600))/60;
		long secF = sec-h*3600-min*60;
		return h+" h "+min+" min "+secF+" sec";
	}

	public static CrontabJobThread getInstance(CrontabInterface crontabInterface, ApplParmFull ap, String jobName, String eMail) {
		// Hashtable methods lock the table itself, so the new thread's final remove waits until
		// this block has put it, and a fast job is still unregistered. The same name returns the
		// running thread even when other arguments differ.
		synchronized (runningInstaces) {
		if (!runningInstaces.containsKey(jobName)) {
			CrontabJobThread currentThread=new CrontabJobThread(crontabInterface, ap, jobName, eMail); 
			runningInstaces.put(jobName, currentThread);
			return currentThread;
		}
		return runningInstaces.get(jobName);
		}
	}	
}
