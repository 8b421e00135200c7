/*
 * Holds one table's name, its column descriptors, and its column and primary-key counts as plain
 * properties. The four-argument constructor fills them through the setters, and the empty
 * constructor leaves them null and zero. Nothing checks that the counts agree with the array
 * length.
 */
package it.quamezo.tools.Db2Bean;

import it.quamezo.db.ColumnDescriptor;

public class TableDescriptor {
    private String tableName;
    /**
     * The array is kept as passed, so later changes made by the caller show here.
     */
    private ColumnDescriptor[] tableColumns;
    private int totColumn;
    private int totPk;
    
    /** Creates a new instance of TableDescriptor */
    public TableDescriptor() {
    }
    
    public TableDescriptor (String theTableName, ColumnDescriptor[] theTableColumns, int theTotCol, int theTotpk) {
        this.setTableName(theTableName);
        this.setTableColumns(theTableColumns);
        this.setTotColumn(theTotCol);
        this.setTotPk(theTotpk);
    }
    
    public ColumnDescriptor[] getTableColumns() {
        return tableColumns;
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public int getTotColumn() {
        return totColumn;
    }
    
    public int getTotPk() {
        return totPk;
    }
    
    public void setTableColumns(ColumnDescriptor[] newTableColumns) {
        tableColumns = newTableColumns;
    }
    
    public void setTableName(String newTableName) {
        tableName = newTableName;
    }
    
    public void setTotColumn(int newTotColumn) {
        totColumn = newTotColumn;
    }
    
    public void setTotPk(int newTotPk) {
        totPk = newTotPk;
    }
    
}
