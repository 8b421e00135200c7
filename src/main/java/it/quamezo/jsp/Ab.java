package it.quamezo.jsp;

import it.quamezo.util.StringTokenizer;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * Utilita generali per le pagine JSP.
 *
 */
public final class Ab {

    public static final String LOCALE_RUSSIAN = "ru";
    public static final String LOCALE_CHINESE_CN = "cn";
    public static final String LOCALE_CHINESE_CH = "ch";
    public static final String LOCALE_ESPANOL = "es";

    public static final String JS_SCRIPT_OPEN = "\n<script language=\"JavaScript\" type=\"text/JavaScript\">\n";
    public static final String JS_FORM_SUBMIT = "Ab.submitForm(event);";

    public static final String JS_SCRIPT_CLOSE = "\n</script>\n";

    /**
     * jsDateInput - Data
     *
     *
     * @param nextFocus nome prossimo oggetto
     * @param printDate String nome oggetto in cui stampare data
     * @return String
     */
    public static final String jsDateInput(String nextFocus, String printDate) {
        return jsDateInput(nextFocus, printDate, false, null);
    }

    private static final String jsDateInput(String nextFocus, String printDate, boolean submit, String jscript) {
        if (jscript == null) {
            jscript = JS_FORM_SUBMIT;
        }
        String onFocus = " onFocus=\"this.select();\"";
        String onChange = " onChange=\"checkDate(this)\"";
        String onKeyDown;
        String onKeyUp;
        String onBlur;
        String nextField = (nextFocus == null || nextFocus.indexOf('(') >= 0) ? "" : " nextField=\"" + nextFocus + "\" ";
        if (nextFocus == null) {
            onKeyUp = " onKeyUp=\"formatDate(this, event.keyCode,'up')\"";
        } else {
            onKeyUp
                    = " onKeyUp=\"if(event.keyCode==13) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else if(event.keyCode==112) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else {formatDate(this,event.keyCode,'up')}\" ";
        }
        if (submit) {
            onKeyDown
                    = " onKeyDown=\"if(event.keyCode==13 ) "
                    + "{if(checkDate(this))" + "{" + jscript + "}} else {Ab.formatDate(this, event.keyCode,'down')}\" ";
        } else {
            onKeyDown = " onKeyDown=\"formatDate(this, event.keyCode,'down')\"";
        }
        if (printDate == null) {
            onBlur = "";
        } else {
            onBlur = " onBlur=\"printDate(this,'" + printDate + "');\"";
        }
        return nextField + onFocus + onChange + onKeyDown + onKeyUp + onBlur;
    }

    /**
     * jsDateInputS - Data con esecuzione dello script su invio
     *
     *
     * @param jscript String script eseguito su invio se la data e valida
     * @return String
     */
    public static final String jsDateInputS(String jscript) {
        return jsDateInput(null, null, true, jscript);
    }

    public static final String jsDateInput(String nextFocus) {
        return jsDateInput(nextFocus, null);
    }

    /**
     * jsDateInputDS - Data con submit su invio
     *
     *
     * @param printDate String nome oggetto in cui stampare data
     * @return String
     */
    public static final String jsDateInputDS(String printDate) {
        return jsDateInput(null, printDate, true, null);
    }

    /**
     * jsDateInputDS - Data con esecuzione dello script su invio
     *
     *
     * @param printDate String nome oggetto in cui stampare data
     * @param jscript String script eseguito su invio se la data e valida
     * @return String
     */
    public static final String jsDateInputDS(String printDate, String jscript) {
        return jsDateInput(null, printDate, true, jscript);
    }

    public static final String jsNumberInputS() {
        return jsNumberInput(null, true, null);
    }

    public static final String onSubmitSave() {
        return "if (getElementById('NS').value==0){alert('pio');if(checkFields()) formSaveCommand();else return false;}else return false;";
    }

    public static final String jsDateInputS() {
        return jsDateInput(null, null, true, null);
    }

