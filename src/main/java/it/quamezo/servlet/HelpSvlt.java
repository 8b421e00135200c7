/*
 * Admin servlet serving help text for forms. _fetchFieldHelp looks up a column's label and tooltip
 * in TableDesc, and _fetchTableHelp looks up a table's help and title in Access. Both derive the
 * table from an element id and reply with a JSON string, or an empty body when no text exists.
 * otherCommands runs the field lookup, and the login check lets the user with id 1 through.
 */
package it.quamezo.servlet;

import it.quamezo.common.Access;
import it.quamezo.common.AccessCR;
import it.quamezo.common.TableDesc;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet(urlPatterns = { "/admin/config/Help.abl" })
public class HelpSvlt extends AblServletSvlt{
	
	@Override
	protected boolean checkLoginProfile(HttpServletRequest req) {
		try {
			// With no logged-in user, the login page is forced but true is returned. For any user
			// other than id 1, the page is forced too, the two session login attributes are
			// dropped and false is returned.
			if (getLoginUser(req)==null) {
				forceJspPage(getLoginPage(null,null), req);
				return true;
			}
		    if (getLoginUser(req).getId_users()==1L) {
		    	return true;
		    }
		    forceJspPage(super.getLoginPage(null,null), req);
			req.getSession().removeAttribute("loginUser_id");
			req.getSession().removeAttribute("utenteLogon");
			return false;
		} catch (Exception e) {
			handleDebug(e);
			return false;
		}	
	}	

	@Override
	protected void fillComboAfterDetail(DBAdapter beanA,HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected void fillComboAfterSearch(CRAdapter CR,HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req) {
		return new Access(getApFull(req));
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req) {
		return new AccessCR(getApFull(req));
	}
	@Override
	protected boolean isSimpleServlet(HttpServletRequest req) {
		return false;
	}
	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res) {		
	}
	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res) {
	}
	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		_fetchFieldHelp(req,res);
	}
	
	public void _fetchFieldHelp(HttpServletRequest req, HttpServletResponse res){
		
        String id_name    = getRequestParameter(req,"id_name");
        String fieldName   = getRequestParameter(req,"fieldName");
        ApplParmFull apFull= getApFull(req);
        TableDesc bean     = new TableDesc(apFull);
        String beanName    = "";
        // Ids of three characters or fewer skip getTableFromId, and the lookup runs with an empty
        // table name.
        if (id_name.length()>3) {
            beanName      = DBAdapter.getTableFromId(id_name);
        }
        bean.findByTabellaColonna(beanName, fieldName);
        // An empty tooltip sends an empty body even when a label exists, so the reply is either
        // empty or a JSON object with label and tooltip.
        if (bean.getToolTip().isEmpty()) {
            sendHtmlMsgResponse(req,res,"");
        } else {
        	JSONObject jso=new JSONObject();
        	jso.put("label", bean.getLabel());
        	jso.put("tooltip", bean.getToolTip());
    		sendHtmlMsgResponse(req,res,jso.toString());
        }
	}
	
	public void _fetchTableHelp(HttpServletRequest req, HttpServletResponse res){
		
        String id_name    = getRequestParameter(req,"id_name");
        ApplParmFull apFull= getApFull(req);
        Access bean     = new Access(apFull);
        String beanName    = "";
        if (id_name.length()>3) {
            beanName      = DBAdapter.getTableFromId(id_name);
        }
        bean.findByPrimaryKey(beanName);
        // Same rule as the field help: empty help text gives an empty reply. Otherwise the JSON
        // has "help" and "title", the title taken from the descrizione.
        if (bean.getHelp().isEmpty()) {
            sendHtmlMsgResponse(req,res,"");
        } else {
        	JSONObject jso=new JSONObject();
    		jso.put("help", bean.getHelp());
        	jso.put("title", bean.getDescrizione());
    		sendHtmlMsgResponse(req,res,jso.toString());
        }
	}
	
	

}
