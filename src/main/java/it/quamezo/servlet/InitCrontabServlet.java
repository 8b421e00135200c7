/*
 * Startup-only servlet: loadOnStartup makes the container call init when the application starts.
 * init builds connection parameters from the context init parameters, creates the PATH_TMP
 * directory and starts the crontab thread when enabled. processRequest does nothing, and no URL
 * pattern is mapped.
 */
package it.quamezo.servlet;

import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CrontabThread;
import it.quamezo.db.DBAdapter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Avviata all'avvio dell'applicazione: crea la directory temporanea e avvia il crontab se abilitato
 */
@WebServlet(loadOnStartup = 1)
public class InitCrontabServlet extends AcServlet {

	private static final long serialVersionUID = -2474936973660362570L;


	@Override
	protected void processRequest(HttpServletRequest request,
			HttpServletResponse response) {
		//non lavora
	}
	
	 @Override
	 public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ApplParmFull apFull=getApFull(config);
        DBAdapter.checkAndMakeDir(apFull.getParm("PATH_TMP").getTesto());
		// CrontabThread.getInstance is called for its side effect; the returned instance is not
		// kept here.
		if (apFull.isCrontabEnable(getServletContext())) {
    		CrontabThread.getInstance(apFull);
    	}		
	 }

	 
		
	 private ApplParm getAp(ServletConfig sc) {
		 // Required values go through Integer.parseInt, so a missing or non-numeric dbDriver,
		 // initialCons, maxCons or timeout throws NumberFormatException and fails init.
		 int dbDriver=Integer.parseInt(sc.getServletContext().getInitParameter("dbDriver"));
		 String dbName=sc.getServletContext().getInitParameter("database");
		 String userDb=sc.getServletContext().getInitParameter("user");
		 String password=sc.getServletContext().getInitParameter("password");
		 String catalog=sc.getServletContext().getInitParameter("catalog");
		 // An empty catalog is passed on as null.
		 if(catalog==null || catalog.isEmpty())
			 catalog=null;
		 int initialCons=Integer.parseInt(sc.getServletContext().getInitParameter("initialCons"));
		 int maxCons=Integer.parseInt(sc.getServletContext().getInitParameter("maxCons"));
		 int timeOut=Integer.parseInt(sc.getServletContext().getInitParameter("timeout"));
		 String dbPropertyFile=sc.getServletContext().getInitParameter("dbPropertyFile"); 

		 
		 ApplParm ap=new ApplParm(dbDriver, dbName, catalog, userDb, password, initialCons, maxCons,timeOut); 
		 ap.setPropertyFileName(dbPropertyFile);
		 ap.setDebug(true); 
	     // Optional parameters are applied only when present, otherwise ApplParm keeps its own
	     // values. For reuseCons, anything but "true" in any case means false.
	     if(sc.getServletContext().getInitParameter("reuseCons")!=null){
			 boolean reuseCons=Boolean.parseBoolean(sc.getServletContext().getInitParameter("reuseCons"));
			 ap.setReuseCons(reuseCons);
		 }
		 
		 if(sc.getServletContext().getInitParameter("maxConnectionHits")!=null){
			 int maxConnectionHits=Integer.parseInt(sc.getServletContext().getInitParameter("maxConnectionHits"));
			 ap.setMaxConnectionHits(maxConnectionHits);
		 }
		 
		 if(sc.getServletContext().getInitParameter("connectionLifeTime")!=null){
			 int connectionLifeTime=Integer.parseInt(sc.getServletContext().getInitParameter("connectionLifeTime"));
			 ap.setConnectionLifeTime(connectionLifeTime);
		 }
		 
		 return ap;
	 }
	 
	protected ApplParmFull getApFull(ServletConfig sc) {
		// There is no request at startup, so a fixed user id 1, address string and label are
		// supplied instead.
		return new ApplParmFull(getAp(sc), 1L, "127.0.0.0", "Crontab Servlet");
    }	
	 
	

		
    	
}