    public static final String jsCr(String nextFocus) {
        return jsCr(nextFocus, 0);
    }

    public static final String jsCr(String nextFocus, long fieldLength) {
        String onFocus = " onFocus=\"if(this.type!='select-one') this.select();\"";
        String onKeyDown;
        String onKeyUp;
        String nextField;
        if (nextFocus == null || nextFocus.isEmpty()) {
            return onFocus;
        }
        nextField = (nextFocus == null || nextFocus.indexOf('(') >= 0) ? "" : " nextField=\"" + nextFocus + "\" ";
        onKeyDown = " onkeydown=\"if(this.type=='select-one' && event.keyCode==13) event.preventDefault()\"";
        if (fieldLength > 0) {
            onKeyUp = " onKeyUp=\"Ab.focusNext(this,event,'" + nextFocus + "'," + fieldLength + ");\"";
        } else {
            onKeyUp = " onKeyUp=\"Ab.focusNextOnCr(event,'" + nextFocus + "');\"";
        }
        return nextField + onFocus + onKeyDown + onKeyUp;
    }

    public static final String jsCrS() {
        return jsCrS(JS_FORM_SUBMIT);
    }

    public static final String jsCrS(String jscript) {
        String onFocus = " onFocus=\"if(this.type!='select-one') this.select();\"";
        String onKeyDown = " onKeyDown=\"if(event.keyCode==13) " + jscript + "\"";
        String onKeyUp = " onKeyUp=\"if(event.keyCode==112) {Ab.focusNextOnCr(event,'');}\"";
        return onFocus + onKeyDown + onKeyUp;
    }

    /*
     * jsSwInit - Inizializza a false le variabili <campo>Changed dei campi di ricerca
     *
     * @param searchFields String campi separati da virgola
     * @return String
     */
    public static final String jsSwInit(String searchFields) {
        StringTokenizer st = new StringTokenizer(searchFields, ",");
        StringBuffer sb = new StringBuffer(JS_SCRIPT_OPEN);
        String suffix1 = "=false;\n";
        String suffix2 = "Changed";
        while (st.hasMoreTokens()) {
            String fName = st.nextToken();
            sb.append(fName);
            sb.append(suffix2);
            sb.append(suffix1);
        }
        sb.append(JS_SCRIPT_CLOSE);
        String dummyObject = "<input name=\"dummy\" type=\"hidden\" id=\"dummy\" >";
        return sb + dummyObject;
    }

    /*
     * jsSwD - jsSw sulla form "dettaglio"
     *
     * @param theSvlt String
     * @param searchField String
     * @param nextFocus String
     * @param returnFields String
     * @return String
     */
    public static final String jsSwD(String theSvlt, String searchField, String nextFocus, String returnFields) {
        return jsSw("dettaglio", theSvlt, searchField, nextFocus, returnFields);
    }

    /*
     * jsSwR - jsSw sulla form "ricerca"
     *
     * @param theSvlt String
     * @param searchField String
     * @param nextFocus String
     * @param returnFields String
     * @return String
     */
    public static final String jsSwR(String theSvlt, String searchField, String nextFocus, String returnFields) {
        return jsSw("ricerca", theSvlt, searchField, nextFocus, returnFields);
    }

    /* mantiene i focus salvato nelle pagine dettaglio* */
    public static final String jsSetFocus(String focusField) {
        StringBuilder sb = new StringBuilder(JS_SCRIPT_OPEN);

        sb.append("$(document).ready(function(e) {var cf=$('#currentFocus').val();");
        sb.append("if(cf==undefined || cf== \"\"){Ab.setFocus('");
        sb.append(focusField);
        sb.append("');");
        sb.append("$('#currentFocus').val(\"");
        sb.append(focusField);
        sb.append("\");");
        sb.append("}else Ab.setFocus(cf);");
        sb.append("});");

        sb.append(JS_SCRIPT_CLOSE);
        return sb.toString();
    }

