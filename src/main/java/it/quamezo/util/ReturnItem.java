package it.quamezo.util;

import it.quamezo.db.DBAdapter;

import java.util.ArrayList;

/** Wrapper per facilitare la gestione degli items di ritorno
 */

public class ReturnItem {

    /**
     * Holds a comma-separated list of return field names and a "|"-separated list of values, and
     * joins them into a quoted 'value','field' list.
     */
    private String returnItems;
    private ArrayList<String> returnItemsAL;
    private String riValues;
    /**
     * divList is static. One value is shared by every ReturnItem and replaced for all of them by
     * any setDivList call.
     */
    private String nextField;
	/**
	 * A value containing "|" is split in two when the values are tokenized, which shifts the later
	 * pairs.
	 */
	private String STND_DELIMIT_TOKEN="|";

	private String NEXT_SELECTED_FIELDS_PREFIX = "NSF";
	
    private static String divList;

    //Modifiche fatte in modo da usare il funzionamento dei ReturnItems con i dati di un DBAdapter o un sottoclasse
    // di un dbadapter
    private DBAdapter rowObject=null;
    private String id;
    private String descrizione;
    
    public ReturnItem(){};
    
    public ReturnItem(String l_ri) {
    	setReturnItems(l_ri);
    }
    /**
     * setNextField runs after setReturnItems, so l_nextField overrides any NSF value and null
     * clears it.
     */
    public ReturnItem(String l_ri,String l_nextField,String l_divList) {
    	setReturnItems(l_ri);
    	setNextField(l_nextField==null ? "" : l_nextField);
    	setDivList(l_divList==null ? "" : l_divList);
    }
    
