package it.quamezo.util;

import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Riduce le dimensioni e la qualita delle fotos
 * 
 */
public class ScaleImages2 extends Thread {
	/**
	 * Status message tags are this prefix plus "_" and the instance hashCode, so each running
	 * instance updates and deletes only its own message.
	 */
	public static final String TAG_SCALE_IMAGES = "SCALE_IMAGES";
	private long scaledFactor;
	private int scaledHeight;
	private ApplParmFull apFull;

	private String brandFileName;
	private int scaledWidth;

	private String imageDir;

	private boolean checkScaled;
	private boolean useTimestamp = true;
	private String scaledPrefix;
	private int dpi;
	private float quality;
	private String tempDir;

	/**
	 * 
	 * @param l_imageDir
	 *            directorio dove sono contenute le foto da riidimensionare e alleggerire
	 * @param l_scaledPrefix
	 *            prefisso delle foto di destinazione
	 * @param l_scaledFactor
	 *            rapporto tra altezza e larghezza
	 * @param l_scaledWidth
	 *            massima ampiezza per l'immagine
	 * @param l_scaledHeight
	 *            altezza per l'immagine
	 * @param l_checkScaled
	 *            se true controlla se l'immagine e' gia riscalata
	 * @param l_useTimestamp
	 * @param brandFileName
	 * @param tempDir
	 */
	public ScaleImages2(ApplParmFull apFull, String l_imageDir, String l_scaledPrefix, long l_scaledFactor, int l_scaledWidth, int l_scaledHeight,
			boolean l_checkScaled, boolean l_useTimestamp, String brandFileName, String tempDir) {
		setApFull(apFull);
		setImageDir(l_imageDir);
		setScaledPrefix(l_scaledPrefix);
		setScaledFactor(l_scaledFactor);
		setScaledWidth(l_scaledWidth);
		setScaledHeight(l_scaledHeight);
		setCheckScaled(l_checkScaled);
		setUseTimestamp(l_useTimestamp);
		setBrandFileName(brandFileName);
		setTempDir(tempDir);
		// start() must stay last because run() reads these fields, so building the object already
		// launches the scan. With this constructor dpi and quality keep their defaults 0 and 0.0f
		// and are passed to ScaleImage as such.
		start();
	}

	/**
	 * 
	 * @param l_imageDir
	 *            directorio dove sono contenute le foto da riidimensionare e alleggerire
	 * @param l_scaledPrefix
	 *            prefisso delle foto di destinazione
	 * @param l_scaledFactor
	 *            rapporto tra altezza e larghezza
	 * @param l_scaledWidth
	 *            massima ampiezza per l'immagine
	 * @param l_scaledHeight
	 *            altezza per l'immagine
	 * @param l_checkScaled
	 *            se true controlla se l'immagine e' gia riscalata
	 * @param l_useTimestamp
	 * @param brandFileName
	 * @param tempDir
	 * @param dpi
	 * @param quality
	 */
	public ScaleImages2(ApplParmFull apFull, String l_imageDir, String l_scaledPrefix, long l_scaledFactor, int l_scaledWidth, int l_scaledHeight,
			boolean l_checkScaled, boolean l_useTimestamp, String brandFileName, String tempDir, int dpi, float quality) {
		setApFull(apFull);
		setImageDir(l_imageDir);
		setScaledPrefix(l_scaledPrefix);
		setScaledFactor(l_scaledFactor);
		setScaledWidth(l_scaledWidth);
		setScaledHeight(l_scaledHeight);
		setCheckScaled(l_checkScaled);
		setUseTimestamp(l_useTimestamp);
		setBrandFileName(brandFileName);
		setTempDir(tempDir);
		setDpi(dpi);
		setQuality(quality);
		// start() must stay last so run() sees dpi and quality as well as the other fields.
		start();
	}