    private static final String jsAjSearchText(String theSvlt, String searchField, String divList, String returnFields,
            long nChar, String nextFocus, boolean useSubmit, boolean useMono) {
        String onFocus = " onFocus=\"this.select();\"";
        String onKeyDown;
        String onMouseUp;

        String onKeyUp = "";
        String nextField = (nextFocus == null || nextFocus.indexOf('(') >= 0) ? "" : " nextField=\"" + nextFocus + "\" ";
        onMouseUp = "";
        String mono = useMono ? "M" : "";
        if (nChar > 0) {
            if (useSubmit) {
                onKeyDown = " onKeyUp='caricaLista" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event," + nChar + ",\"\",true)'";
            } else {
                onKeyDown = " onKeyUp='caricaLista" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event," + nChar + ",\"" + nextFocus + "\")'";
            }
        } else {
            if (useSubmit) {
                onKeyDown = " onKeyUp='caricaListaS" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event,\"\",true)'";
            } else {
                onKeyDown = " onKeyUp='caricaListaS" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event,\"" + nextFocus + "\")'";
            }
        }
        return nextField + onFocus + onKeyDown + onKeyUp + onMouseUp;
    }

    /**
     * jsAjSearchText - ricerca parziale con lista dei risultati caricata dalla servlet
     *
     *
     * @param theSvlt String servlet da contattare
     * @param searchField String campo di ricerca
     * @param divList String div destinazione
     * @param returnFields String campi con cui riempire pagina
     * @param nChar long se maggiore di 0 usa caricaLista, altrimenti caricaListaS
     * @param nextFocus String prossimo campo
     * @return String
     */
    public static final String jsAjSearchText(String theSvlt, String searchField, String divList, String returnFields, long nChar, String nextFocus) {
        return jsAjSearchText(theSvlt, searchField, divList, returnFields, nChar, nextFocus, false, false);
    }

    public static final String jsAjSearchTextM(String theSvlt, String searchField, String divList, String returnFields, long nChar, String nextFocus) {
        return jsAjSearchText(theSvlt, searchField, divList, returnFields, nChar, nextFocus, false, true);
    }

    public static final String jsAjSearchTextS(String theSvlt, String searchField, String divList, String returnFields, long nChar) {
        return jsAjSearchText(theSvlt, searchField, divList, returnFields, nChar, "", true, false);
    }

    public static final String jsAjSearchTextSM(String theSvlt, String searchField, String divList, String returnFields, long nChar) {
        return jsAjSearchText(theSvlt, searchField, divList, returnFields, nChar, "", true, true);
    }

    public static final String jsAjSearchTextSM(String theSvlt, String searchField, String divList, String returnFields, long nChar, String nextFocus) {
        return jsAjSearchText(theSvlt, searchField, divList, returnFields, nChar, nextFocus, true, true);
    }

    public static final String jsAjSearchText4(String theSvlt, String searchField, String divList, String returnFields, long nChar, String nextFocus) {
        return jsAjSearchText4(theSvlt, searchField, divList, returnFields, nChar, nextFocus, false, false);
    }

    /**
     * jsAjSearchTextM4
     *
     * @param theSvlt String
     * @param searchField String
     * @param divList String
     * @param returnFields String
     * @param nChar long
     * @param nextFocus String
     * @return String
     */
    public static final String jsAjSearchTextM4(String theSvlt, String searchField, String divList, String returnFields, long nChar, String nextFocus) {
        return jsAjSearchText4(theSvlt, searchField, divList, returnFields, nChar, nextFocus, false, true);
    }

    public static final String jsAjSearchTextS4(String theSvlt, String searchField, String divList, String returnFields, long nChar) {
        return jsAjSearchText4(theSvlt, searchField, divList, returnFields, nChar, "", true, false);
    }

    public static final String jsAjSearchTextSM4(String theSvlt, String searchField, String divList, String returnFields, long nChar) {
        return jsAjSearchText4(theSvlt, searchField, divList, returnFields, nChar, "", true, true);
    }

