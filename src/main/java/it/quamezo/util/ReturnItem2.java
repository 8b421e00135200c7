/*
 * Builds a selection argument string by pairing comma-separated field names with values stored as
 * one "|"-separated string, in the form 'value','field',…, optionally followed by 'nextField'. A
 * next field can be given on its own or embedded in the field list after an NSF marker, which
 * ReturnItem.markerIndex locates. The field list is split lazily and cached in returnItemsAL.
 * divList is static and shared.
 */
package it.quamezo.util;

import it.quamezo.db.DBAdapter;

import java.util.ArrayList;

/** Wrapper per facilitare la gestione degli items di ritorno
 */

public class ReturnItem2{
    private String returnItems;
    private ArrayList<String> returnItemsAL;
    private String riValues;
    private String nextField;
	private String STND_DELIMIT_TOKEN="|";

	private String NEXT_SELECTED_FIELDS_PREFIX = "NSF";
	
    /**
     * Static: one value is shared by every ReturnItem2, and any setDivList call replaces it for
     * all of them.
     */
    private static String divList;
    
    public ReturnItem2(){};
    
    public ReturnItem2(String l_ri) {
    	setReturnItems(l_ri);
    }
    
    /**
     * setNextField runs after setReturnItems, so this argument (null becoming "") replaces any
     * next field parsed from an NSF marker.
     */
    public ReturnItem2(String l_ri,String l_nextField,String l_divList) {
    	setReturnItems(l_ri);
    	setNextField(l_nextField==null ? "" : l_nextField);
    	setDivList(l_divList==null ? "" : l_divList);
    }
    
    public void addRiValues(double l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+String.valueOf(l_values));
    }
    public void addRiValues(float l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+String.valueOf(l_values));
    }
    public void addRiValues(long l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+String.valueOf(l_values));
    }
    public void addRiValues(Object l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues(String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+l_values);
    }
    /**
     * Empty values become " " so value positions stay aligned with the field names.
     */
    public void addRiValues(String l_values) {
    	if(getRiValues().isEmpty())
    		setRiValues("".equals(l_values) ? " " : String.valueOf(l_values));
    	else
    		setRiValues(getRiValues()+STND_DELIMIT_TOKEN+ (l_values.isEmpty() ? " " : l_values) );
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
	 * Pairs value i with field i, skipping empty fields but keeping the alignment. nextField is
	 * appended untrimmed.
	 */
	public String getSelectedKey() {
		String res = "";
		String temp = DBAdapter.prepareScriptString(getRiValues());
		java.util.StringTokenizer st = new java.util.StringTokenizer(temp, STND_DELIMIT_TOKEN);
		String returnField;
		String value;
		
		// Values drive the loop. Values past the last field name get "" from getRi and are
		// dropped, and an empty name skips its value without shifting later pairs. For example,
		// fields "id,name" with values "7|Rossi" give '7','id','Rossi','name'.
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

		if( nextField!=null && !nextField.equals(""))
			res = res + ",'" + nextField + "'";

		return res;	
    }

	public String getSelectedKeyNoQuot() {
		String res = "";
		String temp = DBAdapter.prepareScriptString(getRiValues(),false);
		java.util.StringTokenizer st = new java.util.StringTokenizer(temp, STND_DELIMIT_TOKEN);
		
		// The empty-name check runs before a value is taken, so pairing ends at the first missing
		// field name and the remaining values are ignored.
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

    	// "a,b,NSF:next" gives items "a,b" and nextField "next". A string that starts with NSF is
    	// stored whole. NSF counts only at the start of an item and not followed by a letter,
    	// digit or "_".
    	if( (newReturnItems!=null) && (ReturnItem.markerIndex(newReturnItems, NEXT_SELECTED_FIELDS_PREFIX)>0)){
    		//Se presente la stringa gestisco gli items suceessivi
			int idx = ReturnItem.markerIndex(newReturnItems, NEXT_SELECTED_FIELDS_PREFIX);
			// Because the marker pattern needs a preceding comma, idx is at least 1 here.
			int riL =newReturnItems.length();
			if (idx==0){
				//NSF dicitura all'inizio
				int firstitemIdx = newReturnItems.indexOf(",");
				
				returnItems  = newReturnItems.substring(firstitemIdx+1);
				nextField    = newReturnItems.substring(NEXT_SELECTED_FIELDS_PREFIX.length()+1,firstitemIdx);
			}
			else{
				// With "a,b,NSF:next" the marker is at 4, and idx-1 cuts off the comma before it,
				// giving "a,b".
				returnItems  = newReturnItems.substring(0,idx-1);//senza la virgola
				// The start position is 3 + 3 + 2 = 8, which skips ",NSF" and one separator,
				// giving "next". Math.min caps the start at the length, so "a,NSF" gives ""
				// instead of throwing.
				nextField    = newReturnItems.substring(Math.min(returnItems.length()+NEXT_SELECTED_FIELDS_PREFIX.length()+2,riL),riL);
			}
    	}
    	else{
    		returnItems = newReturnItems;
    		nextField="";
    }
	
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
	ReturnItem2.divList = divList;
    }    

    /**
     * The list is built from returnItems only on first use; a later setReturnItems does not
     * rebuild it unless setReturnItemsAL(null) clears the cache.
     */
    private ArrayList<String> getReturnItemsAL() {
    	if(returnItemsAL==null) {
    		String res = "";
    		if(getReturnItems()!=null) {
    			returnItemsAL = new ArrayList<String>();
        		StringTokenizer st = new StringTokenizer(getReturnItems(),",");

				for( int i = 0; (st.hasMoreTokens()); i++){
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
			// Replacing ",," with ", ," keeps an empty slot as a " " token, so positions still
			// count it. An index past the last token, or a negative index, returns "".
			java.util.StringTokenizer st = new java.util.StringTokenizer( getReturnItems().replace(",,", ", ,"),",");
			
			if(l_numb < st.countTokens())
				for( int i = 0; i <= l_numb; i++)
					res = st.nextToken();
		} else
			System.err.println ("ERROR!: returnItems is null");	
    	return res;
    }

}
