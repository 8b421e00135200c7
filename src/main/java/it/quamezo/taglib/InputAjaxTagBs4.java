/*
 * Renders a lookup field around the JSP body of a custom tag. The body is buffered and its first
 * <input> becomes the search box. The tag writes the body back with a hidden bound-column field,
 * key handlers that call the client-side Ab search functions, action buttons and a result list
 * div. doStartTag asks for buffering, doAfterBody builds the whole markup into bodyString, and
 * doEndTag prints it and clears per-use state, so the three must run in that container order. The
 * hidden field's current value is read by reflection on a getter derived from a column name. The
 * getter is called on a DBAdapter, a named request attribute, or the "bean" or "CR" request
 * attribute.
 */
package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;
import it.quamezo.util.StringTokenizer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Objects;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

public class InputAjaxTagBs4 extends AbstractDbTag {
	private static final long serialVersionUID = -3204040047680151L;
	/**
	 * Markup built by doAfterBody and printed by doEndTag; stays null when the trimmed body is
	 * empty, in which case an empty string is printed.
	 */
	private StringBuilder bodyString;
	/**
	 * Name of the hidden field and of the bean property that fills it; its text after the first
	 * three characters also names the result list div. Cleared in doEndTag.
	 */
	private String boundcolumn;
	// add languange support from ab property
	private String lang;
	/**
	 * Search URL handed to the Ab script functions; when nrow differs from 12 a pageRow parameter
	 * is inserted after each "?".
	 */
	private String action;
	/**
	 * Name of the request attribute read for field values; the literal text "null" switches value
	 * lookup off and yields empty values.
	 */
	private String bean;
	/**
	 * When set, takes precedence over every request attribute as the object whose getters are
	 * called by reflection.
	 */
	private DBAdapter dbadapter;
	private long nchar = 0; // number of charanters before start autolook
	private String returndata;
	private String nextacion; // next field focus 
	private boolean usesubmit = false;
	private String javascriptmodify; // script opzionale per modificare il record
	private String javascriptnew; // script opzionale per il record nuovo
	/**
	 * Sent to the server doubled, as pageRow, and only when it differs from 12.
	 */
	private long nrow = 12; // the number of row in page at the starting search
	private String resultboundcolumn;// column read for the hidden field value
	private boolean usemono = false;   // use monocromatic button
	private long listminwidth = 0; // the minimum rendered width of the div list
	private String formid;    // form id used in returndata
	/**
	 * Written as given into the hidden field's mandatory attribute when non-blank; mandatorydesc
	 * is written only together with it.
	 */
	private String mandatory; // the bound column should be mandatory 
	private String mandatorydesc; // description to show in the alert message for mandatory column