    public static final String jsAjSearchTextSM4(String theSvlt, String searchField, String divList, String returnFields, long nChar, String nextFocus) {
        return jsAjSearchText4(theSvlt, searchField, divList, returnFields, nChar, nextFocus, true, true);
    }

    private static final String jsAjSearchText4(String theSvlt, String searchField, String divList, String returnFields,
            long nChar, String nextFocus, boolean useSubmit, boolean useMono) {
        String onFocus = " onFocus=\"this.select();\"";
        String onKeyDown;
        String onMouseUp;

        String onKeyUp = "";
        String nextField = (nextFocus == null || nextFocus.indexOf('(') >= 0) ? "" : " nextField=\"" + nextFocus + "\" ";
        onMouseUp = "";
        String mono = useMono ? "M" : "";
        if (nChar > 0) {
            if (useSubmit) {
                onKeyDown = " onKeyDown='Ab.caricaLista" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event," + nChar + ",\"\",true)'";
            } else {
                onKeyDown = " onKeyDown='Ab.caricaLista" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event," + nChar + ",\"" + nextFocus + "\")'";
            }
        } else {
            if (useSubmit) {
                onKeyDown = " onKeyDown='Ab.caricaListaS" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event,\"\",true)'";
                onKeyUp = " onKeyUp='Ab.startSearchWithBlanks(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event,\"\",true)'";
            } else {
                onKeyDown = " onKeyDown='Ab.caricaListaS" + mono + "(\"" + theSvlt + "\",\"" + searchField + "\",\"" + divList + "\",\"" + returnFields + "\",event,\"" + nextFocus + "\")'";
            }
        }
        return nextField + onFocus + onKeyDown + onKeyUp + onMouseUp;
    }

    /*
     * styAjSearchText - stile per il div della ricerca parziale
     *
     * @param p_maxLRec long larghezza in pixel, 300 se 0
     * @return String
     */
    public static final String styAjSearchText(long p_maxLRec) {
        long maxLRec = p_maxLRec == 0 ? 300 : p_maxLRec;
        String theStyle = "style=\"vertical-align:top; position:absolute; "
                + "width: " + maxLRec + "px; height:auto; background-color: #FFFFFF; z-index: 100; "
                + "border-right:thin;border-left:thin;border-bottom:solid; border-color:#999999;"
                + "overflow: auto; visibility: hidden;"
                + "display: none;\"";
        return theStyle;
    }

    /**
     * divAjSearchDiv4 - contenitore per la lista della ricerca parziale
     *
     * @param theSearchDiv String div destinazione
     * @return String
     */
    public static final String divAjSearchDiv4(String theSearchDiv) {
        String theDIv = "<div class='box box-lookup' ><div id=\"" + theSearchDiv + "\" class='box-body'></div></div>";
        return theDIv;
    }

    /**
     * divAjSearchDiv4 - contenitore per la lista della ricerca parziale con larghezza fissa
     *
     * @param theSearchDiv String div destinazione
     * @param theWidth long larghezza in pixel
     * @return String
     */
    public static final String divAjSearchDiv4(String theSearchDiv, long theWidth) {
        String theDIv = "<div class='box box-lookup' style='width:" + theWidth + "px' ><div id=\"" + theSearchDiv
                + "\" class='box-body'></div></div>";
        return theDIv;
    }

    /*
     * divAjSearchDiv - div per la lista della ricerca parziale
     *
     * @param theSearchDiv String div destinazione
     * @return String
     */
    public static final String divAjSearchDiv(String theSearchDiv) {
        String theStyle = styAjSearchText(0);
        String theDIv = "<div id=\"" + theSearchDiv + "\" " + theStyle + "></div>";
        return theDIv;
    }

