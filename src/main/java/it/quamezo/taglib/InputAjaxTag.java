/*
 * Turns the buffered body of a JSP tag into an AJAX lookup widget. doStartTag asks for the body to
 * be buffered. doAfterBody finds the first <input> in the body, treats it as the search field, and
 * rebuilds the markup into bodyString. The rebuilt markup adds a hidden input that holds the bound
 * value, keyboard handlers that call the client-side Ab functions, icon links, and an empty list
 * div for the results. doEndTag prints bodyString and then clears it. The action URL is rewritten
 * first, so that $id parameters read live jQuery values, and the hidden value is read by
 * reflection from a bean found in the request.
 */
package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;
import it.quamezo.util.StringTokenizer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Uses getApFull for label translation and getReq for request attributes, both inherited from
 * AbstractDbTag.
 */
public class InputAjaxTag extends AbstractDbTag {

	private static final long serialVersionUID = -3204040047680151L;
	private String returndata, nextacion, javascriptmodify, javascriptnew;
	private String boundcolumn, bean, action, formid, lang;
	private DBAdapter dbadapter;
	/**
	 * Holds the markup built by doAfterBody; doEndTag prints it and sets it back to null, so it is
	 * not carried over when the handler is used again.
	 */
	private StringBuilder bodyString;
	/**
	 * A zero nchar selects the search-button variant, a listminwidth of zero or less falls back to
	 * 150 in its getter, and an nrow of 12 leaves the action URL unchanged.
	 */
	private long nchar = 0, listminwidth = 0, nrow = 12;
	private boolean usesubmit = false, usemono = false;
	private String resultboundcolumn;
	private String mandatory, mandatorydesc;

