/*
 * Copies rows table by table from a source database to a target database through bean classes
 * loaded by name. For each table in the source catalog, migra reads pages with the bean's findAll
 * bound to the source parameters. For each row it makes a fresh bean bound to the target
 * parameters, copies every column from getter to setter by reflection, then calls save.
 * getApTarget supplies the target parameters, and console prompts pace the run.
 */
package it.quamezo.tools.Db2Bean;

import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ColumnDescriptor;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DriversJdbc;
import it.quamezo.db.JdbcStub;
import it.quamezo.db.ResParm;
import it.quamezo.util.Vectumerator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

public class MigraDB extends Db2Bean {
    private JdbcStub dbTarget;
    protected ApplParmFull apTarget;
	/**
	 * When true, the table, record and after-save-error prompts all answer yes; the closing Begin
	 * again prompt still asks.
	 */
	protected boolean alwaysYes = false;
	private String tableNameToMig;

    
	protected void fillObject(HttpServletRequest request, Object obj, int index) {
		
	}
    /**
     * Built once, from resource properties when dbDriverTarget and databaseTarget are set, otherwise
     * from console answers. On failure it returns null and stays unset, so the next call retries.
     */
    protected ApplParmFull getApTarget() {
        if (apTarget ==  null) {
			try {
				if (! this.getResource("dbDriverTarget").equals("") && ! this.getResource("databaseTarget").equals("")) {
					// dbDriverTarget and DEBUG_LEVEL must parse as integers; a
					// NumberFormatException lands in the catch below, which returns null.
					ApplParm ap = new ApplParm(Integer.parseInt(this.getResource("dbDriverTarget")), this.getResource("databaseTarget"), this.getResource("catalogTarget"), this.getResource("userTarget"), this.getResource("passwordTarget"), 1, 10, 300);
					ap.setDebugLevel(Integer.parseInt(this.getResource("DEBUG_LEVEL")));
					ap.setPropertyFileName(this.getPropertyFile());
					this.apTarget = new ApplParmFull(ap);
				} else {
			        System.out.print("Target database. . . . .");
			        System.out.println("Choose the Jdbc driver (must be in your classpath):");
			        for (int i = 0; i < DriversJdbc.getTotNumberOfDrivers(); i++) {
			            System.out.println("(" + i + ") " + DriversJdbc.getDriverDescription(i));
			        }
			        
			        // The typed number must be one of the listed indexes and parse as an int, or
			        // the catch below returns null.
			        String driver = this.getCi().readLine("Driver=");
			        String DSN = this.getCi().readLine("jdbc resource: " + DriversJdbc.getDriverDescription(Integer.parseInt(driver)));
			        String login = this.getCi().readLine("Login: ");
			        String pwd = this.getCi().readLine("Password: ");
			        
			        ApplParm ap = new ApplParm(Integer.parseInt(driver), DSN, login, pwd);
			        this.apTarget = new ApplParmFull(ap);
			    
				}
			} catch (Exception e) {
                e.printStackTrace(System.out);
                return null;			
			}
        }
        
        return this.apTarget;
    }
    
    /**
     * Searches the declared fields of the object's class and then its superclasses, so private
     * fields of a parent bean are found. Reaching Object without a match rethrows
     * NoSuchFieldException.
     */
    private Field getField(Object obj, String parmName) throws Exception {
		Field field = null;
		Class cls = obj.getClass();
		while (! cls.equals(Object.class))
			try {
				field = cls.getDeclaredField(parmName);
				break;
			} catch (java.lang.NoSuchFieldException nsfe) {
				cls = cls.getSuperclass();
				if (cls.equals(Object.class))
					throw nsfe;
					continue; 
			} catch (Exception e) {
				throw e;
			}
		
		return field;	
    }
    
    /**
     * Ignores tableName and drops the last character of the inherited getPackages() value, so
     * "a.b;" becomes "a.b". An empty value makes substring throw.
     */
    public String getPackages(String tableName) {
		String temp = super.getPackages();
		return temp.substring(0, temp.length() - 1);
	}
   /**
    * A field matches when its name equals the column name as it is, lowercased or uppercased:
    * field codCli matches codCli, codcli and CODCLI, but not Codcli. Superclasses are searched in
    * turn, and Object ends the search with null.
    */
   private String getRealColumnName(Class theClass, String columnName) {
		Field[] fields = theClass.getDeclaredFields();
		for (Field field : fields ) {
	        String fieldName = field.getName();
	        if (fieldName.equals(columnName) || fieldName.toLowerCase().equals(columnName) || fieldName.toUpperCase().equals(columnName))
	           return fieldName;
		}
        
        if (theClass.equals(Object.class))
        	return null;
        else {
        	return this.getRealColumnName(theClass.getSuperclass(), columnName);
        }  
    }
   