    /*
     * divAjSearchDiv - div per la lista della ricerca parziale
     *
     * @param theSearchDiv String div destinazione
     * @param theWidth long larghezza in pixel
     * @return String
     */
    public static final String divAjSearchDiv(String theSearchDiv, long theWidth) {
        String theStyle = styAjSearchText(theWidth);
        String theDIv = "<div id=\"" + theSearchDiv + "\" " + theStyle + "></div>";
        return theDIv;
    }

    /*
     * inputAjSearchDivOld - riga della lista di ricerca parziale, nasconde la lista alla selezione
     *
     * @param layerId long numero della riga ricercata
     * @param keyValue String lista delle chiavi
     * @param divList String lista risultati
     * @param descValue String lista delle descrizioni
     * @return String
     */
    public static final String inputAjSearchDivOld(long layerId, String keyValue, String divList, String descValue) {
        String inputField = "<input readonly name=\"" + divList + "_" + layerId + "\" "
                + "type=\"text\" id=\"" + divList + "_" + layerId + "\" value=\"" + escapeAttribute(descValue) + "\" "
                + "onKeyUp=\"selezione('" + divList + "'," + layerId + ",event)\" "
                + "onClick=\"selectAjKey(" + keyValue + ");hideList('" + divList + "');\" ";
        String theStyle = " style=\"width:90%;border:none\"";
        String endTag = " />";
        return inputField + theStyle + endTag;
    }

    public static final String inputAjSearchDiv4(long layerId, String keyValue, String divList, String descValue) {
        String inputField = "<input readonly class='lookup-input-box ajSearchText' name=\"" + divList + "_" + layerId + "\" "
                + "type=\"text\" id=\"" + divList + "_" + layerId + "\" value=\"" + escapeAttribute(descValue) + "\" "
                + "onKeyUp=\"selezione('" + divList + "'," + layerId + ",event)\" ";

        String theStyle = "onClick=\"selectAjKey(" + keyValue + ",'" + divList + "');\" ";

        String endTag = " />";
        return inputField + theStyle + endTag;
    }

    /**
     * inputAjSearchDiv4D - riga della lista di ricerca parziale,
     * descrizione con DIV aggiuntiva
     *
     * @param layerId long numero della riga ricercata
     * @param keyValue String lista delle chiavi
     * @param divList String lista risultati
     * @param descValue String lista delle descrizioni
     * @return String
     */
    public static final String inputAjSearchDiv4D(long layerId, String keyValue, String divList, String descValue) {
        String inputField = "<div id='D" + divList + "_" + layerId + "' class='lookup-input-box ajSearchText text-nowrap overflow-hidden text-truncate' "
                + "onClick=\"Ab.selectAjKey(" + keyValue + ",'" + divList + "');\">"
                + "<input readonly width='10px'"
                + " class='lookup-input-box4 ajSearchText' name=\"" + divList + "_" + layerId + "\" "
                + "type=\"text\" id=\"" + divList + "_" + layerId + "\" value=\"" + layerId + "\" "
                + " onKeyUp=\"Ab.selezione('" + divList + "'," + layerId + ",event); \"  "
                + " />" + escapeAttribute(descValue) + "</div>";
        return inputField;
    }

    /*
     * jsTimeInput - formattazione del campo ora
     *
     * @param nextFocus String prossimo oggetto
     * @param submit boolean true=esegue jscript su invio
     * @param jscript String script da eseguire, submit della form se null
     * @return String
     */
    private static final String jsTimeInput(String nextFocus, boolean submit, String jscript) {
        if (jscript == null) {
            jscript = JS_FORM_SUBMIT;
        }
        String onFocus = " onFocus=\"this.select();\"";
        String onKeyDown;
        String onKeyUp;
        String onBlur;
        String nextField = (nextFocus == null || nextFocus.indexOf('(') >= 0) ? "" : " nextField=\"" + nextFocus + "\" ";
        if (submit) {
            onKeyUp
                    = " onKeyUp=\"if(event.keyCode==13 ) {"
                    + "{" + jscript + "}} "
                    + "else if(event.keyCode==112) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else {formatTime(this, event.keyCode,'up')}\" ";
        } else if (nextFocus == null) {
            onKeyUp = " onKeyUp=\"formatTime(this, event.keyCode,'up')\"";
        } else {
            onKeyUp
                    = " onKeyUp=\"if(event.keyCode==13) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else if(event.keyCode==112) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else {formatTime(this,event.keyCode,'up')}\" ";
        }
        onKeyDown = " onKeyDown=\"formatTime(this, event.keyCode,'down')\"";
        onBlur = " onBlur=\"parseTime(this)\"";
        return nextField + onFocus + onKeyDown + onKeyUp + onBlur;
    }

