/*
 * Generates Java source for database beans from JDBC metadata. For each table whose name contains
 * a filter typed at the console, it writes a bean class extending DBAdapter and a companion "CR"
 * class; tables with a multi-column primary key also get a "Key" class, written in a second pass.
 * createBean drives the run. For each table it calls init and initCR to reset the shared string
 * accumulators, then createTableDescriptor to fill tableColumns with key columns first. The column
 * loop then appends declarations, accessors, navigation accessors and SQL fragments to instance
 * fields. Because that state is shared, init must run before createTableDescriptor and the column
 * loop for every table.
 */
package it.quamezo.tools.Db2Bean;

import it.quamezo.db.ColumnDescriptor;
import it.quamezo.db.DriversJdbc;
import it.quamezo.util.DbConsole;
import it.quamezo.util.FileWr;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gets its connection, console reader and application parameters through getDb, getCi and
 * getApFull. The fields below act as per-table accumulators that init resets.
 */
public class Db2Bean extends DbConsole
{
    /**
     * Holds the serialVersionUID declaration text. init rebuilds it for each table from the
     * current time in milliseconds, so generated classes get distinct values.
     */
    String serialId;
    private static final String OVERRIDE = "@Override";
    /**
     * A column is skipped when its name equals a whole entry of this list (case-sensitive).
     */
    private static final String COLUMN_TO_SKIP = "lastUpdTmst,lastUpdId_user,createTmst,encodedFields,created,createdby,updated,updatedby,ad_client,ad_client_id,ad_org,ad_org_id"; 
	
