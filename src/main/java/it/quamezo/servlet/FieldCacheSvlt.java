/*
 * Admin servlet for a cache of tag/value pairs. Searches list FieldCache rows through
 * FieldCacheCR, and put the known tags in the request for the filter combo. _updateFieldCache
 * saves a new tag/value pair only when a lookup does not already find it.
 */
package it.quamezo.servlet;

import it.quamezo.common.FieldCache;
import it.quamezo.common.FieldCacheCR;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/admin/config/FieldCache.abl" })
public class FieldCacheSvlt extends AblServletSvlt{
	private static final long serialVersionUID = 990103554489568023L;
	
	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterDetail(DBAdapter bean,HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CR,HttpServletRequest req, HttpServletResponse res) {
        // The tag list is stored under "listaFieldTag" after every search, so it is rebuilt each
        // time rather than kept between requests.
        req.setAttribute("listaFieldTag",new FieldCache(getApFull()).findTags());
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new FieldCache(getApFull(req));
	}
	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new FieldCacheCR(getApFull(req));
	}
	
	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {		
	}

	@Override
	protected boolean isSimpleServlet(HttpServletRequest req) {
		return true;
	}

	public void _updateFieldCache(HttpServletRequest req, HttpServletResponse res){
		ApplParmFull apFull=getApFull(req);
		String l_tag=getRequestParameter(req,"t");
		String l_value=getRequestParameter(req,"v");
		// Both "t" and "v" must be non-empty; otherwise the call does nothing and writes no
		// response of its own.
		if (!l_tag.isEmpty() && !l_value.isEmpty()) {
			FieldCache fc=new FieldCache(apFull);
			//verifica se il tag esiste, altrimenti lo salva
			fc.findByTagValore(l_tag, l_value);
			// A DB state of 0 after the lookup is taken as no matching row, so calling twice with
			// the same pair saves it once. The value goes into the descrizione field.
			if (fc.getDBState()==0) {
				fc.setFieldTag(l_tag);
				fc.setDescrizione(l_value);
				fc.save();
			}
		}
	}
	
	

}