    private static final String jsTimeInputOld(String nextFocus, boolean submit, String jscript) {
        if (jscript == null) {
            jscript = JS_FORM_SUBMIT;
        }
        String onFocus = " onFocus=\"this.select();\"";
        String onKeyDown;
        String onKeyUp;
        if (nextFocus == null) {
            onKeyUp = " onKeyUp=\"formatTime(this, event.keyCode,'up')\"";
        } else {
            onKeyUp
                    = " onKeyUp=\"if(event.keyCode==13) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else {formatTime(this,event.keyCode,'up')}\" ";
        }
        if (submit) {
            onKeyDown
                    = " onKeyDown=\"if(event.keyCode==13 ) {{" + jscript + "}} "
                    + "else {formatTime(this, event.keyCode,'down')}\" ";
        } else {
            onKeyDown = " onKeyDown=\"formatTime(this, event.keyCode,'down')\"";
        }
        return onFocus + onKeyDown + onKeyUp;
    }

    public static final String jsTimeInput() {
        return jsTimeInput(null, false, null);
    }

    public static final String jsTimeInput(String nextFocus) {
        return jsTimeInput(nextFocus, false, null);
    }

    public static final String jsTimeInputS() {
        return jsTimeInput(null, true, null);
    }

    public static final String jsTimeInputS(String jscript) {
        return jsTimeInput(null, true, jscript);
    }

    /**
     * jsDateInput - Data senza campo successivo
     *
     *
     * @return String
     */
    public static final String jsDateInput() {
        return jsDateInput(null, null);
    }

    /**
     * jsNumberInputS - Numero con esecuzione dello script su invio
     *
     * @param jscript String
     * @return String
     */
    public static final String jsNumberInputS(String jscript) {
        return jsNumberInput(null, true, jscript);
    }

    /**
     * jsNumberInput - Numero
     *
     * @return String
     */
    public static final String jsNumberInput() {
        return jsNumberInput(null, false, null);
    }

    public static final String jsNumberInput(String nextFocus) {
        return jsNumberInput(nextFocus, false, null);
    }

    private static final String jsNumberInput(String nextFocus, boolean submit, String jscript) {
        if (jscript == null) {
            jscript = JS_FORM_SUBMIT;
        }
        String onFocus = " onFocus=\"this.select();\"";
        String onKeyDown;
        String onKeyUp;
        String nextField = (nextFocus == null || nextFocus.indexOf('(') >= 0) ? "" : " nextField=\"" + nextFocus + "\" ";
        if (nextFocus == null) {
            onKeyUp = " onKeyUp=\"checkNumber(this, event.keyCode,'up')\"";
        } else {
            onKeyUp
                    = " onKeyUp=\"if(event.keyCode==13) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else if(event.keyCode==112) {Ab.focusNextOnCr(event,'" + nextFocus + "');} "
                    + "else {checkNumber(this,event.keyCode,'up')}\" ";
        }
        if (submit) {
            onKeyDown = " onKeyDown=\"if(event.keyCode==13 ) {{" + jscript + "}} \" ";
        } else {
            onKeyDown = "";
        }
        return nextField + onFocus + onKeyDown + onKeyUp;
    }

