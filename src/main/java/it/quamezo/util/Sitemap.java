package it.quamezo.util;

import java.io.IOException;

/**
 * File xml per Sitemap
 * 
 */
@Deprecated
public class  Sitemap extends FileWr {
	public static final String SM_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urlset\txmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">";
	public static final String SM_END = "</urlset>";

	// costanti per il changefreq tag
	public static final String C_F_HOURLY = "hourly";
	public static final String C_F_ALWAYS = "always";
	public static final String C_F_DAILY = "daily";
	public static final String C_F_WEEKLY = "weekly";
	public static final String C_F_YEARLY = "yearly";
	public static final String C_F_MONTHLY = "monthly";
	public static final String C_F_NEVER = "never";
	
	public static final String SM_START_xx = "<?xml version='1.0' encoding='UTF-8'?>\n<urlset\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
			"\t\txsi:schemaLocation=\"http://www.sitemaps.org/schemas/sitemap/0.9\"\n" +
			"\t\turl=\"http://www.sitemaps.org/schemas/sitemap/0.9/sitemap.xsd\"\n" +
			"\t\txmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">";


	/**
	 * The XML header is written at construction, so every url added comes after it.
	 */
	public Sitemap(String f) {
		super(f);
		startSitemap();
	}

	public Sitemap(String f, boolean b) {
		super(f, b);
		startSitemap();
	}
	

	/**
	 * Inserisce un url nel file xml. Gli argomenti passati 
	 * permettono di definire i tag previsti dalla specifica 
	 * (loc, lastmod, changefreq, priority)
	 * 
	 * @param loc
	 *            stringa contenente l'indirizzo web
	 * @param lastMod
	 *            stringa in formato yyyy-mm-dd
	 * @param changeFreq
	 *            stringa possibilmente costante dalle costanti di classe "C_F_"
	 * @param priority
	 *            da 0.0 a 1.0
	 * @return true se non errore in scrittura su file
	 */
	public boolean addUrl(String loc, String lastMod, String changeFreq, double priority) {

		StringBuffer url = new StringBuffer();

		url.append("\t<url>\n\t\t<loc>");
		// Only "&" is escaped; the rest of loc is written as given.
		url.append(loc.replaceAll("&", "&amp;"));
		url.append("</loc>\n");
		
		if (lastMod != null) {
			url.append("\t\t<lastmod>");
			url.append(lastMod);
			url.append("</lastmod>\n");
		}
		if (changeFreq != null) {
			url.append("\t\t<changefreq>");
			url.append(changeFreq);
			url.append("</changefreq>\n");
		}
		// A priority of 0 leaves the tag out, so 0.0 can never be written explicitly.
		if (priority != 0) {
			url.append("\t\t<priority>");
			// The double is written in Java notation, e.g. 0.5 as "0.5" and 1 as "1.0".
			url.append(priority);
			url.append("</priority>\n");
		}
		url.append("\t</url>");
		try {
			return this.writeLine(url.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	

	private boolean startSitemap() {
		try {
			return this.writeLine(SM_START);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void closeFile() {
		try {
			// The closing urlset tag has to be written before the underlying file is closed.
			this.writeLine(SM_END);
			super.closeFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
