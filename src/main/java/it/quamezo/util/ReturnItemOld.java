package it.quamezo.util;

import it.quamezo.db.DBAdapter;

/**
 * Wrapper class to hold the ReturnItems string
 * and the ReturnItems Value string.
 *
 * <p>The returnItems string may also carry a nextField value, placed after
 * the NEXT_SELECTED_FIELDS_PREFIX separator.</p>
 */
public class ReturnItemOld {
    private String returnItems;
    private String riValues;
    /**
     * The field to focus after the selection, one per instance.
     */
    private String nextField;
    private String STND_DELIMIT_TOKEN = "|";
    private String NEXT_SELECTED_FIELDS_PREFIX = "NSF";

    /**
     * Static, so the last setDivList call on any instance is the value every instance sees.
     */
    private static String divList;


    /**
     * Empty constructor
     *
     *
     */
    public ReturnItemOld() {

        super();

    }


    /**
     * Constructor with returnItems string passed.
     *
     * @param l_ri	The returnsItems string that contains returnsItems value, if exists
     *
     */
    public ReturnItemOld(String l_ri) {

        setReturnItems(l_ri);
    }

    /**
     * Constructor with returnItems, nextField and divList strings passed.
     *
     * @param l_ri	The returnsItems string that contains returnsItems value, if exists
     *
     */
    public ReturnItemOld(String l_ri, String l_nextField, String l_divList) {

        setReturnItems(l_ri);
        setNextField(l_nextField);
        setDivList(l_divList);

    }


    /**
     * Add a field to ReturnsItems Value String.
     *
     * <p>Adds a new value to the internal returnsItems's value separated by delimeter.</p>
     *
     * @param l_values		A string containing returnsItems value
     *
     */
    public void addRiValues(double l_values) {

        // Values are joined with "|" in the order they are added. Value n in this list is paired
        // with item n of returnItems in getSelectedKey.
        if (getRiValues().isEmpty()) {
            setRiValues(String.valueOf(l_values));
        }
        else {
            setRiValues(getRiValues() + STND_DELIMIT_TOKEN + String.valueOf(l_values));
        }
    }

    /**
     * Add a field to ReturnsItems Value String.
     *
     * <p>Adds a new value to the internal returnsItems's value separated by delimeter.</p>
     *
     * @param l_values		A string containing returnsItems value
     *
     */
    public void addRiValues(float l_values) {

        if (getRiValues().isEmpty()) {
            setRiValues(String.valueOf(l_values));
        }
        else {
            setRiValues(getRiValues() + STND_DELIMIT_TOKEN + String.valueOf(l_values));
        }
    }

    /**
     * Add a field to ReturnsItems Value String.
     *
     * <p>Adds a new value to the internal returnsItems's value separated by delimeter.</p>
     *
     * @param l_values		A string containing returnsItems value
     *
     */
    public void addRiValues(long l_values) {

        if (getRiValues().isEmpty()) {
            setRiValues(String.valueOf(l_values));
        }
        else {
            setRiValues(getRiValues() + STND_DELIMIT_TOKEN + String.valueOf(l_values));
        }
    }

    /**
     * Add a field to ReturnsItems Value String.
     *
     * <p>Adds a new value to the internal returnsItems's value separated by delimeter.</p>
     *
     * @param l_values		A string containing returnsItems value
     *
     */
    public void addRiValues(Object l_values) {

        if (getRiValues().isEmpty()) {
            // Both String.valueOf and string concatenation turn a null object into the text
            // "null".
            setRiValues(String.valueOf(l_values));
        }
        else {
            setRiValues(getRiValues() + STND_DELIMIT_TOKEN + l_values);
        }
    }

    /**
     * Add a field to ReturnsItems Value String.
     *
     * <p>Adds a new value to the internal returnsItems's value separated by delimeter.</p>
     *
     * @param l_values		A string containing returnsItems value
     *
     */
    public void addRiValues(String l_values) {

        if (getRiValues().isEmpty()) {
            setRiValues("".equals(l_values) ? " " : String.valueOf(l_values));
        }
        else {
            // An empty value is stored as a single space because StringTokenizer skips empty
            // tokens. Without it, "A||B" would read as two values and shift every later value onto
            // the wrong item.
            setRiValues(getRiValues() + STND_DELIMIT_TOKEN + (l_values.isEmpty() ? " " : l_values));
        }
    }


    /**
     * Get complete returnItems String.
     *
     * <p>This returns the complete returnItems string.</p>
     *
     * @return		Returns the value of returnItems string
     *
     */
    public String getReturnItems() {
        return returnItems;
    }


    /**
     * Get a single returnItems value.
     *
     * <p>This returns the returnItem at the given position of the comma
     * separated returnItems string, or an empty string if there is none.</p>
     *
     * @return			An unique returnItem
     *
     */
    public String getRi(int l_numb) {

        String res = "";

        if (getReturnItems() != null) {

            java.util.StringTokenizer st =
                new java.util.StringTokenizer(getReturnItems(), ",");

            // Positions are zero based, and an out-of-range position returns "". StringTokenizer
            // drops empty items, so "A,,B" holds only A and B. For example, with "A,B,C", getRi(1)
            // is "B" and getRi(3) is "".
            if (l_numb < st.countTokens()) {

                for (int i=0; i<=l_numb; i++) {
                    res = st.nextToken();
                }
            }

        } else {
            System.err.println("ERROR!: returnItems is null");
        }

        return res;
    }