	/**
	 * @param args
	 *            0=dirFoto 1=prefisso immagini convertite 2= larghezza 3= altezza
	 */
	public static void main(String[] args) throws InterruptedException {
		System.out.println("Scale Images  Ver. 0.2");
		if (args.length < 4) {
			System.out.println("Utilizzare\nScaleImages dirImmagini scaledPrefix scaledWidth scaledHeight ");
			System.exit(0);
		}
		String dirImg = args[0];
		String scaledPrefix = args[1];
		String scaledWidth = args[2];
		String scaledHeight = args[3];
		new ScaleImages2(null, dirImg, scaledPrefix, 0, Integer.parseInt(scaledWidth), Integer.parseInt(scaledHeight),
				true, true, null, null).join();

		System.out.println("fine");
		System.exit(0);
	}


	/**
	 * Ridimensiona le foto jpg della directory
	 * 
	 * @param l_imageDir
	 * @param l_scaledPrefix
	 * @param l_scaledFactor
	 * @param l_scaledWidth
	 * @param l_scaledHeight
	 * @param l_checkScaled
	 * @param l_useTimestamp
	 * @return
	 */
	private final ResParm scaleDir(String l_imageDir, String l_scaledPrefix, long l_scaledFactor, int l_scaledWidth, int l_scaledHeight,
			boolean l_checkScaled, boolean l_useTimestamp) {
		ResParm rp = new ResParm();
		File dirTargetDir = new File(l_imageDir);
		boolean status = true;
		StringBuffer errMsg = new StringBuffer();
		// ScaleImage receives the prefix already followed by DBAdapter.SEPARATOR.
		String prefix = l_scaledPrefix + DBAdapter.SEPARATOR;

		int totFotoOk = 0;
		int totFotoKO = 0;

		// The run file works as a lock for one directory and prefix. While it exists, another
		// instance for the same pair touches no photo and only reports an error.
		if (ScaleImages.runFileTaken(getRunFile())) {
			status = false;
			errMsg.append("Attenzione! Thread scale images attivo per " + l_imageDir + DBAdapter.SEPARATOR + l_scaledPrefix);
		} else {

			if (!dirTargetDir.exists()) {
				status = false;
				errMsg.append("Directori " + l_imageDir + " non esiste!!");
			} else {
				// The start line is written only once the directory is known to exist. An IOException here is
				// printed and the scan still goes on.
				FileWr fRun = new FileWr(getRunFile());
				Date d = new Date(System.currentTimeMillis());
				try {
					fRun.writeLine("*** Start thread: " + d.toString());
					fRun.closeFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				File fotos[] = dirTargetDir.listFiles();
				if (fotos == null) {
					fotos = new File[0];
					status = false;
					errMsg.append("Directori " + l_imageDir + " non leggibile!!");
				}
				File theFoto = null;

				// Each file is handled on its own. A failed scale or an exception adds to
				// totFotoKO, and the loop goes on with the next file.
				for (File element : fotos) {
					theFoto = element;
					try {
						// Matches any path ending in "jpg" or "jpeg" in any case, such as ".JPG".
						if (theFoto.getCanonicalPath().toLowerCase().matches(".*jpe?g")) {
							ScaleImage si = new ScaleImage(theFoto.getCanonicalPath(), prefix, l_scaledFactor, l_scaledWidth, l_scaledHeight, l_checkScaled,
									l_useTimestamp);
							si.setAutoRotate(true);
							//costanti da configurare
							si.setBrandFileName(getBrandFileName());
							si.setDpi(getDpi());
							si.setQuality(getQuality());
							si.setTempDir(getTempDir());
							
							// rp is reused for each photo, and its status and message are
							// overwritten after the loop. Per-photo outcomes survive only in
							// errMsg and the counters.
							rp = si.scaleIt();
							System.out.println(rp.getMsg());

							if (!rp.getStatus()) {
								errMsg.append("*** Errore foto " + theFoto.getCanonicalPath() + ": " + rp.getMsg() + "\n\r\n\r");
								status = false;
								totFotoKO++;
							} else {
								totFotoOk++;
							}
						}
					} catch (Exception e) {
						status = false;
						errMsg.append(e.getMessage() + "\n\r\n\r");
						totFotoKO++;
					}
				}

			}
			// Reached only by the instance that passed the lock check, so another running
			// instance's marker is left in place.
			new File(getRunFile()).delete();
		}

		rp.setStatus(status);
		rp.setMsg("\n\r\n\r ******** FINE CONVERSIONE FOTO ******* \n\r\n\r"
				+ "Foto convertite correttamente: " + totFotoOk + "\n\r\n\r" +
				"Foto NON CONVERTITE: " + totFotoKO + "\n\r\n\r" +
				" TOT FOTO: " + (totFotoKO + totFotoOk)
				);
		
		// When any photo failed, the message becomes the error list alone, without the counts.
		if (!status) {
			rp.setMsg("\n\r\n\r ######## ELENCO ERRORI #######\n\r\n\r" + errMsg.toString());
		}
		
		StatusMsg.updateMsgByTag(getApFull(), TAG_SCALE_IMAGES +"_" + this.hashCode() , "Ridimensionamento immagini dir " + this.getImageDir() + " concluso. tot foto: " + ( totFotoKO + totFotoOk));
		
		// Keeps the final status message visible about five seconds before it is deleted. run()
		// writes the log only after this wait.
		try{
			this.sleep(5000);
		}catch (Exception e) {
		}
		StatusMsg.deleteMsgByTag(getApFull(), TAG_SCALE_IMAGES +"_" + this.hashCode());
		
		
		return rp;

	}

	@Override
	public void run() {
		StatusMsg.updateMsgByTag(getApFull(), TAG_SCALE_IMAGES +"_" + this.hashCode() , "Ridimensionamento immagini dir " + this.getImageDir() + " "+ this.getScaledPrefix() +" in corso..");
		ResParm rp = scaleDir(getImageDir(), getScaledPrefix(), getScaledFactor(), getScaledWidth(), getScaledHeight(), isCheckScaled(), isUseTimestamp());
		System.out.println(rp.getMsg());
		// The log goes next to the photos: dir "/data/img" with prefix "small" gives
		// "/data/img/__LOG_small.log".
		FileWr logFile = new FileWr(getLogFile());
		try {
			logFile.writeLine(rp.getMsg());
			logFile.closeFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	public long getScaledFactor() {
		return scaledFactor;
	}


	public void setScaledFactor(long scaledFactor) {
		this.scaledFactor = scaledFactor;
	}


	public int getScaledHeight() {
		return scaledHeight;
	}


	public void setScaledHeight(int scaledHeight) {
		this.scaledHeight = scaledHeight;
	}


	public String getScaledPrefix() {
		return scaledPrefix;
	}


	public void setScaledPrefix(String scaledPrefix) {
		this.scaledPrefix = scaledPrefix;
	}


	public int getScaledWidth() {
		return scaledWidth;
	}


	public void setScaledWidth(int scaledWidth) {
		this.scaledWidth = scaledWidth;
	}


	public String getImageDir() {
		// Null becomes "" and surrounding blanks are removed. The run file and log file paths are
		// built from this value.
		return imageDir == null ? "" : imageDir.trim();
	}


	public void setImageDir(String theImageDir) {
		this.imageDir = theImageDir;
	}


	public boolean isCheckScaled() {
		return checkScaled;
	}


	public void setCheckScaled(boolean checkScaled) {
		this.checkScaled = checkScaled;
	}


	public String getRunFile() {
		// Example: dir " /data/img " with prefix "small" gives "/data/img/__RUN_small.txt".
		return getImageDir() + "/__RUN_" + getScaledPrefix() + ".txt";
	}


	public String getLogFile() {
		return getImageDir() + "/__LOG_" + getScaledPrefix() + ".log";
	}


	public boolean isUseTimestamp() {
		return useTimestamp;
	}


	public void setUseTimestamp(boolean useTimestamp) {
		this.useTimestamp = useTimestamp;
	}


	public String getBrandFileName() {
		return brandFileName;
	}


	public void setBrandFileName(String brandFileName) {
		this.brandFileName = brandFileName;
	}


	public int getDpi() {
		return dpi;
	}


	public void setDpi(int dpi) {
		this.dpi = dpi;
	}


	public float getQuality() {
		return quality;
	}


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
		return tempDir == null ? "" : tempDir.trim();
	}


	public void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}



}
