/*
 * Connects the generic AblServletSvlt request handling to ExcludeKeywords records. It supplies the
 * record bean and its search-criteria bean, both built from the request's getApFull value. Every
 * detail, search and row hook is left empty.
 */
package it.quamezo.help.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.help.ExcludeKeywords;
import it.quamezo.help.ExcludeKeywordsCR;
import it.quamezo.servlet.AblServletSvlt;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcludeKeywordsSvlt extends AblServletSvlt{
	public ExcludeKeywordsSvlt() {
	}
	protected DBAdapter getBean (HttpServletRequest req){
		return new ExcludeKeywords(this.getApFull(req));
	}
	protected void fillComboAfterDetail(DBAdapter dba, HttpServletRequest req, HttpServletResponse res){
	}
	protected void fillComboAfterSearch(CRAdapter bCR, HttpServletRequest req, HttpServletResponse res){
	}
	protected CRAdapter getBeanCR(HttpServletRequest req){
		return new ExcludeKeywordsCR(this.getApFull(req));		
	}
	protected void prepareNewRecord (HttpServletRequest req, HttpServletResponse res){
	}
	protected void addRows (HttpServletRequest req, HttpServletResponse res){
	}
	/**
	 * Returns true for every request, unlike HelpASvlt, whose records carry attachment and
	 * related-help child lists.
	 */
	protected boolean isSimpleServlet(HttpServletRequest req){
		return true;
	}
}