	/**
	 * Runs once after the buffered body is evaluated and builds the full lookup markup into
	 * bodyString; it writes nothing itself and leaves output to doEndTag.
	 */
	public int doAfterBody() throws JspException {
		try {
			String temp = "";
			// The four captions are translated for the tag's language through getApFull before any
			// markup is built.
			String nuovoRecordS = this.getApFull().translate("Nuovo Record",this.getLang());
			String modicicaRecordS = this.getApFull().translate("Modifica Record",this.getLang());
			String pulisciCampiS = this.getApFull().translate("Pulisci Campi",this.getLang());
			String cercaS = this.getApFull().translate("Ricerca",this.getLang());
			// get the standard action from attribute
			String theAction = this.getAction();
			
			// Example: action "svlt?op=1" with nrow 10 becomes "svlt?pageRow=20&op=1";
			// String.replace changes every "?", and an action without one is left as is.
			if (this.getNrow()!=12) {
				theAction = this.getAction().replace("?", "?pageRow=" + this.getNrow() * 2 + "&");
			}
			
			// An empty trimmed body skips all building, so bodyString stays null.
			String body = getBodyContent().getString().trim();
			if (!body.isEmpty()) {
				// With no boundcolumn no hidden field is emitted. The return-data prefix below is
				// skipped as well, since every string contains the empty string.
				String hiddenBoundColumn = this.getBoundcolumn() == null ? "" : this.getBoundcolumn();
				StringBuilder boundColumnHiddenFiled = new StringBuilder();
				if (!hiddenBoundColumn.isEmpty()) {
					boundColumnHiddenFiled.append("<input  type=\"hidden\" readonly name=\"");
					boundColumnHiddenFiled.append(hiddenBoundColumn);
					boundColumnHiddenFiled.append("\" id=\"");
					boundColumnHiddenFiled.append(hiddenBoundColumn);
					boundColumnHiddenFiled.append("\" value=\"");
					// A set resultboundcolumn wins over boundcolumn as the getter source; either
					// value is escaped to sit inside the double-quoted attribute.
					if (this.getResultboundcolumn()!=null) {
						boundColumnHiddenFiled.append(escapeAttribute(this.getResultBoundcolumnValue()));
					} else {
						boundColumnHiddenFiled.append(escapeAttribute(this.getBoundcolumnValue()));
					}
					boundColumnHiddenFiled.append("\"");
					if (!this.getMandatory().isEmpty()) {
						boundColumnHiddenFiled.append(" mandatory=\"");
						boundColumnHiddenFiled.append(this.getMandatory());
						boundColumnHiddenFiled.append("\"");
						if (!this.getMandatorydesc().isEmpty()) {
							boundColumnHiddenFiled.append(" mandatory-desc=\"");
							boundColumnHiddenFiled.append(this.getMandatorydesc());
							boundColumnHiddenFiled.append("\"");
						}					
					}
					boundColumnHiddenFiled.append("/>");
				}
				StringBuilder divAj = new StringBuilder();
				divAj.append("<div class='box box-lookup'");
				
				// getListminwidth turns zero or less into 150, so this test always passes and a
				// min-width style is always written.
				if (this.getListminwidth()>0) {
					divAj.append(" style=\"min-width:");
					divAj.append(this.getListminwidth());
					divAj.append("px;\"");					
				}
				divAj.append("><div id=\"");
				
				String boundColumnNoId;
				// The id suffix comes from boundcolumn minus its first three characters, else from
				// resultboundcolumn the same way, else from "div_" plus
				// DBAdapter.getTimeNameForFileUpload. The length check keeps the remainder
				// non-empty for the capitalisation below.
				if ( this.getBoundcolumn()!=null && this.getBoundcolumn().length()>3) {
					boundColumnNoId =  this.getBoundcolumn().substring(3);
				} else if (this.getResultboundcolumn()!=null && this.getResultboundcolumn().length()>3) {
					boundColumnNoId =  this.getResultboundcolumn().substring(3);
				} else {
					boundColumnNoId = "div_" + DBAdapter.getTimeNameForFileUpload();
				}
				
				// Example: boundcolumn "abcCity" gives "City" and the id "listaCity"; the same id
				// goes to the search scripts so they fill this div.
				String divListName = "lista" + boundColumnNoId.substring(0, 1).toUpperCase() + boundColumnNoId.substring(1);
				divAj.append(divListName);
				divAj.append("\" class='box-body'></div></div>");
				// A body without "<input" makes the substring below throw, which the catch turns
				// into a JspException.
				int inputIdx = body.indexOf("<input");
				temp = body.substring(inputIdx);
				// The first name attribute at or after the first "<input" is taken as the search
				// field's name; its value runs up to the next double quote.
				int searchTextId = temp.indexOf("name=\"");
				if (searchTextId < 0) {
					throw new JspException("search input has no name attribute");
				}
				String searchTxt = temp.substring(searchTextId + 6);
				searchTxt = searchTxt.substring(0, searchTxt.indexOf("\""));
				StringBuilder jscriptReturnData = new StringBuilder();
				// Unless returndata already mentions the bound column, the bound column and the
				// search field lead the list. Example: formid "main", bound "idC", search "desC"
				// and returndata "city" yield "main.idC,main.desC,main.city".
				if (!this.getReturndata().contains(hiddenBoundColumn)) {
					jscriptReturnData.append(this.getFormid()).append(
							".");
					jscriptReturnData.append(hiddenBoundColumn).append(","); // add
																				// bound
																				// column
																				// in
																				// returndata
					jscriptReturnData.append(this.getFormid()).append(
							".");
					jscriptReturnData.append(searchTxt); // add search text
															// returned from
															// list
				}
				// Builds a call with the form id, bound column, search field and then each
				// returndata field, e.g. Ab.clrField('main','idC','desC','city').
				StringBuilder clearDiv = new StringBuilder("<span class=\"input-group-addon \"><a href=\"javascript:Ab.clrField('"
						+ this.getFormid() + "','");
				clearDiv.append(hiddenBoundColumn);
				clearDiv.append("','");
				clearDiv.append(searchTxt);
				StringTokenizer st = new StringTokenizer(this.getReturndata(),",");
				while (st.hasMoreTokens()) {
					// An empty token adds only a comma to the return list and nothing to the clear
					// call. A non-empty one is prefixed with the form id and preceded by a comma
					// when the list already has content.
					String token = st.nextToken().trim();
					if (token.isEmpty()) {
						jscriptReturnData.append(",");
						continue;
					}
					if (jscriptReturnData.length() != 0)
						jscriptReturnData.append(",");
					jscriptReturnData.append(this.getFormid()).append(".");
					jscriptReturnData.append(token);
					clearDiv.append("','").append(token);
				}
				clearDiv.append("')\"><i class=\"fa fa-refresh fa-sm\" title=\"");
				clearDiv.append(pulisciCampiS).append("\"></i> </a></span>");

				// search button, rendered only when the search does not
				// start automatically after a number of characters
				StringBuilder cercaDiv = new StringBuilder();
				if (this.getNchar()==0) {
					// The button script only fires a keydown on the search field (see
					// getJavascriptSearch), so it reuses the key handler attached below; the other
					// arguments do not reach the output.
					cercaDiv = new StringBuilder("<span class=\"input-group-addon hidden-lg hidden-sm\"><a href=\"javascript:");
					cercaDiv.append(this.getJavascriptSearch(theAction,searchTxt,divListName, jscriptReturnData.toString(),this.getNextacion(),this.isUsesubmit(),this.isUsemono()));
					cercaDiv.append("\"><i class=\"fa fa-search\" title=\"");
					cercaDiv.append(cercaS).append("\"></i></a></span>");
				}
				
				// Yields a run of attributes (nextField, onFocus, onKeyDown, onKeyUp) that is
				// spliced into the search input's tag before its closing "/>".
				String javascript = jsAjSearchText4(theAction, searchTxt,
						divListName, jscriptReturnData.toString(),
						this.getNchar(),this.getNextacion(),this.isUsesubmit(),this.isUsemono());

				StringBuilder modificaDiv = new StringBuilder();
				// The edit and new buttons appear only when their scripts are non-blank; each
				// script is placed as given into the href.
				if (!this.getJavascriptmodify().isEmpty()) {
					modificaDiv = new StringBuilder("<span class=\"input-group-addon \"><a href=\"javascript:");
					modificaDiv.append(this.getJavascriptmodify());
					modificaDiv.append("\"><i class=\"fa fa-edit\" title=\"");
					modificaDiv.append(modicicaRecordS).append("\"></i></a></span>");
				}
				StringBuilder nuovoDiv = new StringBuilder();
				if (!this.getJavascriptnew().isEmpty()) {
					nuovoDiv = new StringBuilder("<span class=\"input-group-addon \"><a href=\"javascript:");
					nuovoDiv.append(this.getJavascriptnew());
					nuovoDiv.append("\"><i class=\"fa fa-plus\" title=\"");
					nuovoDiv.append(nuovoRecordS).append("\"></i></a></span>");
				}

				// Output order: wrapper div, body before the input, hidden field, input with added
				// attributes, then the search, clear, edit and new buttons, rest of the body, list
				// div and closing div.
				this.bodyString = new StringBuilder("<div class=\"lookup-container\">");
				this.bodyString.append(body.substring(0, inputIdx));
				this.bodyString.append(boundColumnHiddenFiled);
				// This is the first "/>" from the start of the search input. The search input must
				// be self-closed, or the splice lands in the wrong place.
				int slashInputIdx = body.indexOf("/>", inputIdx);
				this.bodyString.append(body.substring(inputIdx, slashInputIdx));
				this.bodyString.append(javascript);
				// The check scans everything appended so far, including the text before the input
				// and the hidden field. An autocomplete attribute anywhere there stops
				// autocomplete="off" from being added.
				if (this.bodyString.indexOf("autocomplete=")<0) {
					this.bodyString.append(" autocomplete=\"off\" ");
				}
				this.bodyString.append("/>");
				this.bodyString.append(cercaDiv);
				this.bodyString.append(clearDiv);
				this.bodyString.append(modificaDiv);
				this.bodyString.append(nuovoDiv);
				// Skips the two characters of the "/>" already rewritten above. If no "/>" follows
				// the input, the substring calls throw and end in the JspException below.
				this.bodyString.append(body.substring(slashInputIdx + 2));
				this.bodyString.append(divAj.toString());
				this.bodyString.append("</div>"); // chiudo la classe lockup container
			}
			// SKIP_BODY ends body evaluation after one pass.
			return Tag.SKIP_BODY;
		} catch (Exception e) {
			throw new JspException("Tag InpuntAjax: doAfterBody(): "
					+ e.getMessage());
		}
	}