    /**
     * Get complete returnItems Value String.
     *
     * <p>This returns the complete returnItems Value string.</p>
     *
     * @return		Return the returnItems Value string
     *
     */
    public String getRiValues() {
        // Never returns null, so the add methods can call isEmpty on the result directly.
        return ( (riValues == null) ? "" : riValues);
    }

    /**
     * Get returnItems string in correct format.
     *
     * <p>Converts an unique data string in a comma separated
     * valued group easily understood by DBase Adapter.</p>
     *
     * @return			Get the comma separated valued group
     *
     */
    public String getSelectedKey() {

        String res = "";
        String temp = DBAdapter.prepareScriptString(getRiValues());
        java.util.StringTokenizer st =
            new java.util.StringTokenizer(temp, STND_DELIMIT_TOKEN);

        // Pairs value i with item i. A value with no matching item is skipped, but the loop still
        // reads the remaining values. For example, riValues "X|Y" with returnItems "A,B" gives
        // 'X','A','Y','B'.
        for (int i=0; st.hasMoreTokens(); i++) {
            String value = st.nextToken().trim();
            if (!getRi(i).isEmpty()) {
                if (res.isEmpty()) {
                    res = "'" + value + "','" + getRi(i) + "'";
                } else {
                    res += ",'" + value + "','" + getRi(i) + "'";
                }
                System.out.println(value + " --- " + getRi(i));
            }
        }

        //NextField
        if ((this.nextField != null) && (!this.nextField.equals(""))) {
            // nextField is added as one extra quoted element, not as a value/item pair.
            res += ",'" + this.nextField + "'";
        }
        return res;
    }

    /**
     * Get returnItems string in correct format excluding escaping 
     * of quote.
     *
     * <p>Converts an unique data string in a comma separated
     * valued group easily understood by DBase Adapter.</p>
     *
     * @return			Get the comma separated valued group
     *
     */
    public String getSelectedKeyNoQuot() {

        String res = "";
        String temp = DBAdapter.prepareScriptString(getRiValues(), false);

        java.util.StringTokenizer st =
                new java.util.StringTokenizer(temp, STND_DELIMIT_TOKEN);

        // Unlike getSelectedKey, this loop stops at the first value with no matching item, and it
        // does not trim values.
        for (int i = 0; st.hasMoreTokens() && !getRi(i).isEmpty(); i++) {
            if (res.isEmpty()) {
                res = "'" + st.nextToken() + "','" + getRi(i) + "'";
            } else {
                res += ",'" + st.nextToken() + "','" + getRi(i) + "'";
            }
        }
        
        //NextField
        if ((this.nextField != null) && (!this.nextField.equals(""))) {
            res += ",'" + this.nextField + "'";
       	}
       

        return res;
    }


    /**
     * Set returnItems value.
     *
     * <p>Set the new returnItems string value.</p>
     *
     * @param newReturnItems		The new returnItems string
     *
     */
    public void setReturnItems(String newReturnItems) {

        // Only a prefix found after position zero splits the string. NSF counts only at the start
        // of an item and not followed by a letter, digit or "_", as in "A,B,NSF.form.next".
        if (newReturnItems != null
        		&& ReturnItem.markerIndex(newReturnItems, NEXT_SELECTED_FIELDS_PREFIX)>0) {

            int idx = ReturnItem.markerIndex(newReturnItems, NEXT_SELECTED_FIELDS_PREFIX);

            int riL = newReturnItems.length();

            if (idx==0) {

        		int firstitemIdx = newReturnItems.indexOf(",");
                this.returnItems = newReturnItems.substring(firstitemIdx + 1);
                this.nextField = newReturnItems.substring(NEXT_SELECTED_FIELDS_PREFIX.length() + 1,
                                       firstitemIdx);

            }
            else {

                // Drops the prefix and the separator before it. For example, "A,B,NSF,C" has idx
                // 4, so returnItems becomes "A,B".
                this.returnItems  = newReturnItems.substring(0,idx-1);

                // Starts after the kept items, one separator, the prefix and one more separator.
                // In the example that is 3 + 3 + 2 = 8, so nextField is "C".
                this.nextField = newReturnItems.substring(Math.min(
                		returnItems.length() + NEXT_SELECTED_FIELDS_PREFIX.length() + 2, riL), riL);

            }
        }
        else {
            this.returnItems = newReturnItems;
            // Without a prefix, any nextField left by an earlier call is cleared.
            this.nextField = "";
        }

    }

    /**
     * Set returnItems Value.
     *
     * <p>Set the new returnItems Value. Usually this string
     * has a form simile to this: MYBANKID2|55666XXXX</p>
     *
     * @param newRiValues		The new returnItems value
     *
     */
    public void setRiValues(String newRiValues) {
        this.riValues = newRiValues;
    }

    /**
     * This is the 'next field' value, taken from the part of
     * returnItems that follows NEXT_SELECTED_FIELDS_PREFIX.
     */
    public String getNextField() {
        // A null value reads as "", and surrounding blanks are removed.
        return (nextField == null) ? "" : nextField.trim();
    }


    public void setNextField(String nextField) {
        this.nextField = nextField;
    }


	/**
	 * Get a comma separated list of divider indexes.
	 * 
	 * @return Return a comma separated String
	 */
	public String getDivList() {
		return (divList == null) ? "" : divList.trim();
	}


	public void setDivList(String divList) {
		ReturnItemOld.divList = divList;
	}

}
