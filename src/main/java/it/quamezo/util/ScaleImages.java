/*
 * Creates scaled copies of the JPEG files in one directory, on a background thread started as soon
 * as an instance is built. run posts a status message, calls scaleDir, writes the resulting
 * summary to a log file in the same directory and then notifies the optional callback. scaleDir
 * takes a run file named from the directory and prefix as a lock, submits one ScaleImageCallable
 * per image to a fixed-size pool and tallies successes and failures from their ResParm results.
 * All settings are fields read by that thread, so they must be in place before start is called.
 */
package it.quamezo.util;

import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 *	Classe che si occupa di creare le miniature delle immagini.
 */
public class ScaleImages extends Thread {
	/**
	 * Joined with the instance hashCode to form the status message tag, so the update in run and
	 * the update and delete in scaleDir address the same message.
	 */
	public final static String TAG_SCALE_IMAGES = "SCALE_IMAGES";
	
	private ProcessCallback processCallback = null;
	
	
	private long    scaledFactor;
	private int     scaledHeight;
	private ApplParmFull apFull;
	private String  brandFileName;
	private int     scaledWidth;
	private String  imageDir;
	private boolean checkScaled;
	private boolean useTimestamp = true;
	private String  scaledPrefix;
	/**
	 * dpi and quality are left at zero by the first two constructors, and that zero is what each
	 * image task then receives.
	 */
	private int     dpi;
	/**
	 * Size of the executor pool in scaleDir; Executors.newFixedThreadPool throws
	 * IllegalArgumentException for values below one.
	 */
	private int     maxNumberOfThread;
	private float  quality;
	private String tempDir;


	public ScaleImages(ApplParmFull apFull, String l_imageDir, 
					  String  l_scaledPrefix, 
					  long    l_scaledFactor, 
					  int     l_scaledWidth, 
					  int     l_scaledHeight,
					  boolean l_checkScaled,
					  boolean l_useTimestamp, 
					  String l_brandFileName, 
					  String l_tempDir,
					  int maxNumberOfThread
					  ) {
		super();
		setApFull(apFull);
		setImageDir(l_imageDir);
		setScaledPrefix(l_scaledPrefix);
		setScaledFactor(l_scaledFactor);
		setScaledWidth(l_scaledWidth);
		setScaledHeight(l_scaledHeight);
		setCheckScaled(l_checkScaled);
		setUseTimestamp(l_useTimestamp);
		setBrandFileName(l_brandFileName);
		setTempDir(l_tempDir);
		setMaxNumberOfThread(maxNumberOfThread);


		// start comes last so every field is set before run reads them; setters called after
		// construction race with the running thread.
		start();
	}

	
	public ScaleImages(ApplParmFull apFull, String l_imageDir, 
			  String  l_scaledPrefix, 
			  long    l_scaledFactor, 
			  int     l_scaledWidth, 
			  int     l_scaledHeight,
			  boolean l_checkScaled,
			  boolean l_useTimestamp, 
			  String l_brandFileName, 
			  String l_tempDir,
			  int maxNumberOfThread,
			  ProcessCallback callBack) {
		super();
		setApFull(apFull);
		setImageDir(l_imageDir);
		setScaledPrefix(l_scaledPrefix);
		setScaledFactor(l_scaledFactor);
		setScaledWidth(l_scaledWidth);
		setScaledHeight(l_scaledHeight);
		setCheckScaled(l_checkScaled);
		setUseTimestamp(l_useTimestamp);
		setBrandFileName(l_brandFileName);
		setTempDir(l_tempDir);
		setMaxNumberOfThread(maxNumberOfThread);
		this.setProcessCallback(callBack);
		start();
	}