	/**
	 * Prints the stored markup to the enclosing writer, since the buffered body itself is never
	 * written out. A null body buffer raises a JspException that this catch, which handles only
	 * IOException, lets through.
	 */
	@Override
	public int doEndTag() throws JspException {
		try {
			if (this.getBodyContent() == null)
				throw new JspException(
						"Tag optionFlg: doEndTag(): body content must be NOT empty");
			this.getBodyContent().getEnclosingWriter().print(
					this.bodyString == null ? "" : this.bodyString.toString());
		} catch (IOException ioe) {
			throw new JspException("Tag optionFlg: doEndTag(): "
					+ ioe.getMessage());
		}
		// Clearing these before super.doEndTag keeps a reused handler instance from printing the
		// previous markup or keeping the previous bound column.
		bodyString = null;
		boundcolumn = null;
		return super.doEndTag();
	}

	/**
	 * Buffering is required because doAfterBody reads the body as a string and rewrites it.
	 */
	public int doStartTag() throws JspException {
		return BodyTag.EVAL_BODY_BUFFERED;
	}

	/**
	 * Reads a description for a numeric flag by calling a one-long getter named from boundcolumn
	 * minus its first three characters. Example: boundcolumn "abcState" with flgValue "2" calls
	 * getState(2). The result is translated when lang is set. A non-numeric flag, a missing getter
	 * or a null result all end in the same JspException naming the method.
	 */
	private String getDesccolumnValue(String flgValue) throws JspException {
		String getMethodName;
		if ("null".equals(this.getBean()))
			return "";
		// Source object order is dbadapter, then the request attribute named by bean, then "bean",
		// then "CR"; when none is found the result is empty.
		Object obj = this.getDbadapter();
		if (obj == null) {
			if (this.getBean() != null)
				obj = this.getReq().getAttribute(this.getBean());
		}
		if (obj == null)
			obj = this.getReq().getAttribute("bean");
		if (obj == null)
			obj = this.getReq().getAttribute("CR");
		if (obj != null) {
			getMethodName = "";
			try {
				String descColumn = this.getBoundcolumn().substring(3);
				getMethodName = "get"
						+ descColumn.substring(0, 1).toUpperCase()
						+ descColumn.substring(1);
				Class[] parm = new Class[1];
				parm[0] = Long.TYPE;
				Long[] parmValue = { new Long(flgValue) };
				Method getMth = obj.getClass().getMethod(getMethodName, parm);
				if (!this.getLang().isEmpty()) {
					return this.getApFull().translate(getMth.invoke(obj, parmValue).toString() , this.getLang());
				}
				return getMth.invoke(obj, parmValue).toString();
			} catch (Exception e) {
				throw new JspException("OptionFlgTag - getDesccolumnValue(Object): metodo " + getMethodName + "()  inesistente!!!!");
			}
		}
		return "";
	}

