/*
 * Keeps nothing from its constructor arguments; getColumn returns an empty string for every
 * column.
 */
package it.quamezo.util;

public class FixedValueRecord {
    public FixedValueRecord(String l_record, String l_fixedValues) {
    }
    public String getColumn(int n_col) {
        return "";
    }
}