    /*
     * jsSw - ricerca con apertura della finestra openSW all'uscita dal campo modificato
     *
     * @param form nome della form, "dettaglio" se vuoto
     * @param theSvlt servlet da contattare
     * @param searchField campo di ricerca
     * @param nextFocus prossimo campo
     * @param returnFields campi di ritorno separati da virgola
     * @return String
     */
    public static final String jsSw(String form, String theSvlt, String searchField, String nextFocus, String returnFields) {

        String onBlur;
        String onKeyDown;
        String onKeyUp;
        String onChange;
        String onFocus;
        String varChanged = searchField + "Changed";
        if (form == null || form.isEmpty()) {
            form = "dettaglio";
        }
        StringTokenizer st = new StringTokenizer(returnFields, ",");
        StringBuffer sb = new StringBuffer();
        String dot = ".";
        while (st.hasMoreTokens()) {
            String fName = st.nextToken();
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(form);
            sb.append(dot);
            sb.append(fName);
        }

        onFocus = " onFocus=\"this.select();\"";
        onKeyDown = "";
        if (nextFocus == null || nextFocus.isEmpty()) {
            onKeyUp = " onKeyUp=\"if(event.keyCode==13) {onblur();}\" ";
        } else {
            onKeyUp = " onKeyUp=\"if(event.keyCode==13) {document.getElementById('" + nextFocus + "').focus();}\" ";
        }
        onBlur = " onBlur=\"if(" + varChanged + "){openSW('" + theSvlt + "'+ " + form + "." + searchField + ".value,'" + sb.toString();
        if (nextFocus == null || nextFocus.isEmpty()) {
            onBlur = onBlur + "');" + varChanged + "=false;}\" ";
        } else {
            onBlur = onBlur + ",NSF." + form + "." + nextFocus + "');" + varChanged + "=false;}\" ";
        }

        onChange = "onChange=\"" + varChanged + "=true;\"";
        return onBlur + onKeyDown + onKeyUp + onChange + onFocus;
    }

    public static final String formatBeanMsg(String msg) {
        return formatBeanMsg(msg, null);
    }

    public static final String getLangDesc(String lang) {
        if (lang.equals(Locale.ITALIAN.toString())) {
            return "Italiano";
        } else if (lang.equals(Locale.ENGLISH.toString())) {
            return "English";
        } else if (lang.equals(Locale.GERMAN.toString())) {
            return "German";
        } else if (lang.equals(LOCALE_RUSSIAN)) {
            return "русский";
        } else if (lang.equals(LOCALE_CHINESE_CN) || lang.equals(LOCALE_CHINESE_CH)) {
            return "中国";
        } else if (lang.equals(LOCALE_ESPANOL)) {
            return "Español";
        } else if (lang.equals(Locale.FRENCH.toString())) {
            return "Français";
        } else if (lang.equals(Locale.JAPANESE.toString())) {
            return "日本語";
        }
        return lang.toUpperCase();
    }

    /**
     * formatBeanMsg - Messaggio in label con classe msgError, msgWarn o msgOk
     *
     * @param msg String messaggio del bean
     * @param grantMsg String messaggio statico stampato prima del messaggio
     * @return String
     */
    public static final String formatBeanMsg(String msg, String grantMsg) {

        StringBuilder sb = new StringBuilder();
        if (grantMsg != null && !grantMsg.isEmpty()) {
            sb.append("<label>");
            sb.append(grantMsg);
            sb.append("</label> ");
        }
        if (msg != null && !msg.isEmpty()) {
            String color = "class='msgOk'>";
            String alert = "";
            if (msg.toLowerCase().indexOf("err") >= 0) {
                color = "class='msgError'>";
            } else if (msg.toLowerCase().indexOf("warning") >= 0 || msg.toLowerCase().indexOf("attenzione") >= 0) {
                color = "class='msgWarn'>";
            }
            sb.append("<label ");
            sb.append(color);
            sb.append(msg);
            sb.append("</label>");
            if (!alert.isEmpty()) {
                sb.append(alert);
            }
        }
        return sb.toString();
    }

