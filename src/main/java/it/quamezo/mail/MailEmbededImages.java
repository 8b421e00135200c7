package it.quamezo.mail;

/**
 * Immagine da inserire inline in una mail html: il file, il content id con cui l'html la
 * richiama (src="cid:...") e il nome dell'immagine.
 */
public class MailEmbededImages {

	private String fileName;
	private String cid;
	private String imageName;

	/**
	 * @param l_fileName nome o percorso del file immagine
	 * @param l_cid content id, senza parentesi angolari
	 * @param l_imageName nome dell'immagine
	 */
	public MailEmbededImages(String l_fileName, String l_cid, String l_imageName) {
		fileName = l_fileName;
		cid = l_cid;
		imageName = l_imageName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getCid() {
		return cid;
	}

	public String getImageName() {
		return imageName;
	}
}
