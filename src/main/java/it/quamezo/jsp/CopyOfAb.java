package it.quamezo.jsp;

import it.quamezo.util.StringTokenizer;

/**
 * Static helpers that build HTML event-handler attributes for form inputs. Each returned string
 * starts with a space so it can be appended directly inside a tag.
 */
public final class CopyOfAb {


	public final static String JS_SCRIPT_OPEN = "\n<script language=\"JavaScript\" type=\"text/JavaScript\">\n";
	public final static String JS_FORM_SUBMIT = "submitForm(event);";
	public final static String JS_SCRIPT_CLOSE = "\n</script>\n";


	//------INPUT

	public final static String jsDateInput(String nextFocus, String printDate) {
		return jsDateInput(nextFocus, printDate, false);
	}
	/**
	 * When nextFocus is set, Enter moves focus and the submit flag has no effect. Field names are
	 * placed inside single-quoted JavaScript within a double-quoted attribute, so they must
	 * contain no quotes of either kind.
	 */
	private final static String jsDateInput(String nextFocus, String printDate, boolean submit) {
		String onFocus, onKeyDown, onKeyUp, onChange, onBlur;
		onFocus = " onFocus=\"this.select();\"";

		onChange = " onChange=\"checkDate(this)\"";
		onKeyUp = " onKeyUp=\"formatDate(this, event.keyCode,'up')\"";
		if (nextFocus == null) {
			if (submit) {
				// Enter submits only if checkDate accepts the value. Any other key goes to
				// formatDate.
				onKeyDown = " onKeyDown=\"if(event.keyCode==13 ) {if(checkDate(this)){" + JS_FORM_SUBMIT + "}} else {formatDate(this, event.keyCode,'down')}\" ";
			} else {
				onKeyDown = " onKeyDown=\"formatDate(this, event.keyCode,'down')\"";
			}
		} else {
			onKeyDown = " onKeyDown=\"if(event.keyCode==13) {focusNextOnCr(event,'" + nextFocus + "');} else {formatDate(this, event.keyCode,'down')}\" ";
		}
		if (printDate == null) {
			onBlur = "";
		} else {
			// The blur handler is added only when a printDate target is given.
			onBlur = " onBlur=\"printDate(this,'" + printDate + "');\"";
		}
		return onFocus + onChange + onKeyDown + onKeyUp + onBlur;
	}


	//with submit on enter
	public final static String jsDateInputS(String nextFocus, String printDate) {
		return jsDateInput(nextFocus, printDate, true);
	}
	
	//without printDate
	public final static String jsDateInput(String nextFocus) {
		return jsDateInput(nextFocus, null);
	}	


	public final static String jsDateInputS(String printDate) {
		return jsDateInput(null, printDate, true);
	}	

	public final static String jsDateInput() {
		return jsDateInput(null, null);
	}
	
	public final static String onSubmitSave(){
		// Saving happens only while NS is 0 and checkFields passes. Every other path returns
		// false, which stops the submit.
		return "if (getElementById('NS').value==0){alert('pio');if(checkFields()) formSaveCommand();else return false;}else return false;";
	}

	public final static String jsDateInputS() {
		return jsDateInput(null, null, true);
	}

//-----CR
	//CR : nextField=Name
	public final static String jsCr(String nextField) {
		// A length of 0 disables the key-up auto-advance, leaving only Enter handling.
		return jsCr(nextField, 0L);
	}
	
	//CR + lenght control
	public final static String jsCr(String nextField, long fieldLength) {
		String onFocus, onKeyDown, onKeyUp;
		// Select elements are excluded because select() applies to text fields only.
		onFocus = " onFocus=\"if(this.type!='select-one') this.select();\"";
		// With a null or empty nextField only the focus handler is returned, so Enter does nothing
		// special.
		if (nextField == null || nextField.isEmpty()) {
			return onFocus;
		}
		onKeyDown = " onKeyDown=\"focusNextOnCr(event,'" + nextField + "');\"";
		if (fieldLength > 0) {
			// For example, jsCr("cap", 5) gives onKeyUp="focusNext(this,event,'cap',5);".
			onKeyUp = " onKeyUp=\"focusNext(this,event,'" + nextField + "'," + fieldLength + ");\"";
		} else {
			onKeyUp = "";
		}
		return onFocus + onKeyDown + onKeyUp;
	}
	
	
	//submit form on enter with this field
	public final static String jsCrS() {
		String onFocus = " onFocus=\"this.select();\"";
		String onKeyDown = " onKeyDown=\"if(event.keyCode==13)" + JS_FORM_SUBMIT + "\"";
		return onFocus + onKeyDown;
		}