	public int doAfterBody() throws JspException {
		try {
			String temp = "";
			String nuovoRecordS = getApFull().translate("Nuovo Record", getLang());
			String modicicaRecordS = getApFull().translate("Modifica Record", getLang());
			String pulisciCampiS = getApFull().translate("Pulisci Campi", getLang());
			String cercaS = getApFull().translate("Ricerca", getLang());
			// The $id substitution must run before pageRow is inserted, because both steps work on
			// the same URL text.
			String theAction = transformActionJqueryVal(getAction());
			if (getNrow() != 12) {
				// Every "?" gets the parameter. For example, nrow 20 turns "list.do?a=1" into
				// "list.do?pageRow=40&a=1".
				theAction = theAction.replace("?", "?pageRow=" + (getNrow() * 2) + "&");
			}
			// An empty trimmed body skips all building, so bodyString stays null and doEndTag
			// prints an empty string.
			String body = getBodyContent().getString().trim();

			if (!body.isEmpty()) {
				String hiddenBoundColumn = getBoundcolumn() == null ? "" : getBoundcolumn();
				StringBuilder boundColumnHiddenFiled = new StringBuilder();

				if (!hiddenBoundColumn.isEmpty()) {
					boundColumnHiddenFiled.append("<input  type=\"hidden\" readonly name=\"").append(hiddenBoundColumn)
							.append("\" id=\"").append(hiddenBoundColumn).append("\" value=\"");

					// When resultboundcolumn is set, it decides the hidden value instead of
					// boundcolumn; the id and name still come from boundcolumn.
					if (getResultboundcolumn() != null) {
						boundColumnHiddenFiled.append(escapeHtmlAttribute(getResultBoundcolumnValue()));
					} else {
						boundColumnHiddenFiled.append(escapeHtmlAttribute(getBoundcolumnValue()));
					}

					boundColumnHiddenFiled.append("\"");

					if (!getMandatory().isEmpty()) {
						boundColumnHiddenFiled.append(" mandatory=\"").append(getMandatory()).append("\"");
						if (!getMandatorydesc().isEmpty()) {
							boundColumnHiddenFiled.append(" mandatory-desc=\"").append(getMandatorydesc()).append("\"");
						}
					}

					boundColumnHiddenFiled.append("/>");
				}
				StringBuilder divAj = new StringBuilder("<div class='box box-lookup bg-white rounded shadow-sm mt-1'  role='button' ");
				// getListminwidth never returns zero or less, so this style is always written, for
				// example min-width:150px when nothing was set.
				if (getListminwidth() > 0) {
					divAj.append(" style=\"min-width:").append(getListminwidth()).append("px;\"");
				}
				divAj.append("><div id=\"");
				String boundColumnNoId;
				// The list div name drops the first three characters and capitalises the rest. For
				// example, "CODcity" gives "listaCity". Names of three characters or fewer fall
				// back to resultboundcolumn, and then to a name built from
				// DBAdapter.getTimeNameForFileUpload.
				if (getBoundcolumn() != null && getBoundcolumn().length() > 3) {
					boundColumnNoId = getBoundcolumn().substring(3);
				} else {
					if (getResultboundcolumn() != null && getResultboundcolumn().length() > 3) {
						boundColumnNoId = getResultboundcolumn().substring(3);
					} else {
						boundColumnNoId = "div_" + DBAdapter.getTimeNameForFileUpload();
					}
				}

				String divListName = "lista" + boundColumnNoId.substring(0, 1).toUpperCase()
						+ boundColumnNoId.substring(1);
				divAj.append(divListName).append("\" class='box-body'");
				divAj.append("></div></div>");
				// A body without <input> gives -1 here, so the substring throws. The outer catch
				// then turns that into a JspException.
				int inputIdx = body.indexOf("<input");
				temp = body.substring(inputIdx);
				int searchTextId = temp.indexOf("name=\"");
				if (searchTextId < 0) {
					throw new JspException("search input has no name attribute");
				}
				// Six characters skip past name=" to reach the field name, which runs up to the
				// next quote. For example, name="cityTxt" gives cityTxt.
				String searchTxt = temp.substring(searchTextId + 6);

				searchTxt = searchTxt.substring(0, searchTxt.indexOf("\""));

				StringBuilder jscriptReturnData = new StringBuilder();
				// This is a substring test. An empty hiddenBoundColumn, or a returndata such as
				// "CODcityName", counts as already present, so the bound and search fields are not
				// prepended.
				if (getReturndata().contains(hiddenBoundColumn) == false) {
					jscriptReturnData.append(getFormid()).append(".").append(hiddenBoundColumn).append(",")
							.append(getFormid()).append(".").append(searchTxt);
				}

				StringBuilder clearDiv = new StringBuilder("<span class=\"input-group-text  \"><a href=\"javascript:Ab.clrField('"
						+ getFormid() + "','");
				clearDiv.append(hiddenBoundColumn).append("','").append(searchTxt);
				// Each token adds one form reference to the return list and one field to the clear
				// call. With formid "main" and returndata "zip, ,prov:P", the return list becomes
				// "main.CODcity,main.cityTxt,main.zip,,main.prov:P", and the clear call gets
				// 'zip','prov'.
				StringTokenizer st = new StringTokenizer(getReturndata(), ",");
				while (st.hasMoreTokens()) {

					String token = st.nextToken().trim();

					// A blank token keeps an empty slot in the return list, so the positions that
					// follow stay aligned. It adds nothing to the clear call.
					if (token.isEmpty()) {
						jscriptReturnData.append(",");
						continue;
					}
					if (jscriptReturnData.length() != 0) {
						jscriptReturnData.append(",");
					}
					jscriptReturnData.append(getFormid()).append(".").append(token);
					clearDiv.append("','");
					// Only the part before ":" names the field to clear. The whole token, with its
					// suffix, goes into the return list.
					if (token.contains(":")) {
						clearDiv.append(token.split(":")[0]);
					} else {
						clearDiv.append(token);
					}
				}

				clearDiv.append("')\"><i class=\"fa fa-refresh fa-sm\" title=\"");
				clearDiv.append(pulisciCampiS);
				clearDiv.append("\"></i> </a></span>");
				
				StringBuilder cercaDiv = new StringBuilder();
							
				// The search icon is shown only when nchar is exactly 0. A negative nchar gets the
				// same handlers as 0 but no icon.
				if (getNchar() == 0) {
					cercaDiv = new StringBuilder("<span class=\"input-group-text d-lg-none d-sm-none\"><a href=\"javascript:");
					cercaDiv.append(getJavascriptSearch(theAction, searchTxt, divListName,jscriptReturnData.toString(),getNextacion(),isUsesubmit(),isUsemono()));
					cercaDiv.append("\"><i class=\"fa fa-search\" title=\"");
					cercaDiv.append(cercaS);
					cercaDiv.append("\"></i></a></span>");
				}

				String javascript = jsAjSearchText4(theAction, searchTxt, divListName,
						jscriptReturnData.toString(), getNchar(), getNextacion(), isUsesubmit(),
						isUsemono());
				
				StringBuilder modificaDiv = new StringBuilder();

				if (!getJavascriptmodify().isEmpty()) {
					modificaDiv = new StringBuilder("<span class=\"input-group-text \"><a href=\"javascript:");
					modificaDiv.append(getJavascriptmodify());
					modificaDiv.append("\"><i class=\"fa fa-edit\" title=\"");
					modificaDiv.append(modicicaRecordS);
					modificaDiv.append("\"></i></a></span>");
				}

				StringBuilder nuovoDiv = new StringBuilder();

				if (!getJavascriptnew().isEmpty()) {

					nuovoDiv = new StringBuilder("<span class=\"input-group-text \"><a href=\"javascript:");
					nuovoDiv.append(getJavascriptnew());
					nuovoDiv.append("\"><i class=\"fa fa-plus\" title=\"");
					nuovoDiv.append(nuovoRecordS);
					nuovoDiv.append("\"></i></a></span>");
				}

				// Assembly order: the text before the input, the hidden input, the search input up
				// to its "/>", the handlers, autocomplete, the close tag, the icons, the rest of
				// the body, and the list div.
				bodyString = new StringBuilder("<div class=\"lookup-container position-relative xxx\">");
				bodyString.append(body.substring(0, inputIdx));
				bodyString.append(boundColumnHiddenFiled);
				// This is the first "/>" from the start of the search input, so the search input
				// must be self-closed. The handlers are spliced in just before it, and the rest of
				// the body is kept after it.
				int slashInputIdx = body.indexOf("/>", inputIdx);
				bodyString.append(body.substring(inputIdx, slashInputIdx));
				bodyString.append(javascript);

				// This checks everything built so far, including the text before the input. An
				// autocomplete attribute anywhere there therefore stops "off" from being added.
				if (bodyString.indexOf("autocomplete=") < 0) {
					bodyString.append(" autocomplete=\"off\" ");
				}

				bodyString.append("/>");

				bodyString.append(cercaDiv);
				bodyString.append(clearDiv);
				bodyString.append(modificaDiv);
				bodyString.append(nuovoDiv);

				// Adding 2 skips the "/>" that was already written back after the handlers.
				bodyString.append(body.substring(slashInputIdx + 2));

				bodyString.append(divAj.toString());
				bodyString.append("</div>");
			}
		} catch (Exception e) {
			throw new JspException("Tag InpuntAjax: doAfterBody(): "
					+ e.getMessage());
		}
		// SKIP_BODY means the body is evaluated and rebuilt only once.
		return Tag.SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			// No body content is present when nothing was buffered, so a tag with no body fails
			// here instead of printing.
			if (getBodyContent() == null)
				throw new JspException(
						"Tag optionFlg: doEndTag(): body content must be NOT empty");
			getBodyContent().getEnclosingWriter().print(bodyString == null ? "" : bodyString.toString());
		} catch (IOException ioe) {
			throw new JspException("Tag optionFlg: doEndTag(): "
					+ ioe.getMessage());
		}
		// Only bodyString and boundcolumn are reset here, so any other attribute keeps its value
		// until a setter changes it.
		bodyString = null;
		boundcolumn = null;
		return super.doEndTag();
	}

	public int doStartTag() throws JspException {
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Finds the source object in the same order as getBoundcolumnValue. It then calls a getter
	 * that takes one long, named from boundcolumn without its first three characters. For example,
	 * boundcolumn "CODcity" with flgValue "5" calls getCity(5L). The result is translated when
	 * lang is set, and a non-numeric flgValue or a missing getter ends in a JspException.
	 */
	private String getDesccolumnValue(String flgValue) throws JspException {

		if (getBean().equals("null")) {
			return "";
		}

		String getMethodName;
		Object obj = getDbadapter();

		if (obj == null && getBean() != null) {
			obj = getReq().getAttribute(getBean());

		}
		if (obj == null) {
			obj = getReq().getAttribute("bean");
		}
		if (obj == null) {
			obj = getReq().getAttribute("CR");
		}
		if (obj != null) {
			getMethodName = "";
			try {
				String descColumn = getBoundcolumn().substring(3);
				getMethodName = "get"
						+ descColumn.substring(0, 1).toUpperCase()
						+ descColumn.substring(1);
				Class<?>[] parm = new Class[1];
				parm[0] = Long.TYPE;
				Long[] parmValue = { new Long(flgValue) };
				Method getMth = obj.getClass().getMethod(getMethodName, parm);
				if (!getLang().isEmpty()) {
					return getApFull().translate(
							getMth.invoke(obj, parmValue).toString(),
							getLang());
				} else {
					return getMth.invoke(obj, parmValue).toString();
				}
			} catch (Exception e) {
				throw new JspException(
						"OptionFlgTag - getDesccolumnValue(Object): metodo "
								+ getMethodName + "()  inesistente!!!!");
			}
		} else {
			return "";
		}
	}

	public void setBoundcolumn(String newBoundcolumn) {
		this.boundcolumn = newBoundcolumn;
	}

	@Override
	public String getLang() {
		// The language is compared and passed on in lower case, with surrounding spaces removed;
		// null becomes an empty string.
		return lang == null ? "" : lang.toLowerCase().trim();
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * The literal string "null" disables the lookup. The object is searched in
	 * order: dbadapter, the request attribute named by bean, then "bean", then "CR". The value
	 * comes from a no-argument getter named after boundcolumn, for example "cityId" gives
	 * getCityId().
	 */
	private String getBoundcolumnValue() throws JspException {

		if ("null".equals(getBean())) {
			return "";
		}

		String getMethodName;
		Object obj = getDbadapter();

		if (obj == null && getBean() != null) {

			if (getBean().startsWith("CR")) {
				obj = getReq().getAttribute(getBean());
			} else {
				obj = getReq().getAttribute(getBean());
			}
		}
		if (obj == null) {
			obj = getReq().getAttribute("bean");
		}
		if (obj == null) {
			obj = getReq().getAttribute("CR");
		}

		if (obj != null) {
			getMethodName = "";
			try {
				getMethodName = "get"
						+ getBoundcolumn().substring(0, 1).toUpperCase()
						+ getBoundcolumn().substring(1);
				Method getMth = obj.getClass().getMethod(getMethodName, null);
				// Passing null to Objects.toString keeps a null result as null, and
				// escapeHtmlAttribute then writes it as an empty value.
				return Objects.toString(getMth.invoke(obj, (Class[]) null), null);
			} catch (Exception e) {
				throw new JspException("BoundcolumnValue: " + e.toString() + " "
						+ getMethodName);
			}
		} else {
			return "";
		}
	}

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public DBAdapter getDbadapter() {
		return dbadapter;
	}

	public void setDbadapter(DBAdapter dbAdapter) {
		this.dbadapter = dbAdapter;
	}

	/**
	 * Builds the attribute text that is inserted into the search input. The attribute is
	 * single-quoted and the JS strings inside it are double-quoted, which is what the
	 * "+$("#id").val()+" fragments from transformActionJqueryVal rely on. For example, with nChar
	 * 3, no submit and useMono set, the result is
	 * onKeyDown='Ab.caricaListaM("act","cityTxt","listaCity","main.CODcity,main.cityTxt",event,3,"next")'.
	 */
	private final static String jsAjSearchText4(String theSvlt,
			String searchField, String divList, String returnFields, long nChar,
			String nextAction, boolean useSubmit, boolean useMono) {

		String nextField = "";
		// A nextAction containing "(" is treated as a call and is passed only to the handler. A
		// plain name also becomes a nextField attribute; an empty name gives nextField="".
		if (nextAction != null && nextAction.indexOf('(') < 0) {
			nextField = " nextField=\"" + nextAction + "\" ";
		}
		String onFocus = " onFocus=\"this.select();\"";
		String onKeyUp = "";
		String onMouseUp = "";
		String onKeyDown;
		String mono = "";
		if (useMono) {
			mono = "M";
		}
		// A positive nChar selects caricaLista and passes the count. Otherwise caricaListaS is
		// used. With useSubmit, an empty string and true are passed in place of nextAction.
		if (nChar > 0) {
			if (useSubmit) {
				onKeyDown = " onKeyDown='Ab.caricaLista" + mono + "(\"" + theSvlt
						+ "\",\"" + searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event," + nChar + ",\"\",true)'";
			} else {
				onKeyDown = " onKeyDown='Ab.caricaLista" + mono + "(\"" + theSvlt
						+ "\",\"" + searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event," + nChar + ",\"" + nextAction
						+ "\")'";
			}
		} else {
			if (useSubmit) {
				onKeyDown = " onKeyDown='Ab.caricaListaS" + mono + "(\"" + theSvlt
						+ "\",\"" + searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event,\"\",true)'";
				// Only the zero-nChar submit case also gets an onKeyUp handler. onMouseUp stays
				// empty in every branch.
				onKeyUp = " onKeyUp='Ab.startSearchWithBlanks(\"" + theSvlt
						+ "\",\"" + searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event,\"\",true)'";
			} else {
				onKeyDown = " onKeyDown='Ab.caricaListaS" + mono + "(\"" + theSvlt
						+ "\",\"" + searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event,\"" + nextAction + "\")'";
			}
		}
		return nextField + onFocus + onKeyDown + onKeyUp + onMouseUp;

	}

	public String getBoundcolumn() {
		return boundcolumn;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getNchar() {
		return nchar;
	}

	public void setNchar(long nchar) {
		this.nchar = nchar;
	}

	public String getReturndata() {
		return returndata == null ? "" : returndata.trim();
	}

	public void setReturndata(String returndata) {
		this.returndata = returndata;
	}

	public String getNextacion() {
		return nextacion == null ? "" : nextacion.trim();
	}

	public void setNextacion(String nextacion) {
		this.nextacion = nextacion;
	}

	public boolean isUsesubmit() {
		return usesubmit;
	}

	public void setUsesubmit(boolean usesubmit) {
		this.usesubmit = usesubmit;
	}

	public boolean isUsemono() {
		return usemono;
	}

	public void setUsemono(boolean usemono) {
		this.usemono = usemono;
	}

	public String getJavascriptmodify() {
		return javascriptmodify == null ? "" : javascriptmodify.trim();
	}

	public void setJavascriptmodify(String javascriptmodify) {
		this.javascriptmodify = javascriptmodify;
	}

	public String getJavascriptnew() {
		return javascriptnew == null ? "" : javascriptnew.trim();
	}

	public void setJavascriptnew(String javascriptnew) {
		this.javascriptnew = javascriptnew;
	}

	public long getNrow() {
		return nrow;
	}

	public void setNrow(long nrow) {
		this.nrow = nrow;
	}

	public String getResultboundcolumn() {
		return resultboundcolumn;
	}

	public void setResultboundcolumn(String resultboundcolumn) {
		this.resultboundcolumn = resultboundcolumn;
	}

	private String getResultBoundcolumnValue() throws JspException {

		if ("null".equals(getBean())) {
			return "";
		}

		String getMethodName;
		Object obj = getDbadapter();

		if (obj == null && getBean() != null) {
			obj = getReq().getAttribute(getBean());

		}
		if (obj == null) {
			obj = getReq().getAttribute("bean");
		}
		if (obj == null) {
			obj = getReq().getAttribute("CR");
		}

		if (obj != null) {
			getMethodName = "";
			try {
				getMethodName = "get"
						+ getResultboundcolumn().substring(0, 1).toUpperCase()
						+ getResultboundcolumn().substring(1);
				Method getMth = obj.getClass().getMethod(getMethodName, null);
				return Objects.toString(getMth.invoke(obj, (Class[]) null), null);
			} catch (Exception e) {
				throw new JspException("ResultBoundcolumnValue: "
						+ e.toString() + " " + getMethodName);
			}
		} else {
			return "";
		}
	}

	public long getListminwidth() {
		// Falls back to 150 when the stored value is zero or negative.
		return listminwidth > 0 ? listminwidth : 150;
	}

	public void setListminwidth(long listminwidth) {
		this.listminwidth = listminwidth;
	}

	/**
	 * Only searchField is used. For example, "cityTxt" gives
	 * Ab.triggerEvent('cityTxt','keydown','13'), which fires a keydown with code 13 (Enter) on the
	 * search field that carries the onKeyDown handler.
	 */
	public String getJavascriptSearch(String theSvlt,
			String searchField, String divList, String returnFields,
			String nextAction, boolean useSubmit, boolean useMono) {

		StringBuilder sb = new StringBuilder();		
		sb.append("Ab.triggerEvent('").append(searchField).append("','keydown','13')");			
		return sb.toString();		

	}

	public String getFormid() {
		// A null formid defaults to "main", which prefixes every form reference in the return list
		// and the clear call.
		return formid == null ? "main" : formid.trim();
	}

	public void setFormid(String formId) {
		this.formid = formId;
	}

	public String getMandatory() {
		return mandatory == null ? "" : mandatory.trim();
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getMandatorydesc() {
		return mandatorydesc == null ? "" : mandatorydesc.trim();
	}

	public void setMandatorydesc(String mandatoryDesc) {
		this.mandatorydesc = mandatoryDesc;
	}
	
	// versione vecchia di doAfterBody, senza sostituzione dei parametri jQuery nell'action
	public int doAfterBodyOld() throws JspException {
		try {
			String temp = "";
			String nuovoRecordS = getApFull().translate("Nuovo Record", getLang());
			String modicicaRecordS = getApFull().translate("Modifica Record", getLang());
			String pulisciCampiS = getApFull().translate("Pulisci Campi", getLang());
			String cercaS = getApFull().translate("Ricerca", getLang());
			// The action is used as given, so $id parameters stay literal text in the handler
			// calls.
			String theAction = getAction();
			if (getNrow() != 12) {
				theAction = getAction().replace("?", "?pageRow=" + (getNrow() * 2) + "&");
			}
			String body = getBodyContent().getString().trim();

			if (!body.isEmpty()) {
				String hiddenBoundColumn = getBoundcolumn();
				StringBuilder boundColumnHiddenFiled = new StringBuilder();
				boundColumnHiddenFiled.append("<input  type=\"hidden\" readonly name=\"").append(hiddenBoundColumn)
						.append("\" id=\"").append(hiddenBoundColumn).append("\" value=\"");

				if (getResultboundcolumn() != null) {
					boundColumnHiddenFiled.append(escapeHtmlAttribute(getResultBoundcolumnValue()));
				} else {
					boundColumnHiddenFiled.append(escapeHtmlAttribute(getBoundcolumnValue()));
				}

				boundColumnHiddenFiled.append("\"");

				if (!getMandatory().isEmpty()) {
					boundColumnHiddenFiled.append(" mandatory=\"").append(getMandatory()).append("\"");
					if (!getMandatorydesc().isEmpty()) {
						boundColumnHiddenFiled.append(" mandatory-desc=\"").append(getMandatorydesc()).append("\"");
					}
				}

				boundColumnHiddenFiled.append("/>");
				StringBuilder divAj = new StringBuilder("<div class='box box-lookup'");
				if (getListminwidth() > 0) {
					divAj.append(" style=\"min-width:").append(getListminwidth()).append("px;\"");
				}
				divAj.append("><div id=\"");
				String boundColumnNoId;
				// Here the list name is taken from resultboundcolumn first, and boundcolumn is
				// used only when that is null.
				if (getResultboundcolumn() != null) {
					boundColumnNoId = getResultboundcolumn().substring(3);
				} else {
					boundColumnNoId = getBoundcolumn().substring(3);
				}

				String divListName = "lista" + boundColumnNoId.substring(0, 1).toUpperCase()
						+ boundColumnNoId.substring(1);
				divAj.append(divListName).append("\" class='box-body'");
				divAj.append("></div></div>");
				int inputIdx = body.indexOf("<input");
				temp = body.substring(inputIdx);
				int searchTextId = temp.indexOf("name=\"");
				String searchTxt = temp.substring(searchTextId + 6);

				searchTxt = searchTxt.substring(0, searchTxt.indexOf("\""));

				StringBuilder jscriptReturnData = new StringBuilder();
				if (getReturndata().contains(hiddenBoundColumn) == false) {
					jscriptReturnData.append(getFormid()).append(".").append(hiddenBoundColumn).append(",")
							.append(getFormid()).append(".").append(searchTxt);
				}

				StringBuilder clearDiv = new StringBuilder("<span class=\"input-group-text \"><a href=\"javascript:Ab.clrField('"
						+ getFormid() + "','");
				clearDiv.append(hiddenBoundColumn).append("','").append(searchTxt);
				DBAdapter.printDebug("clrf2: " + hiddenBoundColumn + " st: " + searchTxt);
				StringTokenizer st = new StringTokenizer(getReturndata(), ",");
				while (st.hasMoreTokens()) {

					String token = st.nextToken().trim();

					if (token.isEmpty()) {
						jscriptReturnData.append(",");
						continue;
					}
					if (jscriptReturnData.length() != 0) {
						jscriptReturnData.append(",");
					}
					jscriptReturnData.append(getFormid()).append(".").append(token);

					// Tokens are passed to the clear call in full, including any ":" suffix.
					clearDiv.append("','").append(token);
				}

				clearDiv.append("')\"><i class=\"fa fa-refresh fa-sm\" title=\"");
				clearDiv.append(pulisciCampiS);
				clearDiv.append("\"></i> </a></span>");

				StringBuilder cercaDiv = new StringBuilder();
				
				if (getNchar() == 0) {
					cercaDiv = new StringBuilder("<span class=\"input-group-text d-lg-none d-sm-none\"><a href=\"javascript:")
							.append(getJavascriptSearch(theAction, searchTxt, divListName,jscriptReturnData.toString(),getNextacion(),isUsesubmit(),isUsemono()))
							.append("\"><i class=\"fa fa-search\" title=\"");
					cercaDiv.append(cercaS).append("\"></i></a></span>");
				}

				String javascript = jsAjSearchText4(theAction, searchTxt, divListName,
						jscriptReturnData.toString(), getNchar(), getNextacion(), isUsesubmit(),
						isUsemono());

				// Modifica record
				StringBuilder modificaDiv = new StringBuilder();

				if (!getJavascriptmodify().isEmpty()) {
					modificaDiv = new StringBuilder("<span class=\"input-group-text \"><a href=\"javascript:");
					modificaDiv.append(getJavascriptmodify());
					modificaDiv.append("\"><i class=\"fa fa-edit\" title=\"");
					modificaDiv.append(modicicaRecordS);
					modificaDiv.append("\"></i></a></span>");
				}

				StringBuilder nuovoDiv = new StringBuilder();

				if (!getJavascriptnew().isEmpty()) {

					nuovoDiv = new StringBuilder("<span class=\"input-group-text \"><a href=\"javascript:");
					nuovoDiv.append(getJavascriptnew());
					nuovoDiv.append("\"><i class=\"fa fa-plus\" title=\"");
					nuovoDiv.append(nuovoRecordS);
					nuovoDiv.append("\"></i></a></span>");
				}

				// Builds the same pieces without the outer lookup-container div and without the
				// autocomplete attribute.
				bodyString = new StringBuilder();
				bodyString.append(body.substring(0, inputIdx));
				bodyString.append(boundColumnHiddenFiled);
				int slashInputIdx = body.indexOf("/>");
				bodyString.append(body.substring(inputIdx, slashInputIdx));
				bodyString.append(javascript);

				bodyString.append("/>");

				bodyString.append(cercaDiv);
				bodyString.append(clearDiv);
				bodyString.append(modificaDiv);
				bodyString.append(nuovoDiv);

				bodyString.append(body.substring(slashInputIdx + 2));

				bodyString.append(divAj.toString());
			}
		} catch (Exception e) {
			throw new JspException("Tag InpuntAjax: doAfterBody(): " + e.getMessage());
		}
		return Tag.SKIP_BODY;
	}

	
	/**
	 * Escapes the five characters that matter inside a quoted attribute. For example, O'Neil &
	 * "Co" becomes O&#39;Neil &amp; &quot;Co&quot;. Null becomes an empty string.
	 */
	private static String escapeHtmlAttribute(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Rewrites each ?key=$id or &key=$id into key="+$("#id").val()+", so that the URL, once placed
	 * inside a double-quoted JS string, reads the element's current value when the handler runs.
	 * For example, "list.do?a=1&city=$CRCCITTA" becomes list.do?a=1&city="+$("#CRCCITTA").val()+".
	 * Values without a leading $ are left unchanged.
	 */
	private String transformActionJqueryVal(String url) {
		// Definiamo il pattern per cercare parametri del tipo &param19=$xxxxxx dove è l'id dell'elenco
		Pattern pattern = Pattern.compile("([?&])([^=]+)=\\$([a-zA-Z0-9_]+)");

		// Applicare il matcher all'url
		Matcher matcher = pattern.matcher(url);

		// StringBuffer per costruire il risultato finale
		StringBuffer result = new StringBuffer();

		// Loop per sostituire i parametri che soddisfano il pattern
		while (matcher.find()) {
			// The separator is kept so that "?" or "&" stays in place. quoteReplacement stops the
			// "$" in the jQuery text from being read as a group reference.
			String separator = matcher.group(1);     // & o ?
			String key = matcher.group(2);           // param19
			String variable = matcher.group(3);      // CRCCITTA

			// Creiamo la sostituzione con la concatenazione della jQuery
			String replacement = separator + key + "=\"+$(\"#" + variable + "\").val()+\"";

			// Sostituiamo nel risultato
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}

		// Aggiungere la parte finale dell'URL non modificata
		matcher.appendTail(result);

		return result.toString();
	}

}
