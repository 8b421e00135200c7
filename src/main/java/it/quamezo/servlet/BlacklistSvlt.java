/*
 * Admin servlet at /admin/config/Blacklist.abl that edits Blacklist records by giving its
 * superclass Blacklist and BlacklistCR beans. Its list-filling, new-record and row hooks are all
 * empty, so it sets no extra request attributes.
 */
package it.quamezo.servlet;

import it.quamezo.common.Blacklist;
import it.quamezo.common.BlacklistCR;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/admin/config/Blacklist.abl"})
public class BlacklistSvlt extends AblServletSvlt
{
    // Fixes the serialization identity of this servlet class.
    private static final long serialVersionUID = -6165136501335760655L;

    protected void fillComboAfterDetail(DBAdapter beanA, HttpServletRequest request, HttpServletResponse response)
    {
    }

    @Override
    protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest request, HttpServletResponse response) {
    
    }

    protected DBAdapter getBean(HttpServletRequest request)
    {
        return (DBAdapter)(new Blacklist(getApFull(request)));
    }

    protected CRAdapter getBeanCR(HttpServletRequest request)
    {
        return new BlacklistCR(getApFull(request));
    }

    protected  boolean isSimpleServlet(HttpServletRequest request)
    {
        return false;
    }

    protected void prepareNewRecord(HttpServletRequest request, HttpServletResponse response)
    {

    }

    protected void addRows(HttpServletRequest request, HttpServletResponse response)
    {

    }

}