	/**
	 * Impostare usa quality(compressione) e dpi
	 */
	public ScaleImages(ApplParmFull apFull, String l_imageDir, 
					  String  l_scaledPrefix, 
					  long    l_scaledFactor, 
					  int     l_scaledWidth, 
					  int     l_scaledHeight,
					  boolean l_checkScaled,
					  boolean l_useTimestamp, 
					  String l_brandFileName, 
					  String l_tempDir,
					  int maxNumberOfThread,
					  int dpi,
					  float quality
					  ) {
		super();
		setApFull(apFull);
		setImageDir(l_imageDir);
		setScaledPrefix(l_scaledPrefix);
		setScaledFactor(l_scaledFactor);
		setScaledWidth(l_scaledWidth);
		setScaledHeight(l_scaledHeight);
		setCheckScaled(l_checkScaled);
		setUseTimestamp(l_useTimestamp);
		setBrandFileName(l_brandFileName);
		setTempDir(l_tempDir);
		setMaxNumberOfThread(maxNumberOfThread);
		setDpi(dpi);
		setQuality(quality);
		
		start();
	}
	/**
	 * Command-line entry: scales one directory with no scale factor, a single worker thread, no
	 * application parameters, brand file or temp dir, then waits with join because the constructor
	 * has already started the thread.
	 */
	public static void main(String[] args) throws InterruptedException {

		System.out.println("Scale Images  Ver. 0.2");

	
		if (args.length < 4) {
			System.out.println("Utilizzare\nScaleImages dirImmagini scaledPrefix scaledWidth scaledHeight ");
			System.exit(0);
		}
		
		String dirImg       = args[0];
		String scaledPrefix = args[1];
		String scaledWidth  = args[2];
		String scaledHeight = args[3];
		new ScaleImages(null, dirImg, scaledPrefix, 0, Integer.parseInt(scaledWidth), Integer.parseInt(scaledHeight),
				true, true, null, null, 1).join();

		System.out.println("fine");
		System.exit(0);
	}

	
	/**
	 * Method scaleDir.
	 * @param l_imageDir
	 * @param l_scaledPrefix
	 * @param l_scaledFactor
	 * @param l_scaledWidth
	 * @param l_scaledHeight
	 * @param l_checkScaled
	 * @param l_useTimestamp
	 */
	private final ResParm scaleDir (      String  l_imageDir, 
									      String  l_scaledPrefix, 
									      long    l_scaledFactor, 
									      int     l_scaledWidth, 
										  int     l_scaledHeight,
										  boolean l_checkScaled,
										  boolean l_useTimestamp ) {
		
		// Separators are converted only for this directory walk; getRunFile and getLogFile still
		// build their paths from imageDir with a forward slash.
		l_imageDir = DBAdapter.convertPathToCurrentFileSystemSeparator(
				l_imageDir);
		
		ResParm rp = new ResParm();
		
		File dirTargetDir = new File(l_imageDir);

		boolean status = true;
		StringBuffer errMsg = new StringBuffer();
		
		// Each task receives the prefix followed by DBAdapter.SEPARATOR rather than the bare
		// prefix.
		String prefix = l_scaledPrefix + DBAdapter.SEPARATOR;
		
		int totFotoOk = 0;
		int totFotoKO = 0;
		
		// An existing run file means another run holds this directory and prefix, so nothing is
		// scaled, the status is false and that run file is left in place.
		if (runFileTaken(this.getRunFile())) {
			status = false;
			errMsg.append("Attenzione! Thread scale images attivo per " + l_imageDir + DBAdapter.SEPARATOR + l_scaledPrefix);
		} else {
		
			if (!dirTargetDir.exists()) {
				status = false;
				errMsg.append("Directori " + l_imageDir + " non esiste!!");
				
			} else {
				
				// The start line in the run file is only informational; a failure to write it is
				// printed and scaling goes on.
				FileWr fRun = new FileWr(this.getRunFile());
				Date d = new Date(System.currentTimeMillis()); 
				try {
					fRun.writeLine("*** Start thread: " + d.toString());
					fRun.closeFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				File[] fotos = dirTargetDir.listFiles();
				// listFiles returns null when the path cannot be listed as a directory; the empty
				// array lets the rest run with no tasks, so the run file is still deleted.
				if (fotos == null) {
					status = false;
					errMsg.append("Directori " + l_imageDir + " non leggibile!!\n\r\n\r");
					fotos = new File[0];
				}
				File theFoto = null;
				
				ExecutorService pool = Executors.newFixedThreadPool(maxNumberOfThread);
				ScaleImageCallable si;

				Vectumerator<Future<ResParm>>  vecF = new Vectumerator<Future<ResParm>>();
				// percorsi delle foto, nello stesso ordine dei Future in vecF
				List<String> fotoPaths = new ArrayList<String>();
				
				for (int i = 0; i<fotos.length; i++) {
					theFoto = fotos[i];
					
					try {
						// The suffix test ignores case, so "a.JPG" and "a.jpeg" match.
						if (theFoto.getCanonicalPath().toLowerCase().matches(".*jpe?g")){
							
							si = new ScaleImageCallable(theFoto.getCanonicalPath(), 
									    		prefix, 
									    		l_scaledFactor, 
									    		l_scaledWidth, 
									    		l_scaledHeight,
									    		l_checkScaled,
									    		l_useTimestamp);

							
							si.setAutoRotate(true);
							si.setBrandFileName(this.getBrandFileName());
							
							si.setDpi(this.getDpi());
							si.setQuality(this.getQuality());
							si.setTempDir(this.getTempDir());

							
							vecF.add(pool.submit(si));
							fotoPaths.add(theFoto.getCanonicalPath());

						}
					} catch (Exception e) {
						// getCanonicalPath can throw IOException; such a file is counted as failed
						// and gets no entry in vecF or fotoPaths, which keeps the two lists
						// aligned.
						status = false;
						errMsg.append(e.getMessage() + "\n\r\n\r");
						totFotoKO++;
					}
				}
				// shutdown accepts no further tasks but lets the submitted ones finish; the loop
				// below waits on each in turn.
				pool.shutdown();
				for (int j = 0; j <vecF.getTotNumberOfRecords(); j++) {
					Future<ResParm>  currentFuture = vecF.nextElement();
					try {
						// get blocks until that task ends; rp is replaced by each result, so the
						// object returned later is the last task's ResParm, or the fresh one when
						// no JPEG was found.
						rp  = currentFuture.get();
						System.out.println(rp.getMsg() + " ended");
						
						
						System.out.println("max thread: " + maxNumberOfThread + " - create " + j + " riduzioni su " + fotos.length);
						
				   		if (!rp.getStatus()) {
				   			errMsg.append("*** Errore foto " + fotoPaths.get(j) + ": "  + rp.getMsg() + "\n\r\n\r");
							status = false;
							totFotoKO++;
				  		} else {
				  			totFotoOk++;
							}
				  		
					} catch (Exception ex) {
						// An exception thrown inside scaleIt arrives here wrapped in an
						// ExecutionException and counts as one failed photo.
						ex.printStackTrace();
						errMsg.append("*** Errore foto " + fotoPaths.get(j) + ": "  + ex.getMessage() + "\n\r\n\r");
						status = false;
						totFotoKO++;
					}
					

				}
				
					
			}
			// Reached whether or not the directory existed, so the run file this call created is
			// removed in both cases; it is kept only when it was already taken.
			new File(this.getRunFile()).delete();					
		}
		
		// With three photos converted and none failed, the summary reports 3, 0 and a total of 3.
		rp.setStatus(status);
		rp.setMsg("\n\r\n\r ******** FINE CONVERSIONE FOTO ******* \n\r\n\r" +
				"Foto convertite correttamente: " + totFotoOk + "\n\r\n\r" +
				"Foto NON CONVERTITE: " + totFotoKO + "\n\r\n\r TOT FOTO: " + (totFotoKO + totFotoOk));
		
		
		// Any failure replaces that summary with the error list alone.
		if (!status) {
			rp.setMsg("\n\r\n\r ######## ELENCO ERRORI #######\n\r\n\r" + errMsg.toString());
		}
		
		// Same tag as the message posted in run, now overwritten with the completion text.
		StatusMsg.updateMsgByTag(this.getApFull(),
				TAG_SCALE_IMAGES + "_" + this.hashCode(), 
				"Ridimensionamento immagini dir " + this.getImageDir() + " concluso. tot foto: " + (totFotoKO + totFotoOk));

		try {
			// The completion message stays visible for about five seconds before it is removed; an
			// interrupt just ends the wait early.
			sleep(5000);
		} catch (Exception e) {
		}
		StatusMsg.deleteMsgByTag(this.getApFull(), TAG_SCALE_IMAGES + "_" + this.hashCode());

		
		return rp;
	}
	
	@Override
	public void run() {
		
		StatusMsg.updateMsgByTag(this.getApFull(),
				TAG_SCALE_IMAGES + "_" + this.hashCode(), 
				"Ridimensionamento immagini dir " + this.getImageDir() + " " + this.getScaledPrefix() + " in corso..");
		
		
		// scaleDir runs on this thread and waits on every future, so all image tasks have finished
		// by the time the summary is logged.
		ResParm rp = scaleDir(this.getImageDir(), 
							  this.getScaledPrefix(), 
							  this.getScaledFactor(), 
							  this.getScaledWidth(), 
							  this.getScaledHeight(),
							  this.isCheckScaled(),
							  this.isUseTimestamp());

		System.out.println(rp.getMsg());
		// The log file sits in the image directory and is named from the scaled prefix; a write
		// error is only printed.
		FileWr logFile = new FileWr(this.getLogFile());
		try {
			logFile.writeLine(rp.getMsg());
			logFile.closeFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The callback runs only after the log is written, and not at all if scaleDir or the
		// logging throws an unchecked exception.
		if (this.getProcessCallback() != null) this.getProcessCallback().onProcessingComplete();
	}


	/**
	 * Returns the scaledFactor.
	 * @return long
	 */
	public long getScaledFactor() {
		return scaledFactor;
	}

	/**
	 * Returns the scaledHeight.
	 * @return int
	 */
	public int getScaledHeight() {
		return scaledHeight;
	}

	/**
	 * Returns the scaledPrefix.
	 * @return String
	 */
	public String getScaledPrefix() {
		return scaledPrefix;
	}

	/**
	 * Returns the scaledWidth.
	 * @return int
	 */
	public int getScaledWidth() {
		return scaledWidth;
	}

	/**
	 * Sets the scaledFactor.
	 * @param dimension The scaledFactor to set
	 */
	public void setScaledFactor(long dimension) {
		this.scaledFactor = dimension;
	}

	/**
	 * Sets the scaledHeight.
	 * @param scaledHeight The scaledHeight to set
	 */
	public void setScaledHeight(int scaledHeight) {
		this.scaledHeight = scaledHeight;
	}

	/**
	 * Sets the scaledPrefix.
	 * @param scaledPrefix The scaledPrefix to set
	 */
	public void setScaledPrefix(String scaledPrefix) {
		this.scaledPrefix = scaledPrefix;
	}

	/**
	 * Sets the scaledWidth.
	 * @param scaledWidth The scaledWidth to set
	 */
	public void setScaledWidth(int scaledWidth) {
		this.scaledWidth = scaledWidth;
	}

	/**
	 * Returns the imageDir.
	 * @return String
	 */
	public String getImageDir() {
		return imageDir == null ? "" : imageDir.trim();
	}

	/**
	 * Sets the imageDir.
	 * @param theImageDir The imageDir to set
	 */
	public void setImageDir(String theImageDir) {
		this.imageDir = theImageDir;
	}

	/**
	 * Returns the checkScaled.
	 * @return boolean
	 */
	public boolean isCheckScaled() {
		return checkScaled;
	}

	/**
	 * Sets the checkScaled.
	 * @param checkScaled The checkScaled to set
	 */
	public void setCheckScaled(boolean checkScaled) {
		this.checkScaled = checkScaled;
	}

	/**
	 * Returns the run file path.
	 * @return String
	 */
	public String getRunFile() {
		// One run file per directory and prefix: two runs on the same directory with different
		// prefixes do not block each other.
		return this.getImageDir() + "/__RUN_" + this.getScaledPrefix() + ".txt";
	}

	/**
	 * Returns the logFile.
	 * @return String
	 */
	public String getLogFile() {
		return this.getImageDir() + "/__LOG_" + this.getScaledPrefix() + ".log";
	}

	/** Creates the run file in one step; true when it was already there. ScaleImages2 uses it too. */
	static boolean runFileTaken(String runFile) {
		try {
			// createNewFile checks and creates in one step, so of two concurrent callers only one
			// sees false here and proceeds; an IOException is reported as not taken, which lets
			// the run go ahead.
			return !new File(runFile).createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the useTimestamp.
	 * @return boolean
	 */
	public boolean isUseTimestamp() {
		return useTimestamp;
	}

	/**
	 * Sets the useTimestamp.
	 * @param usaTimeStamp The useTimestamp to set
	 */
	public void setUseTimestamp(boolean usaTimeStamp) {
		this.useTimestamp = usaTimeStamp;
	}

	/**
	 * Returns the brandFileName.
	 * @return String

	 */
	public String getBrandFileName() {
		return brandFileName;
	}

	/**
	 * Sets the brandFileName.
	 * @param brandFileName The brandFileName to set
	 */
	public void setBrandFileName(String brandFileName) {
		this.brandFileName = brandFileName;
	}

	/**
	 * Returns the dpi.
	 * @return int

	 */
	public int getDpi() {
		return dpi;
	}

	/**
	 * Sets the dpi.
	 * @param dpi The dpi to set
	 */
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	/**
	 * Returns the quality.
	 * @return float
	 */
	public float getQuality() {
		return quality;
	}

	/**
	 * Sets the quality.
	 * @param quality The quality to set
	 */
	public void setQuality(float quality) {
		this.quality = quality;
	}

	public ApplParmFull getApFull() {
		return apFull;
	}

	public void setApFull(ApplParmFull applParm) {
		this.apFull = applParm;
	}

	public String getTempDir() {
		return (this.tempDir == null ? "" : this.tempDir.trim());
	}

	public void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}

	public int getMaxNumberOfThread() {
		return maxNumberOfThread;
	}

	public void setMaxNumberOfThread(int maxNumberOfThread) {
		this.maxNumberOfThread = maxNumberOfThread;
	}

	/**
	 * @return the processCallback
	 */
	public ProcessCallback getProcessCallback() {
		return processCallback;
	}

	/**
	 * @param processCallback the processCallback to set
	 */
	public void setProcessCallback(ProcessCallback processCallback) {
		this.processCallback = processCallback;
	}

}
