/*
 * Runs one-time startup work for the webapp when the container loads this servlet
 * (load-on-startup; processRequest does nothing). init acts only on the main instance. It submits
 * initUpdate to a background executor and, if shouldInitCore allows, runs initCore on the calling
 * thread. initUpdate checks the log database, records the library version taken from the jar file
 * name, then runs the numbered SQL files in admin/_sql/<tag> that lie above the version stored in
 * DB_VERSION_<tag>, reporting progress through StatusMsg under a tag. Subclasses override
 * getProjectVersionTag, getDatabaseVersionNumber and getSubVersionNumber to version their own
 * project.
 */
package it.quamezo.servlet;

import it.quamezo.common.Parm;
import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ConnectionPool;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.log.Log;
import it.quamezo.log._LogAdapter;
import it.quamezo.util.AsyncExecutor;
import it.quamezo.util.Timer;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(loadOnStartup = 1)
public class InitUpdateDbSvlt extends AcServlet {
	/**
	 * Set back to false at the end of initUpdate; nothing in this class sets it to true.
	 */
	protected boolean threadUpdate = false;
	/**
	 * Prefix of the StatusMsg tag; initUpdate and the failure handler in init append
	 * getProjectVersionTag, giving for example "INIT UPDATE quamezo-core".
	 */
	private final String TAG_THREAD_MSG = "INIT UPDATE ";

	/**
	 * Classpath folder used only by updateDBTest, which adds the project tag to it.
	 */
	protected static final String COM_QUAMEZO_DB__SQL = "it/quamezo/db/_sql/"; //resource 
	/**
	 * Webapp-relative folder that updateDB scans; the real path is the context root plus this plus
	 * the tag, e.g. admin/_sql/quamezo-core.
	 */
	protected static final String BASE_DIR_SQL = "admin/_sql/"; //webapp

	private static final String QUAMEZO_CORE = "quamezo-core";
	private static final long serialVersionUID = -4492631669717662962L;