	public void setBoundcolumn(String newBoundcolumn) {
		boundcolumn = newBoundcolumn;
	}

	/**
	 * @return Returns the lang.
	 */
	@Override
	public String getLang() {
		// Lower-cased and trimmed, with null becoming empty; getDesccolumnValue treats the empty
		// result as no translation.
		return (this.lang == null) ? "" : this.lang.toLowerCase().trim();
	}

	/**
	 * @param lang
	 *            The lang to set.
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}
	/**
	 * Returns the hidden field's current value by calling the no-argument getter "get" plus
	 * boundcolumn with its first letter upper-cased, e.g. "idCity" calls getIdCity(). The source
	 * object is found in the same order as in getDesccolumnValue. A null result gives "", and any
	 * reflection failure becomes a JspException with the exception text and the method name.
	 */
	private String getBoundcolumnValue() throws JspException {
		String getMethodName;
		if ("null".equals(this.getBean()))
			return "";
		Object obj = this.getDbadapter();
		if (obj == null) {
			if (this.getBean() != null) {
				if (this.getBean().startsWith("CR"))
					obj = this.getReq().getAttribute(this.getBean());
				else
					obj = this.getReq().getAttribute(this.getBean());
			}
		}
		if (obj == null)
			obj = this.getReq().getAttribute("bean");
		if (obj == null)
			obj = this.getReq().getAttribute("CR");
		if (obj != null) {
			getMethodName = "";
			try {
				getMethodName = "get"
						+ this.getBoundcolumn().substring(0, 1).toUpperCase()
						+ this.getBoundcolumn().substring(1);
				Method getMth = obj.getClass().getMethod(getMethodName, null);
				return Objects.toString(getMth.invoke(obj, (Class[]) null), "");
			} catch (Exception e) {
				throw new JspException("BoundcolumnValue: " + e.toString()+ " " + getMethodName);
			}
		}
		return "";
	}