	//-----------Search Winows
	/**
	 * 
	 * @param searchFields comma separated field names; for each one a variable fieldChanged, initialized to false, is declared
	 * @return script block followed by a hidden dummy input
	 */
	public final static String jsSwInit(String searchFields) {
		// For example, "a,b" declares aChanged=false; and bChanged=false;. An empty list gives a
		// script block with no declarations.
		StringTokenizer st = new StringTokenizer(searchFields, ",");
		StringBuffer initScript = new StringBuffer(JS_SCRIPT_OPEN);
		String t = "=false;\n";
		String c = "Changed";

		String token;
		
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			// The variable name must equal searchField + "Changed" as built in jsSw, or the blur
			// handler there refers to an undeclared variable.
			initScript.append(token).append(c).append(t);
		}
		initScript.append(JS_SCRIPT_CLOSE);
		
		//hidden field
		String dummy = "<input name=\"dummy\" type=\"hidden\" id=\"dummy\" >";
		return initScript + dummy;
	}



	/**
	 * Generates the event handlers of a search field: when the field has changed, on blur
	 * openSW(toSearch,rowCodes) opens the search window, which fills the return fields.
	 *
	 * @param form form name, 'dettaglio' if null or empty
	 * @param theSvlt servlet url the search value is appended to
	 * @param searchField name of the search field
	 * @param nextField field to focus on enter
	 * @param returnFields comma separated fields filled by the search window
	 * @return String to add to searchColumn html element
	 */
	public final static String jsSw(String form, String theSvlt, String searchField, String nextField, String returnFields) {
		// The flag declared by jsSwInit for this field. It is set on change and read on blur.
		String varChanged = searchField + "Changed";
		if (form == null || form.isEmpty()) {
			form = "dettaglio";
		}
		
		//rowcodes (dettaglio.id_reparto,dettaglio.id_sezioni,...
		StringTokenizer st = new StringTokenizer(returnFields, ",");
		StringBuffer rf = new StringBuffer();
		String token;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			// For example, form "dettaglio" with "id_reparto,id_sezioni" gives
			// ",dettaglio.id_reparto,dettaglio.id_sezioni". The leading comma separates it from
			// the nextField entry in the blur handler.
			rf.append(",").append(form).append(".").append(token);
		}
		
		String onFocus, onKeyDown, onChange, onKeyUp, onBlur;
		
		onFocus = " onFocus=\"this.select();\"";
		// Any key released in the field resets NS to 0, which onSubmitSave requires before saving.
		// Enter sets NS to 1.
		onKeyUp = " onKeyUp=\"document." + form + ".NS.value=0;\"";
		onKeyDown = " onKeyDown=\"if(event.keyCode==13) {document." + form + ".NS.value=1;document.getElementById('" + nextField + "').focus();}\" ";
		// The search window opens only after a change. The flag is cleared afterwards so a later
		// blur without edits does not reopen it. The second argument lists NSF.form.nextField
		// followed by the return fields.
		onBlur = " onBlur=\"if(" + varChanged + "){openSW('" + theSvlt + "'+" + form + "." + searchField + ".value,'NSF." + form + "." + nextField + rf.toString() + "');" + varChanged + "=false;}\" ";
		onChange = "onChange=\"" + varChanged + "=true;\"";

		return onBlur + onKeyDown + onKeyUp + onChange + onFocus;
	}

	public final static String jsSwD(String theSvlt, String searchField, String nextField, String returnFields) {
		return jsSw("dettaglio", theSvlt, searchField, nextField, returnFields);
	}		

	public final static String jsSwR(String theSvlt, String searchField, String nextField, String returnFields) {
		return jsSw("ricerca", theSvlt, searchField, nextField, returnFields);
	}		


}