	@Deprecated
	public void addRiValues(double l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+String.valueOf(l_values));
    }
	@Deprecated
	public void addRiValues(float l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+String.valueOf(l_values));
    }
	@Deprecated
	public void addRiValues(long l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+String.valueOf(l_values));
    }
    @Deprecated
    public void addRiValues(Object l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+l_values);
    }
    /**
     * Empty values become " " so the tokenizer does not drop them and shift the pairing.
     */
    @Deprecated
    public void addRiValues(String l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues("".equals(l_values) ? " " : String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+(l_values.isEmpty() ? " " : l_values));
    }
    
    public String getReturnItems(){
	    return returnItems;
	}
	
	public String getRi(int l_numb) {
		if(l_numb < getReturnItemsAL().size())
			return getReturnItemsAL().get(l_numb);
		else
			return "";
	}
	
	public String getRiValues(){
	    return riValues==null ? "" : riValues;
	}
	
	/**
	 * Metodo aggiunto per permettere un supporto della gestione delle coppie di valori ID : Chiave tramite dei dbadapter
	 *
	 * Estrae gli items dalla lista di return, se sono presenti i ':' (2 punti) li considera come mapping di proprieta' di un Bean (dbadapter)
	 * 					altrimenti lavora come getSelectedKeyOld();
	 *
	 */
	public String getSelectedKey() {
		boolean debug=false;
		if (debug) {
			System.out.println("ID VALUE:"+getId());
			System.out.println("DESC VALUE:"+getDescrizione());
			System.out.println("RETRUN ITEMS: "+getReturnItems());
		}
		if(getRowObject()==null || getReturnItems().indexOf(":")<0)
			return getSelectedKeyOld();
		else {
			String formField;
			String beanField;
			StringBuilder sb= new StringBuilder();
			// Items "code,desc,city:town" with id "7" and descrizione "Rome" give
			// '7','code','Rome','desc','<bean town>','city'. The first two items are used as
			// given. Later items with no ":" or nothing before it are skipped.
			StringTokenizer stri= new StringTokenizer(getReturnItems(),",");
			String currentReturnField=stri.nextToken();
			sb.append("'");sb.append(getId());sb.append("'");sb.append(",");sb.append("'");sb.append(currentReturnField);sb.append("'");sb.append(",");
			currentReturnField=stri.nextToken();
			sb.append("'");sb.append(getDescrizione());sb.append("'");sb.append(",");sb.append("'");sb.append(currentReturnField);sb.append("'");
			if (debug) System.out.println(sb.toString());
			while (stri.hasMoreTokens()) {
				currentReturnField = stri.nextToken().trim();
				int idxCRF=currentReturnField.indexOf(":");
				if (idxCRF>0) {
					formField= currentReturnField.substring(0,idxCRF);
					beanField= currentReturnField.substring(idxCRF+1);
					System.out.println(currentReturnField+" --> "+formField+" : "+beanField);
					// assume un mappaggio tra campi della form  e campi dell'oggetto
					sb.append(",");sb.append("'");sb.append(this.getRowObject().getStringValueOfField(beanField));sb.append("'");sb.append(",");sb.append("'");sb.append(formField);sb.append("'");
					if (debug) System.out.println(sb.toString());
				}
			}
			if(!getNextField().isEmpty())
				sb.append(",").append("'").append(getNextField()).append("'");
			return sb.toString();
		}
	}
	
	/**
	 * Unlike getSelectedKeyOld, this stops at the first empty field name and appends values and
	 * nextField untrimmed.
	 */
	public String getSelectedKeyNoQuot() {
		String res = "";
		String temp = DBAdapter.prepareScriptString(getRiValues(),false);
		java.util.StringTokenizer st = new java.util.StringTokenizer(temp, STND_DELIMIT_TOKEN);
		
		for( int i = 0; (st.hasMoreTokens()) && ((!getRi(i).isEmpty()) ); i++){
			if(res.isEmpty())
				res = "'" + st.nextToken() + "','" + getRi(i)+"'";
		    else
				res = res + ",'" + st.nextToken() + "','" + getRi(i)+"'";
		} 
		
		if( nextField!=null && !nextField.equals(""))
			res = res + ",'" + nextField + "'";

		return res;
	}

    public void setReturnItems(String newReturnItems){

    	// Only a marker after position 0 is split: "a,b,NSF:next" gives items "a,b" and nextField
    	// "next", dropping the comma before NSF and one character after it. A string starting with
    	// NSF is kept whole. NSF counts only at the start of an item and not followed by a letter,
    	// digit or "_".
    	if( (newReturnItems!=null) && (markerIndex(newReturnItems, NEXT_SELECTED_FIELDS_PREFIX)>0)){
    		//Se presente la stringa gestisco gli items suceessivi
			int idx = markerIndex(newReturnItems, NEXT_SELECTED_FIELDS_PREFIX);
			int riL =newReturnItems.length();
			if (idx==0){
				//NSF dicitura all'inizio
				int firstitemIdx = newReturnItems.indexOf(",");
				
				returnItems  = newReturnItems.substring(firstitemIdx+1);
				nextField    = newReturnItems.substring(NEXT_SELECTED_FIELDS_PREFIX.length()+1,firstitemIdx);
			}
			else{
				returnItems  = newReturnItems.substring(0,idx-1);//senza la virgola
				nextField    = newReturnItems.substring(Math.min(returnItems.length()+NEXT_SELECTED_FIELDS_PREFIX.length()+2,riL),riL);
			}
    	}
    	else{
    		returnItems = newReturnItems;
    		nextField="";
    }
	
    }

    /**
     * Where the prefix starts an item and is not followed by a letter, digit or "_"; -1 if
     * nowhere. ReturnItem2 and ReturnItemOld split their return items with it too.
     */
    static int markerIndex(String s, String prefix) {
    	java.util.regex.Matcher m = java.util.regex.Pattern.compile(
    			"(?<=,)" + java.util.regex.Pattern.quote(prefix) + "(?!\\w)").matcher(s);
    	return m.find() ? m.start() : -1;
    }
	
    public void setRiValues(String newRiValues){
	riValues = newRiValues;
    }
    
    public String getNextField(){
	return nextField==null ? "" : nextField.trim();
    }
    
    public void setNextField(String nextField){
	this.nextField = nextField;
    }
    
    public String getDivList(){
	return divList==null ? "" : divList.trim();
    }
    
    public void setDivList(String divList){
	ReturnItem.divList = divList;
    }    

    /**
     * Parsed once and cached. setReturnItems does not clear the cache, so call
     * setReturnItemsAL(null) to re-parse. A null returnItems gives an empty list that is not
     * cached.
     */
    private ArrayList<String> getReturnItemsAL() {
    	if(returnItemsAL==null) {
    		String res = "";
    		if(getReturnItems()!=null) {
    			returnItemsAL = new ArrayList<String>();
    			StringTokenizer st = new StringTokenizer(getReturnItems(),","); 
				while (st.hasMoreTokens()){
					res = st.nextToken();
					returnItemsAL.add(res);
				}
    		}
    	}
		return returnItemsAL==null ? new ArrayList<String>() : returnItemsAL;
	}

	public void setReturnItemsAL(ArrayList<String> returnItemsAL) {
		this.returnItemsAL = returnItemsAL;
	}	

	public String getRiOLD(int l_numb) {
		String res = "";
		if(getReturnItems()!=null) {
			// ",," becomes ", ," so an empty item keeps its index as " ". "a,,,b" still yields
			// only three tokens.
			java.util.StringTokenizer st = new java.util.StringTokenizer( getReturnItems().replace(",,", ", ,"),",");
			
			if(l_numb < st.countTokens())
				for( int i = 0; i <= l_numb; i++)
					res = st.nextToken();
		} else
			System.err.println ("ERROR!: returnItems is null");	
    	return res;
    }

  
    /**
     * Pairs value i with field i. An empty field skips its value but keeps the alignment. If
     * prepareScriptString leaves the values as they are, "5|Rome" with "id,city" gives
     * '5','id','Rome','city'.
     */
    public String getSelectedKeyOld() {
		String res = "";
		String temp = DBAdapter.prepareScriptString(getRiValues());
		java.util.StringTokenizer st = new java.util.StringTokenizer(temp, STND_DELIMIT_TOKEN);
		String returnField;
		String value;
		
		for( int i=0; (st.hasMoreTokens()); i++){
			value = st.nextToken().trim();
			
			returnField = getRi(i).trim();
			if(!returnField.isEmpty()) {
				if(res.isEmpty())
					res = "'" + value + "','" + returnField+"'";
			    else
					res = res + ",'" +value + "','" + returnField+"'";
			}
		}
				
		if(!getNextField().isEmpty())
			res = res + ",'" + getNextField() + "'";

		return res;	
    }

    

public String getDescrizione() {
	return descrizione;
}

public void setDescrizione(String descrizioneItem) {
	this.descrizione = descrizioneItem;
}

public String getId() {
	return id;
}

public void setId(String idItem) {
	this.id = idItem;
}
public void setId(long id) {
	this.id = String.valueOf(id);
}

public DBAdapter getRowObject() {
	return rowObject;
}

public void setRowObject(DBAdapter rowObjectItem) {
	this.rowObject = rowObjectItem;
}

}