    /**
     * Methods for select tag creation
     *
     *
     *
     * @param beanValue String
     * @param value String
     * @return String
     */
    public static final String selected(String beanValue, String value) {
        if (beanValue.equals(value)) {
            return "selected=\"selected\"";
        }
        return "";
    }

    /**
     * selected - Procedure per tag select in jsp
     *
     * param beanValue the value detected by the servlet
     * param value Value for which selected must be returned
     *
     * @param beanValue long
     * @param value long
     * @return String
     */
    public static final String selected(long beanValue, long value) {
        if (beanValue == value) {
            return "selected=\"selected\"";
        }
        return "";
    }

    /**
     * selected
     *
     * @param beanValue int
     * @param value int
     * @return String
     */
    public static final String selected(int beanValue, int value) {
        if (beanValue == value) {
            return "selected=\"selected\"";
        }
        return "";
    }

    /**
     * selected
     *
     * @param beanValue boolean
     * @param value boolean
     * @return String
     */
    public static final String selected(boolean beanValue, boolean value) {
        if (beanValue == value) {
            return "selected=\"selected\"";
        }
        return "";
    }

    /**
     * inputAjSearchDiv - riga della lista di ricerca parziale
     *
     * @param layerId long numero della riga ricercata
     * @param keyValue String lista delle chiavi
     * @param divList String lista risultati
     * @param descValue String lista delle descrizioni
     * @return String
     */
    public static final String inputAjSearchDiv(long layerId, String keyValue, String divList, String descValue) {
        String inputField = "<input readonly name=\"" + divList + "_" + layerId + "\" "
                + "type=\"text\" id=\"" + divList + "_" + layerId + "\" value=\"" + escapeAttribute(descValue) + "\" "
                + "onKeyUp=\"selezione('" + divList + "'," + layerId + ",event)\" "
                + "onClick=\"selectAjKey(" + keyValue + ",'" + divList + "');\" ";
        String theStyle = " style=\"width:90%;border:none\"";
        String endTag = " />";
        return inputField + theStyle + endTag;
    }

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
     * getBrowserLang - lingua preferita del browser
     *
     * @param request HttpServletRequest
     * @param defaultLang String lingua se il browser non ne indica
     * @return String
     */
    public static final String getBrowserLang(HttpServletRequest request, String defaultLang) {
        String browserLang = defaultLang;
        Enumeration<Locale> locales = request.getLocales();
        if (locales.hasMoreElements()) {
            Locale locale = locales.nextElement();
            browserLang = locale.getLanguage();
        }
        return browserLang;
    }

    public static final void initSessionLang(HttpServletRequest req, String defaultLang, String unavailableLang,
            String availableLangs) {
        initSessionLang(req, defaultLang, unavailableLang, availableLangs, true);
    }

    /**
     * initSessionLang - imposta in sessione la lingua corrente se non presente
     *
     * @param req HttpServletRequest
     * @param defaultLang String lingua usata se non si usa quella del browser
     * @param unavailableLang String lingua usata se la corrente non e disponibile
     * @param availableLangs String lingue disponibili
     * @param useBrowserLang boolean usa la lingua del browser
     */
    public static final void initSessionLang(HttpServletRequest req, String defaultLang, String unavailableLang,
            String availableLangs, boolean useBrowserLang) {
        String currentLang = (String) req.getSession().getAttribute("LANG".toLowerCase());
        if (currentLang == null || currentLang.isEmpty()) {
            if (useBrowserLang) {
                currentLang = getBrowserLang(req, unavailableLang);
            } else {
                currentLang = defaultLang;
            }
        }
        if (availableLangs.indexOf(currentLang) < 0) {
            currentLang = unavailableLang;
        }
        if (currentLang == null || currentLang.isEmpty()) {
            currentLang = Locale.ITALY.getLanguage();
        }
        req.getSession().setAttribute("LANG".toLowerCase(), currentLang);
    }

}