	/**
	 * Runs one interactive generation pass. The result of createBean is ignored.
	 */
	public static void main(String[] args)
	{
		Db2Bean d2b = new Db2Bean();
		d2b.createBean();
		System.out.println("bye");
	}
	ResultSetMetaData rstMd;
	/**
	 * Collects declarations of the navigation object fields that are derived from id-like columns.
	 */
	String dichiarazioneOggetti = "";
	String dichiarazioni ="";
	String getMethods = "";
	String setMethods ="";
	String navigationMethods;
	String cascadeMethods;
	int numColonne = 0;
	/**
	 * Counts the key columns seen so far in the current table. It serves as the JDBC parameter
	 * index and decides between "where" and "and", so it is reset for each table.
	 */
	int numPk = 0;
	int numRighe = 0;
	/**
	 * Next free slots in tableColumns: pkIdx for key columns, starting at 0, and colNumb for other
	 * columns, starting at totPk.
	 */
	int pkIdx;
	int colNumb;
	String tableName = "";
	ColumnDescriptor cd;
	/**
	 * Allocated with 400 slots by init for each table. Key columns occupy 0..totPk-1 and the
	 * remaining columns follow in metadata order.
	 */
	ColumnDescriptor[] tableColumns;
	short dataType;
	ResultSet rstPk;
	ResultSet rstColumns;
	ResultSet rstTables;
	String columnName;
	int columnSize;
	Hashtable keyColumns;
	Hashtable FKColumns;
	/**
	 * Gets one TableDescriptor per table with more than one key column. It is never cleared, so
	 * the second pass in createBean sees every such table of the run.
	 */
	Vector keyTableNames = new Vector();
	String fillField; 
	String initField;
	String sqlStringFindAll;
	String prepareDeleteKeyField;
	String prepareKeyField;
	String prepareSave;
	String findByCR;
	/**
	 * Running parameter index for prepareSave, advanced for key and non-key columns alike.
	 */
	int prepareSaveColumnNumber;
	int prepareSaveColumnNumberKey;
	String prepareSaveWhere;
	String retrievePkMethod;
	String sqlStringDelete;
	String sqlStringFindByPrimaryKey;
	String sqlInsert;
	String sqlInsertValue;
	String sqlUpdate;
	String whereCondition;
	int totCol;
	int totPk;
	/**
	 * Package line cached by getPackages, so the console prompt appears only once per run.
	 */
	private String packages;
	FileWr javaFile; 
	/**
	 * Always returns true. Any exception during generation is printed by the catch below and ends
	 * the remaining work.
	 */
	public boolean createBean()
	{
		String filtroTab = "";
		// Null or empty input leaves the filter empty, which lets every table through.
		String temp = getCi().readLine("Filtro tabelle: ");
		if(temp != null && !temp.isEmpty())
			filtroTab = temp;
		try
		{
		    // Null schema, name pattern and type arguments request every table-like object in the
		    // configured catalog.
		    rstTables = getDb().getConn().getMetaData().getTables(getApFull().getCatalog(),null, null,null);
		    HashSet<String> tableNames = new HashSet<String>();
		    while(rstTables.next())
		    {
		    	tableName = rstTables.getString("TABLE_NAME");
		    	// Plain case-sensitive substring match: the filter "ord" accepts both "ordini" and
		    	// "coordinate".
		    	if(!filtroTab.isEmpty() && tableName.indexOf(filtroTab)<0)
		    		continue;
		    	// Only the first occurrence of a table name generates classes; later ones with the
		    	// same name are reported and skipped.
		    	if(!tableNames.contains(tableName))
		    		tableNames.add(tableName);
		    	else
		    	{
		    		System.out.println("Tabella duplicata probabilmente su schemi deiversi (postgres):" + tableName);
		    		continue;
		    	}
		    	// Names beginning with view, sys or dt in any letter case produce no classes,
		    	// though they still count toward the duplicate check above.
		    	if(!(tableName.toLowerCase().startsWith("view") || tableName.toLowerCase().startsWith("sys") || tableName.toLowerCase().startsWith("dt")))
		    	{
		    		ClassWriter cw = new ClassWriter(getOutputPaht() + getClassName(tableName)); 
		    		ClassWriter cwCR = new ClassWriter(getOutputPaht() + getClassName(tableName)+"CR"); 
		    		cw.setPackages(getPackages());
		    		cwCR.setPackages(getPackages());
		    		// init comes first because it resets the accumulators and allocates the
		    		// tableColumns array that createTableDescriptor fills.
		    		init(cw);
		    		initCR(cwCR);
		    		createTableDescriptor();
		    		System.out.print("creating table bean " + tableName + "..... ");
		    		numPk=0;
		    		HashSet<String> columns = new HashSet<String>();
		    		for(int i=0; i<totCol;i++)
		    		{
		    			cd = tableColumns[i];
		    			columnName = cd.getColumnName();
		    			dataType = cd.getDataType();
		    			// A repeated column name is marked with "@" in the progress output and
		    			// contributes nothing.
		    			if(columns.contains(columnName))
		    			{
		    				System.out.print("@" + columnName + " ");
		    				continue;
		    			}
		    			else
		    				columns.add(columnName);
		    			// Wrapping both the list and the name in commas makes only whole entries
		    			// match: "created" matches ",created," while "createdAt" does not.
		    			if(("," + COLUMN_TO_SKIP + ",").indexOf("," + columnName + ",")>=0)
		    			{
		    				System.out.print("#" + columnName + " ");
		    				continue;
		    			}
		    			// Key columns sit at the start of tableColumns, so numPk reaches totPk
		    			// before any non-key column is reached. The insert and update texts
		    			// therefore open with the key columns.
		    			if(cd.isPk())
		    			{
		    				numPk++;
		    				// Binds each key getter at index numPk, matching the position of its
		    				// "=?" in whereCondition.
		    				prepareDeleteKeyField = prepareDeleteKeyField
		    						+ "\n\t\tps.set" + getRstTypeName(dataType) + "("
		    						+ numPk + ", get" + getMethodName(columnName) + "());";
		    				if(numPk == 1)
		    				{
		    					// With a composite key, pk is cast to the generated Key class and
		    					// each component is bound from its getter. retrieveAutoIncrementID
		    					// stays empty.
		    					if(totPk > 1)
		    					{
		    						retrievePkMethod = "\n\tprotected void retrieveAutoIncrementID() throws java.sql.SQLException\n\t{\n\t}";
		    						prepareKeyField = prepareKeyField + "\n\t\t" 
			    						+ getClassName(tableName) + "Key classKey = ("
			    						+ getClassName(tableName) + "Key) pk;";
		    						prepareKeyField = prepareKeyField + "\n\t\tps.set" + getRstTypeName(dataType) + "("
		    						+ numPk + ", classKey.get" + getMethodName(columnName) + "());\n";
		    					}
		    					else
		    					{
			    					// With a single key, retrieveAutoIncrementID copies
			    					// getLastInsertId into the key only when createTableDescriptor
			    					// flagged the column auto-increment (INTEGER type).
			    					retrievePkMethod = "\n\tprotected void retrieveAutoIncrementID() throws java.sql.SQLException\n\t{";
			    					if(cd.isAutoIncrement())
				    					retrievePkMethod += "\n\t\tset" + getMethodName(columnName) + "(getLastInsertId());";
			    					retrievePkMethod += "\n\t}";
			    					// Object types, whose init value is "null", cast pk directly.
			    					// Others cast to the wrapper and unbox: an INTEGER key yields
			    					// "ps.setLong(1,((Long) pk).longValue());".
			    					if(getTypeInitValue(dataType).equals("null"))
			    						prepareKeyField = prepareKeyField + "\n\t\tps.set" + getRstTypeName(dataType) + "("
			    						+ numPk + ",(" + getRstTypeName(dataType) + ") pk);\n";
			    					else
			    						prepareKeyField = prepareKeyField + "\n\t\tps.set" + getRstTypeName(dataType) + "("
			    							+ numPk + ",((" + getRstTypeName(dataType) + ") pk)." + getTypeName(dataType)
			    							+ "Value());\n";
		    					}
		    				}
		    				else
	    					{
		    					// Later key columns reuse the classKey variable declared while the
		    					// first key column was handled.
		    					prepareKeyField = prepareKeyField + "\n\t\tps.set" + getRstTypeName(dataType) + "("
		    						+ numPk + ", classKey.get" + getMethodName(columnName) + "());\n";
	    					}
		    				// Keys a and b produce " where a=? and b=?", which is shared by the
		    				// find-by-key, delete and update texts.
		    				if(numPk == 1)
		    				{
			    				//where condition
			    				whereCondition = whereCondition + " where " + columnName + "=?";
		    				}
		    				else
		    					whereCondition = whereCondition + " and " + columnName + "=?";

		    				

		    				// The insert text opens at the first key column. Keys id and code give
		    				// "insert into T (id, code" with " values(?,?".
		    				if(numPk==1)
		    				{
			    				sqlInsert= sqlInsert + "\n\t\treturn \"insert into " + tableName.toUpperCase() +
			    					 " (" + columnName;
			    				sqlInsertValue = " values(?";
		    				}
	    					else
	    					{
		    					sqlInsert = sqlInsert + ", " + columnName;
		    					sqlInsertValue = sqlInsertValue + ",?";
	    					}
		    				// The update text likewise starts its set list with the key columns,
		    				// for example "update T set id=?, code=?".
		    				if(numPk == 1)
		    				{
	    						sqlUpdate = sqlUpdate 
	    							+ "\n\t\treturn \"update " + tableName.toUpperCase() + " set "
    								+ columnName + "=?";
		    				}
	    					else
	    					{
	    						sqlUpdate = sqlUpdate + ", " + columnName + "=?";
	    					}
		    				//il totale delle colonne includono i campi chiave e il prepare save deve considerare anche loro
		    				prepareSaveColumnNumber++;
		    				prepareSave = prepareSave
		    						+ "\n\t\tps.set" + getRstTypeName(dataType) + "("
		    						+ prepareSaveColumnNumber + ", get" + getMethodName(columnName) + "());";				            

		    				// Places where-clause parameters after the first totCol indexes,
		    				// offset by column position: with totCol 5, the key at i 0 gets index
		    				// 6.
		    				prepareSaveColumnNumberKey = totCol + 1 + i;
		    				prepareSaveWhere = prepareSaveWhere
		    						+ "\n\t\t\tps.set" + getRstTypeName(dataType) + "("
		    						+ prepareSaveColumnNumberKey + ", get" + getMethodName(columnName) + "());";				            
		    			} 
	    				// Every column that was not skipped becomes a private field of the mapped
	    				// Java type, named exactly like the column.
	    				dichiarazioni =  dichiarazioni + "\n\tprivate " + getTypeName(dataType) + " " + columnName + ";";
		    			// BIT columns get an "is" getter and all others "get". String getters
		    			// return DBAdapter.AB_EMPTY_STRING for null and the trimmed value
		    			// otherwise.
		    			getMethods = getMethods + "\n\n\tpublic " + getTypeName(dataType)
	    				+ (dataType == Types.BIT ? " is" : " get") + getMethodName(columnName) + "() {";
		    			if(getTypeName(dataType).equals("String"))
			    			getMethods = getMethods + "\n\t\treturn " + columnName + " == null ? DBAdapter.AB_EMPTY_STRING : " + columnName + ".trim();\n\t}"; 
		    			else
		    				getMethods = getMethods + "\n\t\treturn " + columnName + ";\n\t}"; 
	    				// Only the first letter is capitalized: "codFiscale" yields
	    				// setCodFiscale(String newCodFiscale).
	    				setMethods = setMethods + "\n\n\tpublic void set" + getMethodName(columnName) + "(" + getTypeName(dataType)
	    				+ " new" + getMethodName(columnName) + ") {";
	    				setMethods = setMethods + "\n\t\t" + columnName + "=new" + getMethodName(columnName) + ";";
		    			{
			    			//sesiste una key per la navigazione
			    			
			    			if(columnName.length()>=2 && ((columnName.substring(0, 2).equals("id") || columnName.endsWith("_id")) & ! cd.isPk()))
			    			{
			    				String navigationField;
			    				String navigationObject;;
			    				if (columnName.substring(0,2).equals("id"))
			    				{
				    				navigationField = getSingleNavigationFieldName(columnName);
				    				navigationObject = getSingleNavigationObjectName(columnName);
			    				}
			    				else
			    				{
				    				navigationField = getSingleNavigationFieldNameAdempiere(columnName);
				    				navigationObject = getSingleNavigationObjectNameAdempiere(columnName);
			    				}
				    			dichiarazioneOggetti = dichiarazioneOggetti + "\n\t" + "private " +  navigationObject + " " + navigationField + ";";
				    			navigationMethods = navigationMethods + "\n\n\tpublic void set" + navigationObject + "(" + navigationObject + " new" + navigationObject + ") {";
				    			navigationMethods = navigationMethods + "\n\t\t" + navigationField + "=new" + navigationObject + ";\n\t}";
				    			navigationMethods = navigationMethods + "\n\n\tpublic " +  navigationObject + " get" + navigationObject + "() {";
								// The generated getter passes the cached field, the target class
								// and the id value to getSecondaryObject and stores the result
								// back in the field.
								navigationMethods = navigationMethods + "\n\t\t" + navigationField + " = (" + navigationObject + ") getSecondaryObject(";
								navigationMethods = navigationMethods + "\n\t\t" + navigationField + ",";
								navigationMethods = navigationMethods + "\n\t\t" + navigationObject + ".class,";
				    			navigationMethods = navigationMethods + "get" + getMethodName(columnName) + "());";
								navigationMethods = navigationMethods + "\n\t\treturn " + navigationField + ";";
				    			navigationMethods = navigationMethods + "\n\t}";
								// Setting the id column also clears the cached object, so the next
								// getter call loads it for the new id.
								setMethods = setMethods + "\n\t\tset" +  navigationObject + "(null);";
			    			}
		    			}
		    			setMethods = setMethods + "\n\t}"; 
		    			// Reads each column by name with the typed getter, for example
		    			// rst.getLong("id") for an INTEGER column.
		    			fillField = fillField + "\n\t\tset" + getMethodName(columnName)
		    				+ "(rst.get" + getRstTypeName(dataType) + "(\"" + columnName + "\"));";
	    				// initFields sets each column to the literal from getTypeInitValue, "0" or
	    				// "null".
	    				initField = initField + "\n\t\tset" + getMethodName(columnName)
		    				+ "(" + getTypeInitValue(dataType) + ");";
		    				
	    				// Non-key columns follow the keys. The "\"\n\t\t+\", " piece closes and
	    				// reopens the string literal, so the generated SQL spans several source
	    				// lines.
	    				if(!cd.isPk())
	    				{
		    				sqlInsert= sqlInsert + "\"\n\t\t+\", " + columnName;
		    				sqlInsertValue = sqlInsertValue + ",?";
	    				}
	    				
	    				if(!cd.isPk())
	    					sqlUpdate = sqlUpdate + "\"\n\t\t+\", " +  columnName + "=?";
	    				if(!cd.isPk())
	    				{
		    				//il totale delle colonne includono i campi chiave e il prepare save deve considerare anche loro
			    			prepareSaveColumnNumber++;
		    				prepareSave = prepareSave
		    						+ "\n\t\tps.set" + getRstTypeName(dataType) + "("
		    						+ prepareSaveColumnNumber + ", get" + getMethodName(columnName) + "());";				            
		    				
	    				}
		    		}
		    		System.out.println(" fine");
		    		// These lines add the closing parts to the per-table texts and finish each
		    		// generated method body.
		    		sqlStringFindAll = sqlStringFindAll + "\n\t\treturn \"select * from " +
		    				tableName.toUpperCase() + "\";";
		    		sqlStringFindByPrimaryKey = sqlStringFindByPrimaryKey + "\n\t\treturn \"select * from " +
		    				tableName.toUpperCase() + whereCondition + "\";";
		    		sqlStringDelete = sqlStringDelete + "\n\t\treturn \"delete from " +
		    				tableName.toUpperCase() + whereCondition + "\";";		    				
		    		fillField = fillField + "\n\t}";
		    		initField = initField + "\n\t}";
		    		sqlStringFindAll = sqlStringFindAll + "\n\t}";
		    		prepareDeleteKeyField = prepareDeleteKeyField + "\n\t}";
		    		prepareKeyField = prepareKeyField + "\n\t}";
		    		// The ST_EDIT block binding the where parameters is spliced in before
		    		// prepareSave closes.
		    		prepareSave = prepareSave + prepareSaveWhere + "\n\t\t}" + "\n\t}";
		    		sqlStringDelete = sqlStringDelete + "\n\t}";
		    		sqlStringFindByPrimaryKey = sqlStringFindByPrimaryKey + "\n\t}";
		    		sqlInsert= sqlInsert + ") " + sqlInsertValue + ")\";\n\t}";
		    		sqlUpdate = sqlUpdate + " " + whereCondition + "\";\n\t}";
		    		
		    		// The generated search splits the search text on spaces and adds "(A.Cognome
		    		// like ? or A.Nome like ?)" per token, joined by "and", binding "%token%"
		    		// twice. "ab cd" gives four parameters. On SQLException it returns
		    		// AB_EMPTY_VECTUMERATOR.
		    		findByCR = "\n\n\t@SuppressWarnings(\"unchecked\")"
		    		+ "\n\tpublic it.quamezo.util.Vectumerator<" + getClassName(tableName) + "> findByCR(" 
		    		+ getClassName(tableName) + "CR CR,"
		    		+ "int pageNumber,\tint pageRows)\n";
		    		findByCR = findByCR + "\t{\n"
		    				+"\t//////////////////////////////////////////////////\n"
		    				+"\t// search statement\n"
		    				+"\t//////////////////////////////////////////////////\n"
		    				+"\tString s_Sql_Find = \"select A.* from "
		    				+ tableName.toUpperCase() + " AS A\";\n"
		    				+"\t///////////////////////////////////////////////////\n"
		    				+"\tString s_Sql_Order = it.quamezo.db.DBAdapter.AB_EMPTY_STRING;\n"
		    				+"\t// where condition\n"
		    				+"\tWcString wc = new WcString();\n"
		    				+"\tjava.util.List<String> searchParms = new java.util.ArrayList<String>();\n"
		    				+"\tif (!CR.getSearchTxt().trim().isEmpty()) {\n"
		    				+"\t\tStringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(),\" \");\n"
		    				+"\t\tStringBuffer txt = new StringBuffer(\"(\");\n"
		    				+"\t\tString token;\n"
		    				+"\t\twhile (st.hasMoreTokens()) {\n"
		    				+"\t\t\ttoken = st.nextToken();\n"
		    				+"\t\t\ttxt.append(\"(A.Cognome like ? or A.Nome like ?)\");\n"
		    				+"\t\t\tsearchParms.add(\"%\" + token + \"%\");\n"
		    				+"\t\t\tsearchParms.add(\"%\" + token + \"%\");\n"
		    				+"\t\t\tif (st.hasMoreTokens())\n"
		    				+"\t\t\t\ttxt.append(\" and \");\n"
		    				+"\t\t}\n"
		    				+"\t\ttxt.append(\")\");\n"
		    				+"\t\twc.addWc(txt.toString());\n"
		    				+"\t}\n"
		    				+"\ttry\n"
		    				+"\t{\n"
		    				+ "\t\tjava.sql.PreparedStatement stmt = getConn().prepareStatement("
		    				+ "s_Sql_Find" 
		    				+ " + wc.toString() + s_Sql_Order);\n"
		    				+"\t\tfor (int i = 0; i < searchParms.size(); i++)\n"
		    				+"\t\t\tstmt.setString(i + 1, searchParms.get(i));\n"
		    				+"\t\treturn (Vectumerator<" + getClassName(tableName) + ">) findRows(stmt, "
		    				+ "pageNumber, pageRows);\n"
		    				+"\t}\n"
		    				+"\tcatch (SQLException e)\n"
		    				+"\t{\n"
		    				+"\t\tremoveCPConnection();\n"
		    				+"\t\thandleDebug(e);\n"
		    				+"\t\treturn (Vectumerator<" + getClassName(tableName) + ">) AB_EMPTY_VECTUMERATOR;\n"
		    				+"\t}\n"
		    				+"}";
		    		// The bean receives serialId, fields, accessors, navigation methods, the
		    		// cascade stubs and findByCR.
		    		cw.addDeclaration(serialId);
		    		cw.addDeclaration(dichiarazioni);
		    		cw.addDeclaration(dichiarazioneOggetti);
		    		cw.addMethod(setMethods);
		    		cw.addMethod(getMethods);
		    		cw.addMethod(navigationMethods);
		    		cw.addMethod(cascadeMethods);
		    		cw.addMethod(findByCR);
		    		// The persistence methods built above are not written: DBAdapter derives them
		    		// from the table metadata (initBean).
		    		cw.writeClass();
		    		cw.closeFile();
		    		// The CR class reuses the same field and accessor texts without serialId, the
		    		// cascade stubs or findByCR. Both classes are written here, before the next
		    		// table's init resets those texts.
		    		cwCR.addDeclaration(dichiarazioni);
		    		cwCR.addDeclaration(dichiarazioneOggetti);
		    		cwCR.addMethod(setMethods);
		    		cwCR.addMethod(getMethods);
		    		cwCR.addMethod(navigationMethods);
		    		cwCR.writeClass();
		    		cwCR.closeFile();
		    	}
		    }
		    
		    //scan of key descriptor and writing related class
		    Enumeration enu = keyTableNames.elements();
		    
			// In the second pass, each queued composite-key table yields a Key class holding the
			// key fields, their accessors and one constructor taking every key value in column
			// order.
			while (enu.hasMoreElements())
			{
				// init allocates a new array for each table, so each descriptor's column array
				// still holds that table's columns.
				TableDescriptor td = (TableDescriptor) enu.nextElement();
				dichiarazioni = "";
				getMethods = "";
				setMethods ="";
				String constructorMethods = "";
				String cmArgs = "";
				String cmBody = "";
				dichiarazioneOggetti = "";;
				navigationMethods = "";
				tableName = td.getTableName();
				tableColumns = td.getTableColumns();
				totCol = td.getTotColumn();
				
				System.out.print("Creating key classes " + tableName + " ........");

	    		ClassWriter cw = new ClassWriter(getOutputPaht() + getClassName(tableName) + "Key"); 
				cw.setPackages(getPackages());
	    		// getImport builds its class javadoc from tableName, which is why tableName is set
	    		// before this call.
	    		cw.addImport(getImport());
				cw.setDefinizione("public class " + getClassName(tableName) +  "Key implements java.io.Serializable {\n}");

				// Keys a (INTEGER) and b (VARCHAR) give "public TKey(long newA, String newB)" with
				// a setter call for each argument.
				constructorMethods = "\n\tpublic " + getClassName(tableName) + "Key(";
				for(int i=0; i<totCol;i++)
				{
					cd = tableColumns[i];
					dataType = cd.getDataType();
					columnName = cd.getColumnName();
					if(cd.isPk())
					{
						if(cmArgs.isEmpty())
							cmArgs = getTypeName(dataType) + " new" + getMethodName(columnName);
						else
							cmArgs = cmArgs + ", " + getTypeName(dataType) + " new" + getMethodName(columnName);
						cmBody = cmBody + "\n\t\t\tset" + getMethodName(columnName) + "(new" + getMethodName(columnName)
							+ ");";
						dichiarazioni =  dichiarazioni + "\n\t" + "private " + getTypeName(dataType) + " " + columnName + ";";
		    			getMethods = getMethods + "\n\n\tpublic " + getTypeName(dataType)
	    				+ " get" + getMethodName(columnName) + "() {";
		    			getMethods = getMethods + "\n\t\treturn " + columnName + ";\n\t}\n"; 
				
			
	    				setMethods = setMethods + "\n\n\tpublic void set" + getMethodName(columnName) + "(" + getTypeName(dataType)
	    				+ " new" + getMethodName(columnName) + ") {";
	    				setMethods = setMethods + "\n\t\t" + columnName + "=new" + getMethodName(columnName) + ";";
		    			setMethods = setMethods + "\n\t}"; 
					}
				}
				constructorMethods = constructorMethods + cmArgs + ")\n\t{\n\t\t" + cmBody + "\n\t}";
				
				cw.addDeclaration(dichiarazioni);
				cw.addDeclaration(dichiarazioneOggetti);
				cw.addMethod(constructorMethods);
				cw.addMethod(setMethods);
				cw.addMethod(getMethods);
				cw.addMethod(navigationMethods);
				cw.writeClass();
				cw.closeFile();
				System.out.println("Done");
	    	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The table result set is closed whether or not generation failed.
				if(rstTables != null)
					rstTables.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * First collects key column names from getPrimaryKeys, then walks getColumns and files key
	 * columns at the front. Columns x, id, y with key id are stored as [id, x, y]. Afterwards
	 * totCol holds the number of distinct column names.
	 */
	protected void createTableDescriptor() throws SQLException
	{
		keyColumns = new Hashtable();
		FKColumns = new Hashtable();
		pkIdx=0;
		colNumb=0;
		totCol = 0;
		if(tableName.equals("profilo_utente_utente"))
			totCol = 0;
    	rstPk = getDb().getConn().getMetaData().getPrimaryKeys(getApFull().getCatalog(), null, tableName);
    	totPk=0;
    	while(rstPk.next())
    	{
    		totPk++;
    		columnName = rstPk.getString("COLUMN_NAME");
    		keyColumns.put(columnName,columnName);
    	}
    	rstPk.close();
    	// Recounted from the map, so a key column reported twice counts once.
    	totPk = keyColumns.size();
    	rstColumns =  getDb().getConn().getMetaData().getColumns(getApFull().getCatalog(), null, tableName, null);
		HashSet<String> columnNames = new HashSet<String>();
		try 
		{
			while(rstColumns.next())
	    	{
				dataType = rstColumns.getShort("DATA_TYPE"); 
				columnName = rstColumns.getString("COLUMN_NAME"); 
				if(columnName.equals("telefonoCareGiver"))
					System.out.println(columnName);
				columnSize = rstColumns.getInt("COLUMN_SIZE");
				// Duplicates are skipped before totCol is incremented, so neither the count nor
				// the slot indexes include them.
				if(columnNames.contains(columnName))
					{
						System.out.println("Colonna duplicata:" + columnName);
						continue;
					}
				else
					columnNames.add(columnName);
				totCol++;
	        	
				if(keyColumns.containsKey(columnName))
	        	{
	        		tableColumns[pkIdx] = new ColumnDescriptor(columnName, dataType,columnSize,true);
	        		// Only INTEGER (type code 4) key columns are flagged auto-increment, which
	        		// drives retrieveAutoIncrementID in createBean.
	        		if(dataType == 4)
	        			tableColumns[pkIdx].setAutoIncrement(true);
	        		else
	        			tableColumns[pkIdx].setAutoIncrement(false);
	        		if(FKColumns.containsKey(columnName))
	        			tableColumns[pkIdx].setFk(true);
	        		pkIdx++;
	        	}
	        	else
	        	{
	        		// The array has 400 slots. A table with more columns throws here, and the
	        		// exception reaches the catch in createBean, ending the run.
	        		tableColumns[totPk + colNumb] = new ColumnDescriptor(columnName, dataType,columnSize,false);
	        		if(FKColumns.containsKey(columnName))
		        		tableColumns[totPk + colNumb].setFk(true);
	        		colNumb++;
	        	}
	    	}
		} 
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closed even when reading the columns throws.
			rstColumns.close();
		}
		// if a multicolumn key exists store it in order to create the key class
		if(totPk > 1)
			keyTableNames.add(new TableDescriptor(tableName, tableColumns,totCol,totPk));
	}
	/**
	 * Prints a result set as a fixed-width text table, followed by the row count. It always
	 * returns true; any exception just prints its message.
	 */
	private boolean displayResultset(ResultSet rst)
	{
		int maxColWidth = 30;
		String str ="";
		Object myObj = null;
		ResultSetMetaData rstMd;
		int numColonne = 0;
		int numRighe = 0;
		try
		{
			rstMd = rst.getMetaData();
			numColonne = rstMd.getColumnCount();
			int[] colWidth = new int[numColonne + 1];
			System.out.println("Numero Colonne: " + numColonne);
			// Width rules: a display size below the header length uses the header length, a
			// display size over 30 is capped at 30, and any other uses the display size. Display
			// size 2 with header "codice" gives 6; display size 50 with "nome" gives 30.
			for(int i=1;i<=numColonne;i++)
			{
				if( rstMd.getColumnDisplaySize(i) < rstMd.getColumnName(i).length())
				{
					colWidth[i] = rstMd.getColumnName(i).length();
				}
				else if ( rstMd.getColumnDisplaySize(i) > maxColWidth)
				{
					colWidth[i] = maxColWidth;
				}
				else
				{
					colWidth[i] = rstMd.getColumnDisplaySize(i);
				}
				str = rstMd.getColumnName(i) + spaces(colWidth[i] - rstMd.getColumnName(i).length()) + " | ";
				System.out.print(str);
				
			}
			System.out.println();
			numRighe =0;
			while (rst.next())
			{
				numRighe++;
				for(int i=1;i<=numColonne;i++)
				{
					myObj = rst.getObject(i);
					if(myObj==null)
						str = "null";
					else
						str =  myObj.toString();
					
					// Values are padded to the column width and then cut to 30 characters. Longer
					// values simply get no padding, because spaces returns "" for negative counts.
					str = str + spaces(colWidth[i] - str.length());
					if(str.length() > maxColWidth)
					{
						str = str.substring(0, maxColWidth);
					}
					System.out.print(str + " | ");
				}
				System.out.println();
			}
			System.out.println("Numero di record; " + numRighe + "\n");
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		return true;
	}
	/**
	 * Four names are returned unchanged. Others are lowercased with an initial capital, and each
	 * underscore is dropped with the next letter uppercased: "ORDINI_RIGHE" becomes "Ordini_righe"
	 * and then "OrdiniRighe".
	 */
	protected String getClassName(String tableName)
	{
		int usIdx = -1;
		if(tableName.equals("MediciEsami") ||
			tableName.equals("ContiCA") ||
			tableName.equals("ContiCC") ||
			tableName.equals("ContiCG"))
			return tableName;
		String temp = tableName.substring(0,1).toUpperCase() + tableName.substring(1).toLowerCase();
		// replace _x with X
		while((usIdx=temp.indexOf("_"))!=-1)
		{
			temp=temp.substring(0, usIdx) + temp.substring(usIdx+1, usIdx+2).toUpperCase() +temp.substring(usIdx+2, temp.length());
		}
		return temp;
		
	}
	/**
	 * Builds the bean's import block plus a class javadoc that uses the current tableName and the
	 * current date.
	 */
	private String getImport()
	{
		String temp = "import java.sql.SQLException;\n";
		temp = temp + "import java.sql.Date;\n";
		temp = temp + "import java.sql.Time;\n";
		temp = temp + "import java.sql.Timestamp;\n";
		temp = temp + "import it.quamezo.db.DBAdapter;\n";
		temp = temp + "import it.quamezo.db.ResParm;\n";
		temp = temp + "import it.quamezo.db.WcString;\n";
		temp = temp + "import it.quamezo.util.StringTokenizer;\n";
		temp = temp + "import it.quamezo.util.Vectumerator;\n";
		temp = temp + "/**\n";
		temp = temp + " * Bean class: " + getClassName(tableName) + "\n";
		temp = temp + " * <br>Creation date:" + new Date(System.currentTimeMillis()) + "\n";
		temp = temp + " * @author it.quamezo.tool.DB2Bean \n";
		temp = temp + " */\n";

		return temp;
	}
	/**
	 * Builds the CR class header with wildcard imports and a javadoc naming the CR class.
	 */
	private String getImportCR()
	{
		String temp = "import it.quamezo.db.*;\n";
		temp = temp + "import java.sql.*;\n\n";
		temp = temp + "/**\n";
		temp = temp + " * Bean class: " + getClassName(tableName) + "CR\n";
		temp = temp + " * <br>Creation date:" + new Date(System.currentTimeMillis()) + "\n";
		temp = temp + " * @author Mario Rossi \n";
		temp = temp + " */\n";
		return temp;
	}
	/**
	 * Uppercases only the first character and keeps the rest as is: "codFiscale" becomes
	 * "CodFiscale".
	 */
	private String getMethodName(String columnName)
	{
		return columnName.substring(0,1).toUpperCase() + columnName.substring(1);
	}

	/**
	 * Prompts once and caches the answer. Null becomes empty and a missing semicolon is added:
	 * "it.app.beans" becomes "it.app.beans;".
	 */
	public String getPackages() 
	{
		if(packages == null)
		{
			packages = getCi().readLine("Package: ");
			if(packages == null)
				packages = "";
			if(!packages.isEmpty() && !packages.endsWith(";"))
				packages = packages + ";";
		}
		return packages;
	}
	/**
	 * Capitalizes the Java type to form the getX/setX suffix used on ResultSet and
	 * PreparedStatement: "long" becomes "Long", and "String" stays "String".
	 */
	private String getRstTypeName(short dataType)
	{
		return getTypeName(dataType).substring(0,1).toUpperCase() + getTypeName(dataType).substring(1);
	}
	/**
	 * For "id"-prefixed columns, drops the first three characters, so "id_cliente" gives
	 * "cliente".
	 */
	private String getSingleNavigationFieldName(String columnName)
    {
    	return columnName.substring(3);
    } 
	/**
	 * Drops the last three characters, the "_id" suffix, so "c_bpartner_id" gives "c_bpartner".
	 */
	private String getSingleNavigationFieldNameAdempiere(String columnName)
    {
    	return columnName.substring(0,columnName.length()-3);
    } 
	/**
	 * Same cut as the field name, with the fourth character uppercased to form a type name.
	 */
	private String getSingleNavigationObjectName(String columnName)
    {
		return columnName.substring(3,4).toUpperCase() + columnName.substring(4);
    } 
	/**
	 * If the cut leaves an empty string, as with a column named "_id", the trace is printed and
	 * null is returned.
	 */
	private String getSingleNavigationObjectNameAdempiere(String columnName)
    {
    	try
		{
			String temp = getSingleNavigationFieldNameAdempiere(columnName);
			temp = temp.substring(0,1).toUpperCase() + temp.substring(1);
			return temp;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
    } 
    /**
     * Gives the literal used by initFields: "0" for the numeric and BIT codes, "null" for text,
     * date-time, OTHER and any unlisted code.
     */
    private String getTypeInitValue(short dataType)
    {
    	switch(dataType)
    	{ 
        case Types.LONGNVARCHAR: 		//	-16
        case Types.NCHAR: 	 			//	-15
        case Types.NVARCHAR: 	 		//	-9
        case Types.LONGVARCHAR: 		//	-1
        case Types.CHAR: 	 			//	 1
        case Types.VARCHAR: 	 		//	 12
        case Types.DATE: 	 			//	 91
        case Types.TIME: 	 			//	 92
        case Types.TIMESTAMP: 	 		//	 93
        case Types.OTHER: 	 		    //	 1111
			return "null";
        case Types.BIT: 	 			//	-7
        case Types.TINYINT: 	 		//	-6
        case Types.NUMERIC: 	 		//	 2
        case Types.DECIMAL: 	 		//	 3
        case Types.INTEGER: 	 		//	 4
        case Types.SMALLINT: 	 		//	 5
        case Types.FLOAT: 	 			//	 6
        case Types.REAL: 	 			//	 7
        case Types.DOUBLE: 	 			//	 8
    		return "0";
    	default:
    		return "null";
    	}
    	
    }
    /**
     * Maps JDBC type codes to Java type names, falling back to String for unlisted codes.
     * TIMESTAMP becomes Date for the two driver kinds tested and Timestamp for every other.
     */
    private String getTypeName(short dataType)
    {
    	switch(dataType)
    	{ 
        case Types.LONGNVARCHAR: 		//	-16
        case Types.NCHAR: 	 			//	-15
        case Types.NVARCHAR: 	 		//	-9
        case Types.LONGVARCHAR: 		//	-1
        case Types.CHAR: 	 			//	 1
        case Types.VARCHAR: 	 		//	 12
        case Types.OTHER: 	 		    //	 1111
			return "String";
        case Types.BIT: 	 			//	-7
    		return "boolean";
        case Types.TINYINT: 	 		//	-6
        case Types.SMALLINT: 	 		//	 5
    		return "int";
        case Types.NUMERIC: 	 		//	 2
        case Types.INTEGER: 	 		//	 4
        	return "long";
        case Types.DECIMAL: 	 		//	 3
        case Types.DOUBLE: 	 			//	 8
        	return "double";
        case Types.REAL: 	 			//	 7
        case Types.FLOAT: 	 			//	 6
            return "float";
        case Types.DATE: 	 			//	 91
        	return "Date";
        case Types.TIME: 	 			//	 92
        	return "Time";
        case Types.TIMESTAMP: 	 		//	 93
        	if(getApFull().getDbType() == DriversJdbc.MS_SQL_SERVER_2000 || getApFull().getDbType() == DriversJdbc.MS_SQL_SERVER_2005_2008)
        		return "Date";
        	else
        		return "Timestamp";
    		}
    	return "String";
    }
	/**
	 * Must run after tableName is set, because the class names come from it. It resets every
	 * accumulator to its method header and allocates tableColumns. It also starts the bean class
	 * with imports, a definition extending DBAdapter and two constructors.
	 */
	@SuppressWarnings("unused")
	protected void init(ClassWriter cw) 
    {
		serialId = "\n\tprivate static final long serialVersionUID =" + Calendar.getInstance().getTimeInMillis() + "L;";
		fillField = "\n\n\tpublic void fillFields(java.sql.ResultSet rst) throws java.sql.SQLException {\n"; 
		initField = "\n\n\tpublic void initFields()\n\t{\n"; 
		sqlStringFindAll = "\n\tprotected java.lang.String sqlStringfindAll() {\n";
    	prepareDeleteKeyField = "\n\n\tprotected void prepareDeleteKeyField(java.sql.PreparedStatement ps) throws java.sql.SQLException {\n"; 
    	prepareKeyField = "\n\n\tprotected void prepareKeyField(java.sql.PreparedStatement ps, Object pk) throws java.sql.SQLException {";
    	prepareSave = "\n\n\tprotected void prepareSave(java.sql.PreparedStatement ps) throws java.sql.SQLException {\n";
    	// The ST_EDIT guard leaves this where-clause binding block open; createBean appends the
    	// bindings and the closing brace.
    	prepareSaveWhere = "\n\n\t\t// campo chiave per where\n\t\tif (getDBState() == ST_EDIT)\n\t\t{";
	    prepareSaveColumnNumber=0; 
	    sqlStringDelete = "\n\n\tprotected String sqlStringDelete() {\n";
	    sqlStringFindByPrimaryKey = "\n\n\tprotected String sqlStringfindByPrimaryKey() {\n";
	    sqlInsert = "\n\n\tprotected String sqlStringInsert() {\n";
	    sqlInsertValue = "";
	    sqlUpdate = "\n\n\tprotected String sqlStringUpdate() {\n";
	    whereCondition = "";
	    dichiarazioni = "";
	    dichiarazioneOggetti = "";
	    getMethods = "";
	    setMethods = "";
	    navigationMethods = "";
        // Generated stubs that always allow deletion and do nothing in deleteCascade.
        cascadeMethods = "\n\t" + OVERRIDE 
				+"\n"+"\tprotected ResParm checkDeleteCascade()\n\t{\n"
				+"\t\treturn new ResParm(true);\n"
				+"\t}";
        cascadeMethods = cascadeMethods + "\n\t" +OVERRIDE+"\n" + "\tprotected void deleteCascade() {}";
	    findByCR = "";
	    tableColumns = new ColumnDescriptor[400];
	    cw.addImport(getImport());
	    cw.setDefinizione("public class " + getClassName(tableName) +  " extends DBAdapter implements java.io.Serializable {\n}");
		cw.addMethod("\tpublic " + getClassName(tableName) 
				+ "(it.quamezo.db.ApplParmFull newApplParmFull) {\n\t\tsuper(newApplParmFull);\n\t}"); 
		cw.addMethod("\tpublic " + getClassName(tableName) 
				+ "(){}" ); 
    }
	
	/**
	 * Starts the CR class as a CRAdapter subclass with two constructors. It resets no
	 * accumulators, so it relies on init having run.
	 */
	protected void initCR(ClassWriter cw) 
    {
	    cw.addImport(getImportCR());
	    cw.setDefinizione("public class " + getClassName(tableName) +  "CR extends CRAdapter {\n}");
		cw.addMethod("\tpublic " + getClassName(tableName) 
				+ "CR(ApplParmFull newApplParmFull) {\n\t\tsuper(newApplParmFull);\n\t}"); 
		cw.addMethod("\tpublic " + getClassName(tableName) 
				+ "CR(){}" ); 
    }
	
	/**
	 * Returns n spaces. Zero or a negative count returns "".
	 */
	private String spaces(int n_spaces)
	{
		String str ="";
		for(int i=0;i<n_spaces;i++)
			str += " ";
		return str;
	}
	

}