	/**
	 * @return Returns the bean.
	 */
	public String getBean() {
		return bean;
	}

	/**
	 * @param bean
	 *            The bean to set.
	 */
	public void setBean(String bean) {
		this.bean = bean;
	}

	/**
	 * @return Returns the dbadapter.
	 */
	public DBAdapter getDbadapter() {
		return dbadapter;
	}

	/**
	 * @param dbAdapter
	 *            The dbadapter to set.
	 */
	public void setDbadapter(DBAdapter dbAdapter) {
		this.dbadapter = dbAdapter;
	}

	/**
	 * Builds the search input's event attributes. nChar above zero selects Ab.caricaLista with
	 * nChar passed on, otherwise Ab.caricaListaS. useMono appends "M" to that name. useSubmit
	 * replaces nextAction with an empty string plus true and, on the zero-nChar path, adds an
	 * onKeyUp call to Ab.startSearchWithBlanks. onMouseUp stays empty.
	 */
	private static final String jsAjSearchText4(String theSvlt, String searchField,
			String divList, String returnFields, long nChar,
			String nextAction, boolean useSubmit, boolean useMono) {
		// getNextacion never returns null, so an unset next action writes an empty nextField
		// attribute. A value containing "(" gets no nextField attribute and reaches only the key
		// handler, and only when useSubmit is false.
		String nextField = (nextAction == null || nextAction.indexOf('(') >= 0) ? "" : " nextField=\"" + nextAction + "\" ";
		String onFocus = " onFocus=\"this.select();\"";
		String onKeyDown, onKeyUp = "",onMouseUp="";
		String mono = ((useMono)? "M" : "");
		if (nChar > 0) {
			if (useSubmit) {
				onKeyDown = " onKeyDown='Ab.caricaLista"+mono+"(\"" + theSvlt + "\",\""
						+ searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event," + nChar + ",\"\",true)'";
			} else {
				onKeyDown = " onKeyDown='Ab.caricaLista"+mono+"(\"" + theSvlt + "\",\""
						+ searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event," + nChar + ",\""
						+ nextAction + "\")'";
			}
		} else {
			if (useSubmit) {
				onKeyDown = " onKeyDown='Ab.caricaListaS"+mono+"(\"" + theSvlt + "\",\""
						+ searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event,\"\",true)'";
				onKeyUp = " onKeyUp='Ab.startSearchWithBlanks(\"" + theSvlt + "\",\""
						+ searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event,\"\",true)'";	
			} else {
				onKeyDown = " onKeyDown='Ab.caricaListaS"+mono+"(\"" + theSvlt + "\",\""
						+ searchField + "\",\"" + divList + "\",\""
						+ returnFields + "\",event,\"" + nextAction + "\")'";
			}
		}
		return nextField + onFocus + onKeyDown + onKeyUp + onMouseUp;
	}