	@Override
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) {
		//FakeSvlt
	}

	/**
	 * Hook that lets a subclass skip initCore on the main instance; the update thread is submitted
	 * either way.
	 */
	protected boolean shouldInitCore() {
		return true;
	}

	/**
	 * Any non-empty instance value other than main (case-insensitive) skips all work, and an empty
	 * value counts as main. init returns without waiting for the SQL scripts, while initCore runs
	 * on the container thread.
	 */
	public void init(ServletConfig sc) throws ServletException {
		super.init(sc);

		ApplParmFull apFull = getApFullSc(sc);

		String currentInstance = getWebappResource("instance");
		if (!currentInstance.isEmpty() && !currentInstance.toLowerCase().equals("main")) {
			DBAdapter.printDebug("ATTENZIONE!! Init application non eseguito perché non istanza main");
		} else {
			AsyncExecutor.ELABORAZIONE_EXECUTOR.submit(() -> {
				try {
					initUpdate(apFull);
				} catch (RuntimeException e) {
					e.printStackTrace();
					StatusMsg.deleteMsgByTag(apFull, TAG_THREAD_MSG + getProjectVersionTag());
				}
			});
			if (shouldInitCore())
				initCore(apFull);
		}
	}

	/**
	 * Keeps LIB_VERSION_<tag> holding the jar name plus the sub version, e.g. "mylib-1.2
	 * 251204pwd". A new parameter is filled in with flgTipo 0 but saved only together with a
	 * version. When the class is not loaded from a jar, versionM is null and nothing is written.
	 */
	protected void updateLibVersion(ApplParmFull apFull) {
		Parm parm = new Parm(apFull);
		//versione lib in DB_PARM -- Nota Bene: il codice prevede la versione di quindi si resetterà al cambio version

		String codice = "LIB_VERSION_" + getProjectVersionTag();
		parm.findByCodice(codice);
		String currentVersion = parm.getTesto();
		// An id of 0 means findByCodice found no row, so the fields for a new parameter are set
		// here.
		if (parm.getId_parm() == 0) {
			//creo il parametro con flgTipo=0
			parm.setCodice(codice);
			parm.setDescrizione(codice);
			parm.setFlgAdmin(1);
			parm.setTipoParm("VERSIONE");
			parm.setFlgTipo(0);
		}
		String jarVersion = getVersionFromJar();
		String versionM = jarVersion == null ? null : jarVersion + " " + getSubVersionNumber();
		if (versionM == null || versionM.isEmpty()) {
			//internal resource
			DBAdapter.printDebug("updateLibVersion: versionFromManifest vuoto!! Probabile fase di sviluppo.");
		} else {
			// Saves only when the stored text differs; a newly filled-in parameter is saved here
			// for the first time.
			if (!versionM.equals(currentVersion)) {
				DBAdapter.printDebug("updateLibVersion: AGGIORNO A " + versionM);
				parm.setTesto(versionM);
				parm.save();
			}
		}
	}

	/**
	 * Runs, in name order, each file in admin/_sql/<tag> whose numeric prefix exceeds the number
	 * stored in DB_VERSION_<tag>, then stores the highest number run. A failed file still advances
	 * the stored version, so it is not retried on the next start. Its message is collected in
	 * errMsg and posted under threadMsgTag.
	 */
	protected void updateDB(ApplParmFull apFull, String threadMsgTag) {
		ResParm rp = new ResParm();

		StringBuilder logMsg = new StringBuilder("Update DB " + getProjectVersionTag());
		StringBuilder errMsg = new StringBuilder();
		logMsg.append("\n");
		logMsg.append("-----------------------------------------------");
		logMsg.append("\n");

		Parm docBase = new Parm(apFull);
		docBase = docBase.getParm("DOCBASE");

		Parm parm = new Parm(apFull);
		String codice = "DB_VERSION_" + getProjectVersionTag();
		parm.findByCodice(codice);
		// A missing DB_VERSION row is created and saved at once, before any script runs.
		if (parm.getId_parm() == 0) {
			//creo il parametro con flgTipo=1
			parm.setCodice(codice);
			parm.setDescrizione(codice);
			parm.setFlgAdmin(1);
			parm.setTipoParm("VERSIONE");
			parm.setFlgTipo(1);
			parm.setTesto(getProjectVersionTag() + " ....");
			parm.save();
		}
		//verifico numeri versioni
		long currentVersion = parm.getNumeroLong();
		long lastExecVersion = currentVersion;

		DBAdapter.printDebug("updateDB:  codice:" + codice + "  currentVersion=" + currentVersion + " getDatabaseVersionNumber:" + getDatabaseVersionNumber());
		// With the stored version at 119 and getDatabaseVersionNumber at 122, files 120 to 122
		// run; with 121 stored against 120, nothing runs. The limit only gates entry: once inside,
		// every file numbered above the stored version runs.
		if (currentVersion < getDatabaseVersionNumber()) {
			/*
			 * db aggiornato al 121, il progetto è a 120, faccio nulla
			 * db a 119 versione aggiornata a 122 eseguo 120, 121, 122
			 */
			try {
				String resourceFolderPath = BASE_DIR_SQL + getProjectVersionTag();
				// Ottieni la cartella del progetto corrente
				File resourceFolder = new File(getServletContext().getRealPath("") + resourceFolderPath);

				if (resourceFolder.exists() && resourceFolder.isDirectory()) {
					File[] files = resourceFolder.listFiles();
					// File order compares names as text, not as numbers, so "99_x.sql" sorts after
					// "100_x.sql"; prefixes need the same digit count to run in numeric order.
					Arrays.sort(files); // Ordina i file in ordine alfabetico

					for (File file : files) {
						// Names starting with a dot are skipped.
						if (file.getName().startsWith(".")) {
						} else {
							long currentFileNumber = 0;
							try {
								// The prefix before the first underscore is the file number, e.g.
								// "118_add_col.sql" gives 118. A name with no underscore or a
								// non-numeric prefix is logged and left at 0, which is not above
								// any non-negative stored version.
								currentFileNumber = Long.parseLong(file.getName().substring(0, file.getName().indexOf("_")));
							} catch (Exception e) {
								DBAdapter.printDebug("errore parse long su " + file.getName());
							}

							DBAdapter.printDebug(file.getName() + " " + currentFileNumber + " curr. version: " + currentVersion);
							logMsg.append("updateDB: " + file.getName() + " " + currentFileNumber + " curr. version: " + currentVersion);
							logMsg.append("\n");
							if (currentFileNumber > currentVersion) {
								DBAdapter.printDebug(".. eseguo sql update ..");

								// exeqSqlFile runs the script and reports under threadMsgTag; its
								// ResParm status decides whether the message is also added to
								// errMsg.
								rp = DBAdapter.exeqSqlFile(apFull, file, threadMsgTag);

								logMsg.append(rp.getMsg());
								logMsg.append("\n");
								//aggiorno la versione, memorizzo il numero del file eseguito
								lastExecVersion = currentFileNumber;
								//se rp.getStatus va tutto bene e passo al prossimo file di aggiornamento
								//se fallisce aggiorno comunque la versione corrente al currentFileNumber e proseguo:
								//il file ha già fallito e non lo rieseguo
								if (rp.getStatus()) {
									//ok skip
									lastExecVersion = currentFileNumber;
								} else {
									errMsg.append(rp.getMsg());
									errMsg.append("<br>");
								}
							} else {
								System.out.println();
							}
						}
					}
				} else {
					DBAdapter.printDebug("La cartella di risorse non esiste o non è una directory.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				logMsg.append("updateDB Eccezione: " + e.getMessage());
			}

			// Written only when at least one file ran: stored 119 followed by files 120 to 122
			// becomes numero 122 and text "quamezo-core 122".
			if (currentVersion < lastExecVersion) { // aggiorno la versione corrente
				parm.setNumero(lastExecVersion);
				parm.setTesto(getProjectVersionTag() + " " + lastExecVersion);
				parm.save();
			}
			// The collected log is written whenever the stored version was behind, even if no file
			// ran or the folder was missing.
			Log.addInitialUpdateDb(apFull, apFull.getReqIpAddress(), 1, logMsg.toString());

			if (errMsg.length() > 0) {
				StatusMsg.appendMsgByTag(apFull, threadMsgTag, "Errore UpdateDB " + codice + " vedi log per dettaglio:<br>" + errMsg.toString());
				try {
					// Keeps the error message in place for five seconds before initUpdate
					// overwrites the tag with its completion text and deletes it.
					Thread.sleep(5000);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * This tag selects the SQL folder, the DB_VERSION_ and LIB_VERSION_ parameter codes and the
	 * status tag; subclasses return their own.
	 */
	protected String getProjectVersionTag() {
		return QUAMEZO_CORE;
	}

	@Deprecated
	private static String getVersionFromManifest(Manifest manifest) {
		if (manifest != null) {
			Attributes attributes = manifest.getMainAttributes();
			if (attributes.containsKey("Implementation-Version")) {
				String version = attributes.getValue("Implementation-Version");
				return version;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Deprecated
	private Manifest getManifest() {
		try {
			String jarPath = "/Users/devuser/git/repository/quamezo-core/target/quamezo-core-41.333.0.jar";

			// Apri il file JAR
			JarFile jarFile = new JarFile(jarPath);

			// Ottieni il Manifest dal file JAR
			Manifest manifest = jarFile.getManifest();

			if (manifest != null) {
				DBAdapter.printDebug("Manifest: " + manifest);
			} else {
				DBAdapter.printDebug("Il file JAR non contiene un Manifest.");
			}
			return manifest;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Jar file name without directory or extension, e.g. "file:/lib/mylib-1.2.jar" gives
	 * "mylib-1.2". Returns null when the class is not in a jar or extraction throws.
	 */
	protected final String getVersionFromJar() {
		try {
			String jarPath = getJarPath();
			if (jarPath == null) {
				return null;
			}
			String libVersion = jarPath.substring(jarPath.lastIndexOf("/") + 1, jarPath.indexOf(".jar"));

			DBAdapter.printDebug("updateLibVersion jarPath:" + jarPath + " version " + libVersion);

			return libVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up the runtime class's own .class file as a resource; only a jar: URL yields a path,
	 * so a class loaded from a directory gives null.
	 */
	protected final String getJarPath() {
		try {
			Class<?> clazz = this.getClass();
			String className = clazz.getSimpleName() + ".class";
			String classPath = clazz.getResource(className).toString();

			if (!classPath.startsWith("jar:")) {
				return null;
			}

			// For "jar:file:/lib/mylib-1.2.jar!/it/quamezo/servlet/X.class" this gives
			// "file:/lib/mylib-1.2.jar". getClass() is the runtime subclass, so this is the
			// subclass's jar.
			String jarPath = classPath.substring(4, classPath.lastIndexOf("!"));

			DBAdapter.printDebug("updateLibVersion jarPath:" + jarPath);

			return jarPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Highest SQL file number this build expects; updateDB does anything only while the stored
	 * DB_VERSION is below it.
	 */
	protected long getDatabaseVersionNumber() {
		//aggiornare ad ogni change db
		//numero dell'ultimo file .sql che rappresenta la versione database
		return 117;
	}

	protected final String getVersionFull() {
		// For example "quamezo-core 117.<sub version>".
		return getProjectVersionTag() + " " + getDatabaseVersionNumber() + "." + getSubVersionNumber();
	}

	/**
	 * Variant of updateDB that reads from the classpath folder. Inside a jar it only lists the
	 * entries to the debug log. Outside a jar it resolves the folder through the class loader and
	 * runs files as updateDB does, but stops at the first failure, so the stored version stays at
	 * the last successful file. A new DB_VERSION row is saved only if a file ran.
	 */
	protected void updateDBTest(ApplParmFull apFull, String threadMsgTag) {
		ResParm rp = new ResParm();

		StringBuilder logMsg = new StringBuilder("Update DB " + getProjectVersionTag());
		logMsg.append("\n");
		logMsg.append("-----------------------------------------------");
		logMsg.append("\n");

		Parm parm = new Parm(apFull);
		String codice = "DB_VERSION_" + getProjectVersionTag();
		parm.findByCodice(codice);
		if (parm.getId_parm() == 0) {
			//creo il parametro con flgTipo=1
			parm.setCodice(codice);
			parm.setDescrizione(codice);
			parm.setFlgAdmin(1);
			parm.setTipoParm("VERSIONE");
			parm.setFlgTipo(1);
		}
		//verifico numeri versioni
		long currentVersion = parm.getNumeroLong();
		long lastExecVersion = currentVersion;

		DBAdapter.printDebug("updateDB: codice:" + codice + "  currentVersion=" + currentVersion + " getDatabaseVersionNumber:" + getDatabaseVersionNumber());
		if (currentVersion < getDatabaseVersionNumber()) {
			/*
			 * db aggiornato al 121, il progetto è a 120, faccio nulla
			 * db a 119 versione aggiornata a 122 eseguo 120, 121, 122
			 */
			try {
				String resourceFolderPath = COM_QUAMEZO_DB__SQL + getProjectVersionTag();
				String jarFilePath = getJarPath();

				if (jarFilePath != null) {
					// getJarPath already removed the jar: prefix and the entry suffix, so the
					// remaining file: URL converts to a File.
					JarFile jarFile = new JarFile(new File(new URL(jarFilePath).toURI()));
					Enumeration<JarEntry> entries = jarFile.entries();

					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						if (entry.getName().startsWith(resourceFolderPath)) {
							DBAdapter.printDebug("Resource SQL found: " + entry.getName());
						} else {
							DBAdapter.printDebug("Resource found: " + entry.getName());
						}
					}
					jarFile.close();
				} else {
					DBAdapter.printDebug("updateDB: resourceFolderPath=" + resourceFolderPath);
					DBAdapter.printDebug("Resource URL: elenco di  niente");
					Enumeration<URL> resourceUrls = ClassLoader.getSystemClassLoader().getResources("");
					while (resourceUrls.hasMoreElements()) {
						URL resourceUrl = resourceUrls.nextElement();
						DBAdapter.printDebug("Resource URL: " + resourceUrl);
					}

					ClassLoader classLoader = this.getClass().getClassLoader();
					classLoader.loadClass(this.getClass().getCanonicalName());
					URL resourceUrl = classLoader.getResource(resourceFolderPath);

					// Ottieni la cartella del progetto corrente
					File resourceFolder = new File(resourceUrl.getPath());
					if (resourceFolder.exists() && resourceFolder.isDirectory()) {

						File[] files = resourceFolder.listFiles();
						Arrays.sort(files); // Ordina i file in ordine alfabetico

						for (File file : files) {
							// Unlike updateDB, a name without a numeric prefix throws out of the
							// loop to the outer catch, so later files do not run.
							long currentFileNumber = Long.parseLong(file.getName().substring(0, file.getName().indexOf("_")));

							DBAdapter.printDebug("updateDB: " + file.getName() + " " + currentFileNumber);
							if (currentFileNumber > currentVersion) {

								rp = DBAdapter.exeqSqlFile(apFull, file, threadMsgTag);

								logMsg.append(rp.getMsg());
								logMsg.append("\n");

								if (rp.getStatus()) {
									//ok skip   
								} else {
									//se fallisce mi fermo senza aggiornare la versione
									break;
								}
								//aggiorno la versione, memorizzo il numero del file eseguito
								lastExecVersion = currentFileNumber;
							}
						}
					} else {
						DBAdapter.printDebug("updateDB: La cartella di risorse non esiste o non è una directory.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				logMsg.append("updateDB Eccezione: " + e.getMessage());
			}

			if (currentVersion < lastExecVersion) { // aggiorno la versione corrente
				parm.setNumero(lastExecVersion);
				parm.setTesto(getProjectVersionTag() + " " + lastExecVersion);
				parm.save();
			}
			Log.addAltro(apFull, apFull.getReqIpAddress(), 1, logMsg.toString());
		}
	}

	private String getInstanceParameter() {
		return getServletContext().getInitParameter("instance");
	}

	/**
	 * Steps run in a fixed order, each announced under the tag "INIT UPDATE <tag>": log database
	 * check, library version, then SQL updates. The tag is removed about one second after the
	 * completion message.
	 */
	private void initUpdate(ApplParmFull apFull) {

		String currentTagThreadMsg = TAG_THREAD_MSG + getProjectVersionTag();
		Timer timer = new Timer();
		timer.start();
		StatusMsg.updateMsgByTag(apFull, currentTagThreadMsg, "...inizio  ...");
		StringBuilder err = new StringBuilder();

		ResParm rp = new ResParm(true);

		//creo il database di log se non esiste
		StatusMsg.updateMsgByTag(apFull, currentTagThreadMsg, "Check Log Db .... ");
		// A failure to create the log database is only reported; the version and SQL updates still
		// run.
		boolean result = _LogAdapter.createLogDatabase(apFull);
		if (result) {
			StatusMsg.updateMsgByTag(apFull, currentTagThreadMsg, "Database Log creato correttamente.");
		} else {
			StatusMsg.updateMsgByTag(apFull, currentTagThreadMsg, "ERRORE! Impossibile creare database Log.");
		}

		StatusMsg.updateMsgByTag(apFull, currentTagThreadMsg, "Updating lib .... ");
		updateLibVersion(apFull);
		StatusMsg.updateMsgByTag(apFull, currentTagThreadMsg, "Updating DB .... ");
		updateDB(apFull, currentTagThreadMsg);

		timer.stop();
		StatusMsg.updateMsgByTag(apFull, currentTagThreadMsg, "concluso. DURATA: " + timer.getDurataHourMin() + "\n" + err.toString());

		//delete msg after 1 second        
		try {
			DBAdapter.sleepInSecond(1);
		} catch (Exception e) {
			//ok nothing
		}
		StatusMsg.deleteMsgByTag(apFull, currentTagThreadMsg);
		threadUpdate = false;

		if (!rp.getMsg().isEmpty()) {
			DBAdapter.printDebug(rp.getMsg());
		}
	}

	/**
	 * Runs on the container thread while the update thread may already be working. It sets DOCBASE
	 * to the deployed path, clears all status messages and the cached JSP language pages, and
	 * resets this application's hashtables. It then schedules ConnectionPool.resetOldUsed(1) to
	 * run every two minutes after a ten-minute delay.
	 */
	private void initCore(ApplParmFull apFull) {
		DBAdapter.printDebug("INIT CORE!!!!!!!!!!");
		//initialize all application -----------------------------------
		DBAdapter.printDebug("InitUpdateDbSvlt " + this.getVersionFull() + " starting...");
		String currentdocbase = getServletContext().getRealPath("");

		Parm docBase = new Parm(apFull);
		docBase = docBase.getParm("DOCBASE");
		// Keeps DOCBASE matching this deployment's path.
		if (!docBase.getTesto().equals(currentdocbase)) {
			docBase.setTesto(currentdocbase);
			docBase.save();
		}
		StatusMsg.deleteAllMsg(getApFull());
		//cancella le jspi
		getJspLangPages().clear();

		DBAdapter.resetHashtables(apFull.getApCode());

		//avvio del thread unico
		DBAdapter.printDebug("InitUpdateDbSvlt old used connection scheduler started....");
		// The task catches its own exceptions, because a scheduleAtFixedRate task that throws gets
		// no further runs.
		AsyncExecutor.SCHEDULER.scheduleAtFixedRate(() -> {
			//thread 2 minuti
			try {
				ConnectionPool.resetOldUsed(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, 10, 2, TimeUnit.MINUTES);

		DBAdapter.printDebug("InitUpdateDbSvlt " + this.getProjectVersionTag() + " ... thread old used connection lanciato...");
	}
	/**
	 * Appended to the jar version in LIB_VERSION and used by getVersionFull; subclasses may
	 * override it.
	 */
	protected String getSubVersionNumber() {
		return "251204pwd";
	}

}
