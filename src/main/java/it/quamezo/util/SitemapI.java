package it.quamezo.util;

import it.quamezo.db.ApplParmFull;

/**
 * Implemented by classes that write a complete sitemap into the named file.
 */
public interface SitemapI {
	/** costruisce la Sitemap nel file indicato
	 * 
	 * @param sitemapFileName
	 * @param p
	 * @return true se la sitemap e' stata costruita
	 */
	public boolean buildSitemap(String sitemapFileName, ApplParmFull p);
}