   /**
    * A blank answer gives 1000. A non-numeric answer throws NumberFormatException, which ends
    * migra through its outer catch. The value is both the prompt interval and the page size.
    */
   private int getStopEvery() {
	  String se = this.getCi().readLine("Stop every num. record[1000]: ");
      if (se == null || se.isEmpty())
	   return 1000;
      else
       return Integer.valueOf(se);
   }
    
    public static void main(String args[]) {
    	String l_table = null;
    	if (args.length > 0)
    		l_table = args[0];
       new MigraDB().migra(l_table);
       System.exit(0);
    }

    /**
     * Returns true in every case, even after errors; failures are printed and collected in err.
     */
    public boolean migra(String l_table) {
    	int i=0;
    	int se1 = 10;  // stampo un punto ogni teot record, se1 = 0 non stampo
    	int se2 = 100; // stampo ogni se2 record se se1 = 0 non stampo
    	StringBuilder err = new StringBuilder();
    	Class beanClass;
    	
        try {
            int recordCount;     

        	int se = 0; // Prompto ogni se di record

	        System.out.print("Inserire il database source . . . . .");
	        this.tableColumns = new ColumnDescriptor[400]; // non gestisco tabelle con piu' di 400 colonne
    		// These are one-element argument arrays for Method.invoke. The local apTarget hides
    		// the field and holds null when getApTarget fails.
    		Object[] apSource = {this.getApFull()};
    		Object[] apTarget = {this.getApTarget()};
            Class[] apClass = new Class[1];
            apClass[0] = ApplParmFull.class;
            // These methods are looked up on DBAdapter once. Invoking them on a bean that is not a
            // DBAdapter throws IllegalArgumentException, which the per-table catch records.
            Method setApMth = DBAdapter.class.getMethod("setApFull", apClass);
            Class[] findClass = {int.class, int.class};
            Method findAllMth = DBAdapter.class.getMethod("findAll", findClass);
            Method saveMth = DBAdapter.class.getMethod("save", null);
            String setMethodName="";
        	Object[] args = {null};
        	Class[] param = {null};
        	ResParm rp;
        	Vectumerator vecSource;
        	Object beanSource;
        	Object beanTarget;
        	se = getStopEvery();
        	int pageNumber = 1;
        	int pageRows = se;
        	Method mth;

    		// Each pass re-reads the table list, and the Begin again answer decides whether
    		// another full pass runs.
    		do {
	    		rstTables = this.getDb().getConn().getMetaData().getTables(this.getApFull().getCatalog(),  null,  null,  null);
	        
	        
	        	while (rstTables.next()) {
		        	try {
			        	tableName = rstTables.getString("TABLE_NAME");
			        	
			        	// Both filters compare case-insensitively, and both must pass when set. If
			        	// tableNameToMig and l_table name different tables, every table is
			        	// skipped.
			        	if (! this.getTableNameToMig().isEmpty() && ! this.getTableNameToMig().toLowerCase().equals(tableName.toLowerCase())) {
			        		continue;
			        	}
	
			        	if (l_table != null && ! tableName.toUpperCase().equals(l_table.toUpperCase()))
			        		continue;
			        	this.createTableDescriptor();
			            // A table without a bean class fails here. The exception is recorded in err, and
			            // the remaining tables go on.
			            beanClass = Class.forName(this.getPackages(tableName) + "." + this.getClassName(tableName));
			        	
			        	System.out.print("Migrating table " + tableName + ".....");
			        	System.out.print("Continue?");
			        	if (! this.alwaysYes && ! this.consoleYN()) {
			        		System.out.println("Table " + tableName + " Skipped!");
			        		continue;
			        	}
			        	
			        	// The row counter restarts for each table and keeps counting across pages,
			        	// so the dot, progress and stop intervals span page boundaries.
			        	i = 0;
			        	beanSource = beanClass.newInstance();
			        	setApMth.invoke(beanSource, apSource);
			        	pages:
			        	for (pageNumber = 1; (vecSource = (Vectumerator)findAllMth.invoke(beanSource, pageNumber, pageRows)).hasMoreElements(); pageNumber++) {
			        		// The record figure is the page's upper bound: page 3 with 1000 rows
			        		// shows 3000 even when fewer rows exist.
			        		System.out.println("Find source   page " + pageNumber + " pagerow " + pageRows + "  record " + (pageNumber * pageRows) + " / " + vecSource.getTotNumberOfRecords());
				        	while (vecSource.hasMoreElements()) {
				        		i++;
				        		if ( se1 > 0 && i % se1 == 0)
				        			System.out.print(".");
			        			if ( se2 > 0 && i % se2 == 0)
			        				System.out.println(i + " su " + vecSource.getTotNumberOfRecords() + " " + tableName);
				        		// A no ends the current table.
				        		if (se > 0 && i % se == 0) {
				        			System.out.print("Continue ");
				        			if ( this.alwaysYes || this.consoleYN())
				        				;
				        			else
				        				break pages;
				        		}
				        		
				        		beanSource = vecSource.nextElement();
				        		beanTarget = beanClass.newInstance();
				        		setApMth.invoke(beanTarget, apTarget);
					    		// Columns run from the table's descriptors up to totCol. A column
					    		// with no matching bean field maps to null and is skipped.
					    		for (int j = 0; j < totCol; j++) {
					    			cd = this.tableColumns[j];
					    			columnName = cd.getColumnName();
					    			columnName = this.getRealColumnName(beanClass, columnName);
					    			if (columnName != null) {
					                        if (columnName.equals("dataFineVld"))
					                            ;
					                        try {
					                    		mth = null;
					                    		try {
						                    		 // A missing getX leaves mth null, so an isX getter
						                    		 // is tried next. If that is missing too,
						                    		 // NoSuchMethodException goes to err.
						                    		 mth = beanSource.getClass().getMethod("get" + columnName.substring(0, 1).toUpperCase() + columnName.substring(1), null);
					                    		} catch (Exception exc) {
					                    			
					                    		}
					
					                    		if (mth == null)
					                    			mth = beanSource.getClass().getMethod("is" + columnName.substring(0, 1).toUpperCase() + columnName.substring(1), null);
					                    		args[0] = mth.invoke(beanSource, null);
							                    // The setter's parameter type is the target field's
							                    // declared type, so an int field needs setX(int). A
							                    // null getter value for a primitive parameter fails
							                    // the invoke and is recorded.
							                    Field field = this.getField(beanTarget, columnName);
							                    param[0] = field.getType();
							                    setMethodName = "set" + columnName.substring(0,1).toUpperCase() + columnName.substring(1);
							                    mth = beanTarget.getClass().getMethod(setMethodName, param);
							                    mth.invoke(beanTarget, args);
								            } catch (Exception e) {
								            	// A failed column is only recorded, and the row is
								            	// still saved with that property unset.
								            	err.append("tablename:" + tableName + " column: " + columnName + " " + e.getMessage() + "\n");
								            }
					                                    
					                }
				                }
			
			                    try {
			                    	// A false status is printed, and the run moves on to the next
			                    	// row.
			                    	rp = (ResParm)saveMth.invoke(beanTarget, null);
			                    	if (! rp.getStatus())
			                    		System.out.println("Errore save: " + tableName + " " + rp.getMsg());
			                        
			                    } catch (Exception e) {
			                        System.out.println(e.getMessage());
			                        System.out.println("tablename: " + tableName + " colname: " + columnName);
			                        e.printStackTrace();
			                        System.out.print("\nContinue ");
			                        // After a save exception, yes goes on with the next record and
			                        // no leaves the current table.
			                        if (this.alwaysYes || this.consoleYN())
				                        continue;
				                    else
				                    	break pages;
			                    }
			        		}
			        			
			            }
			        	System.out.println("END Migrating table " + tableName);
		        	
		        	} catch (Exception e) {
	                    System.out.println(e.getMessage());
		    			err.append("tablename: " + tableName + " colname: " + columnName + " " + e.getMessage() + "\n");
		    			System.out.println("tablename: " + tableName + " colname: " + columnName);
	                    e.printStackTrace();
		        	}
	            
	        	}
	        	rstTables.close();
	        	System.out.print("Begin again ");
    		} while (this.consoleYN());
		    System.out.println("Done");
		    System.out.println(err.toString());

        } catch (Exception e) {
            System.out.println(e.getMessage());
			System.out.println("tablename: " + tableName + " colname: " + columnName);
            e.printStackTrace();
        }

        return true;
    }
    
    /**
     * Built on first use. When getApTarget returns null, getAp() throws, the catch returns null,
     * and the next call tries again.
     */
    protected JdbcStub getDbTarget() {
        if (dbTarget == null)
			try {
				this.dbTarget = new JdbcStub(this.getApTarget().getAp());
			} catch (Exception e) {
                e.printStackTrace(System.out);
                return null;			
			}
            
        return dbTarget;
    }

	public boolean isAlwaysYes() {
		return alwaysYes;
	}
	/**
	 * @param alwaysYes the alwaysYes to set
	 */
	public void setAlwaysYes(boolean alwaysYes) {
		this.alwaysYes = alwaysYes;
	}
	/**
	 * @return the tableNameToMig
	 */
	public String getTableNameToMig() {
		return tableNameToMig == null ? "" : tableNameToMig.trim();
	}
	/**
	 * @param tableName the tableNameToMig to set
	 */
	public void setTableNameToMig(String tableName) {
		this.tableNameToMig = tableName;
	}
    
}