	/**
	 * @return Returns the boundcolumn.
	 */
	public String getBoundcolumn() {
		return boundcolumn;
	}

	/**
	 * @return Returns the action.
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            The action to set.
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return Returns the nchar.
	 */
	public long getNchar() {
		return nchar;
	}

	/**
	 * @param nChar The nchar to set.
	 */
	public void setNchar(long nChar) {
		this.nchar = nChar;
	}

	/**
	 * @return Returns the returndata.
	 */
	public String getReturndata() {
		// Trimmed and never null, so the contains test and tokenising in doAfterBody also work
		// when the attribute is unset.
		return (returndata==null) ? "" : returndata.trim();
	}
	
	public void setReturndata(String returndata) {
		this.returndata = returndata;
	}

	public String getNextacion() {
		return (this.nextacion == null) ? "" : this.nextacion.trim();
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
		return (this.javascriptmodify == null) ? "" : javascriptmodify.trim();
	}

	public void setJavascriptmodify(String javascriptmodify) {
		this.javascriptmodify = javascriptmodify;
	}

	public String getJavascriptnew() {
		return (this.javascriptnew == null) ? "" : javascriptnew.trim();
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

	/**
	 * Same source lookup and reflection as getBoundcolumnValue, but the getter name comes from
	 * resultboundcolumn; doAfterBody calls it only when that attribute is set.
	 */
	private String getResultBoundcolumnValue() throws JspException {
		String getMethodName;
		if ("null".equals(this.getBean()))
			return "";
		Object obj = this.getDbadapter();
		if (obj == null) {
			if (this.getBean() != null) {
				obj = this.getReq().getAttribute(this.getBean());
			}
		}
		if (obj == null)
			obj = this.getReq().getAttribute("bean");
		if (obj == null)
			obj = this.getReq().getAttribute("CR");
		if (obj != null) {
			getMethodName = "";
			try {
				getMethodName = "get"
						+ this.getResultboundcolumn().substring(0, 1).toUpperCase()
						+ this.getResultboundcolumn().substring(1);
				Method getMth = obj.getClass().getMethod(getMethodName, null);
				return Objects.toString(getMth.invoke(obj, (Class[]) null), "");
			} catch (Exception e) {
				throw new JspException("ResultBoundcolumnValue: " + e.toString()+ " " + getMethodName);
			}
		}
		return "";
	}

	/**
	 * Replaces &, <, >, " and ' with entities so the value can sit inside a quoted attribute; a
	 * null argument becomes the text "null" through String.valueOf.
	 */
	private static String escapeAttribute(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the listminwidth
	 */
	public long getListminwidth() {
		// Zero or negative counts as unset and reads back as 150 pixels.
		return (listminwidth<=0) ? 150 : listminwidth;
	}

	/**
	 * @param listminwidth the listminwidth to set
	 */
	public void setListminwidth(long listminwidth) {
		this.listminwidth = listminwidth;
	}

	
	/**
	 * Returns the script that starts the search by firing an Enter keydown
	 * on the search field.
	 * @return
	 */
	public String getJavascriptSearch(String theSvlt, String searchField, String divList, String returnFields, String nextFocus, boolean useSubmit, boolean useMono) {
		// Only searchField is used: the result is Ab.triggerEvent('field','keydown','13'), which
		// sets off the onKeyDown handler built by jsAjSearchText4.
		StringBuilder sb = new StringBuilder();
		sb.append("Ab.triggerEvent('");
		sb.append(searchField).append("','keydown','13')");
		return sb.toString();
	}

	/**
	 * @return the formid
	 */
	public String getFormid() {
		// Defaults to "main"; it prefixes every return-data entry and is the first argument of
		// Ab.clrField.
		return (this.formid==null) ? "main" : this.formid.trim();
	}

	/**
	 * @param formId the formid to set
	 */
	public void setFormid(String formId) {
		this.formid = formId;
	}

	/**
	 * @return the mandatory
	 */
	public String getMandatory() {
		// Trimmed or empty, never null, so doAfterBody tests it with isEmpty alone.
		return this.mandatory==null ? "" : this.mandatory.trim();
	}

	/**
	 * @param mandatory the mandatory to set
	 */
	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * @return the mandatoryDesc
	 */
	public String getMandatorydesc() {
		return this.mandatorydesc==null ? "" : this.mandatorydesc.trim();
	}

	/**
	 * @param mandatoryDesc the mandatoryDesc to set
	 */
	public void setMandatorydesc(String mandatoryDesc) {
		this.mandatorydesc = mandatoryDesc;
	}

	/**
	 * Vecchio metodo
	 */
	public int doAfterBodyOld() throws JspException {
		try {
			String temp = "";
			String nuovoRecordS = this.getApFull().translate("Nuovo Record",this.getLang());
			String modicicaRecordS = this.getApFull().translate("Modifica Record",this.getLang());
			String pulisciCampiS = this.getApFull().translate("Pulisci Campi",this.getLang());
			String cercaS = this.getApFull().translate("Ricerca",this.getLang());
			// get the standard action from attribute
			String theAction = this.getAction();
			
			if (this.getNrow()!=12) {
				theAction = this.getAction().replace("?", "?pageRow=" + this.getNrow() * 2 + "&");
			}
			
			String body = getBodyContent().getString().trim();
			if (!body.isEmpty()) {
				// boundcolumn must be set here: null is written as the text "null" and makes the
				// contains test below throw, which the catch turns into a JspException.
				String hiddenBoundColumn = this.getBoundcolumn();
				StringBuilder boundColumnHiddenFiled = new StringBuilder();
				boundColumnHiddenFiled.append("<input  type=\"hidden\" readonly name=\"");
				boundColumnHiddenFiled.append(hiddenBoundColumn);
				boundColumnHiddenFiled.append("\" id=\"");
				boundColumnHiddenFiled.append(hiddenBoundColumn);
				boundColumnHiddenFiled.append("\" value=\"");
				if (this.getResultboundcolumn()!=null) {
					boundColumnHiddenFiled.append(escapeAttribute(this.getResultBoundcolumnValue()));
				} else {
					boundColumnHiddenFiled.append(escapeAttribute(this.getBoundcolumnValue()));
				}
				boundColumnHiddenFiled.append("\"");
				if (!this.getMandatory().isEmpty()) {
					boundColumnHiddenFiled.append(" mandatory=\"");
					boundColumnHiddenFiled.append(this.getMandatory());
					boundColumnHiddenFiled.append("\"");
					if (!this.getMandatorydesc().isEmpty()) {
						boundColumnHiddenFiled.append(" mandatory-desc=\"");
						boundColumnHiddenFiled.append(this.getMandatorydesc());
						boundColumnHiddenFiled.append("\"");
					}					
				}
				boundColumnHiddenFiled.append("/>");
				StringBuilder divAj = new StringBuilder();
				divAj.append("<div class='box box-lookup'");
				
				if (this.getListminwidth()>0) {
					divAj.append(" style=\"min-width:");
					divAj.append(this.getListminwidth());
					divAj.append("px;\"");					
				}
				divAj.append("><div id=\"");
				String boundColumnNoId;
				// The chosen column name needs at least four characters; a shorter one leaves
				// nothing for substring(0, 1) and fails into the catch.
				if (this.getResultboundcolumn()!=null) {
					boundColumnNoId = this.getResultboundcolumn().substring(3);
				} else {
					boundColumnNoId = this.getBoundcolumn().substring(3);
				}
				String divListName = "lista" + boundColumnNoId.substring(0, 1).toUpperCase() + boundColumnNoId.substring(1);
				divAj.append(divListName);
				divAj.append("\" class='box-body'></div></div>");
				int inputIdx = body.indexOf("<input");
				temp = body.substring(inputIdx);
				int searchTextId = temp.indexOf("name=\"");
				String searchTxt = temp.substring(searchTextId + 6);
				searchTxt = searchTxt.substring(0, searchTxt.indexOf("\""));
				StringBuilder jscriptReturnData = new StringBuilder();
				if (!this.getReturndata().contains(hiddenBoundColumn)) {
					jscriptReturnData.append(this.getFormid()).append(
							".");
					jscriptReturnData.append(hiddenBoundColumn).append(","); // add
																				// bound
																				// column
																				// in
																				// returndata
					jscriptReturnData.append(this.getFormid()).append(
							".");
					jscriptReturnData.append(searchTxt); // add search text
															// returned from
															// list
				}
				StringBuilder clearDiv = new StringBuilder("<span class=\"input-group-addon \"><a href=\"javascript:Ab.clrField('"
						+ this.getFormid() + "','");
				clearDiv.append(hiddenBoundColumn);
				clearDiv.append("','");
				clearDiv.append(searchTxt);
				StringTokenizer st = new StringTokenizer(this.getReturndata(),",");
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					if (token.isEmpty()) {
						jscriptReturnData.append(",");
						continue;
					}
					if (jscriptReturnData.length() != 0)
						jscriptReturnData.append(",");
					jscriptReturnData.append(this.getFormid()).append(".");
					jscriptReturnData.append(token);
					clearDiv.append("','").append(token);
				}
				clearDiv.append("')\"><i class=\"fa fa-refresh fa-sm\" title=\"");
				clearDiv.append(pulisciCampiS).append("\"></i> </a></span>");

				// search button, rendered only when the search does not
				// start automatically after a number of characters
				StringBuilder cercaDiv = new StringBuilder();
				if (this.getNchar()==0) {
					cercaDiv = new StringBuilder("<span class=\"input-group-addon hidden-lg hidden-sm\"><a href=\"javascript:");
					cercaDiv.append(this.getJavascriptSearch(theAction,searchTxt,divListName, jscriptReturnData.toString(),this.getNextacion(),this.isUsesubmit(),this.isUsemono()));
					cercaDiv.append("\"><i class=\"fa fa-search\" title=\"");
					cercaDiv.append(cercaS).append("\"></i></a></span>");
				}
				
				String javascript = jsAjSearchText4(theAction, searchTxt,
						divListName, jscriptReturnData.toString(),
						this.getNchar(),this.getNextacion(),this.isUsesubmit(),this.isUsemono());

				StringBuilder modificaDiv = new StringBuilder();
				if (!this.getJavascriptmodify().isEmpty()) {
					modificaDiv = new StringBuilder("<span class=\"input-group-addon \"><a href=\"javascript:");
					modificaDiv.append(this.getJavascriptmodify());
					modificaDiv.append("\"><i class=\"fa fa-edit\" title=\"");
					modificaDiv.append(modicicaRecordS).append("\"></i></a></span>");
				}
				StringBuilder nuovoDiv = new StringBuilder();
				if (!this.getJavascriptnew().isEmpty()) {
					nuovoDiv = new StringBuilder("<span class=\"input-group-addon \"><a href=\"javascript:");
					nuovoDiv.append(this.getJavascriptnew());
					nuovoDiv.append("\"><i class=\"fa fa-plus\" title=\"");
					nuovoDiv.append(nuovoRecordS).append("\"></i></a></span>");
				}

				this.bodyString = new StringBuilder();
				this.bodyString.append(body.substring(0, inputIdx));
				this.bodyString.append(boundColumnHiddenFiled);
				// The first "/>" anywhere in the body is taken as the end of the search input, so
				// no self-closed element may come before the input.
				int slashInputIdx = body.indexOf("/>");
				this.bodyString.append(body.substring(inputIdx, slashInputIdx));
				this.bodyString.append(javascript);
				this.bodyString.append("/>");
				this.bodyString.append(cercaDiv);
				this.bodyString.append(clearDiv);
				this.bodyString.append(modificaDiv);
				this.bodyString.append(nuovoDiv);
				this.bodyString.append(body.substring(slashInputIdx + 2));
				this.bodyString.append(divAj.toString());
			}
			return Tag.SKIP_BODY;
		} catch (Exception e) {
			throw new JspException("Tag InpuntAjax: doAfterBody(): "
					+ e.getMessage());
		}
	}
}
