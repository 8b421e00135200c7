package it.quamezo.db;
import it.quamezo.util.Debug;
import it.quamezo.util.FileWr;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class DBAdapter extends Debug implements DbInterface, Cloneable, Serializable { 
    
	/**
	 * Shared per-character replacements used by convertStringToHtml, looked up one character at a
	 * time.
	 */
	private static final Hashtable<Character, String> htmlReplaceCodes = new Hashtable<Character, String>();
	/**
	 * Column descriptors per bean, keyed by the bean's ap code, then by column name.
	 */
	protected static ConcurrentHashMap<String, Hashtable<String, ColumnDescriptor>> initTableDescriptorDb;
	private String currentFocus;
	/**
	 * code id_ditta
	 */
	private long id_ditta;

	/**
	 * Fills all bean attributes with the corresponding columns found in the input
	 * parameter rst (ResultSet), applying the string case configured for each column.
	 *
	 * @param rst the query result set
	 * @deprecated
	 */
	@Deprecated
	protected void fillFieldsGPT(ResultSet rst) {
		boolean debug = false;
		Method setter;
		Object[] columnValue = new Object[1];
		String columnName;
		ColumnDescriptor cd;
		short dataType;
		String temp;
		Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
		Enumeration<ColumnDescriptor> enu = columnDescriptor.elements();
		while (enu.hasMoreElements()) {
			cd = (ColumnDescriptor) enu.nextElement();
			dataType = cd.getDataType();
			columnName = cd.getColumnName();
			if (debug) {
				if (columnName.equals("id_users"))
					System.out.println(columnName);
			}
			try {
				switch (dataType) {
					case Types.VARCHAR:
					case Types.CHAR:
					case Types.NCHAR:
					case Types.LONGNVARCHAR:
					case Types.LONGVARCHAR:
					case Types.NVARCHAR:
						temp = null;
						// Here compressed text skips the case conversion entirely. If
						// decompression throws, the column is read again without it.
						if (cd.isCompressedText()) {
							try {
								temp = decompressText(rst.getString(columnName));
							} catch (Exception ex) {
								temp = rst.getString(columnName);
							}
						} else {
							switch (cd.getStringCaseValue()) {
								case 0:
									temp = rst.getString(columnName);
									break;
								case 1:
									temp = rst.getString(columnName);
									if (temp != null) {
										temp = temp.toUpperCase();
										temp = temp.replaceAll("&EURO;", "&euro;");
									}
									break;
								case 2:
									temp = rst.getString(columnName);
									if (temp != null) {
										temp = temp.toLowerCase();
									}
									break;
								case 3:
									temp = rst.getString(columnName);
									if (temp != null) {
										temp = convertTo1stCap(temp);
									}
									break;
								default:
									temp = rst.getString(columnName);
							}
						}
						if (temp != null) {
							// database types that use MySQL string escaping
							if (getApFull().getAp().getDbType() == 3
									|| getApFull().getAp().getDbType() == 5
									|| getApFull().getAp().getDbType() == 17) {
								if (!cd.isCompressedText()) {
									temp = readMySqlString(temp, true);
								}
                            }
							else if ((getApFull().getAp().getDbType() == 13
                                    || getApFull().getAp().getDbType() == 14)) {
								if (!cd.isCompressedText()) {
									temp = readMSSqlString(temp, true);
                                }
                            }
                        }
						columnValue[0] = temp;
						break;
					case Types.TINYINT:
					case Types.SMALLINT:
						columnValue[0] = Integer.valueOf((int) rst.getInt(columnName));
						break;
					case Types.INTEGER:
						columnValue[0] = Long.valueOf(rst.getLong(columnName));
						break;
					case Types.DOUBLE:
						columnValue[0] = Double.valueOf(rst.getDouble(columnName));
						break;
					case Types.FLOAT:
					case Types.REAL:
						columnValue[0] = Float.valueOf(rst.getFloat(columnName));
						break;
					case Types.DECIMAL:
					case Types.NUMERIC:
						columnValue[0] = Double.valueOf(rst.getDouble(columnName));
						break;
					case Types.DATE:
						columnValue[0] = rst.getDate(columnName);
						break;
					case Types.TIME:
						columnValue[0] = rst.getTime(columnName);
						break;
					case Types.TIMESTAMP:
						columnValue[0] = rst.getTimestamp(columnName);
						break;
					case Types.BIT:
						columnValue[0] = Boolean.valueOf(rst.getBoolean(columnName));
						break;
					default:
						columnValue[0] = null;
				}
				// minimum timestamp when lastUpdTmst is null
				if (columnName.equals("lastUpdTmst")) {
					if (columnValue[0]==null) {
                        columnValue[0] = new Timestamp(3600l);
                    }
                }
				if (debug) {
                    System.out.println("fillfields: " + columnName + " " + columnValue);
                }
				setter = cd.getSetMethod();
				setter.invoke(this, columnValue);
			} catch (Exception ex) {
				handleDebug(ex, 3);
			}
		}

		if (isSafeUpdateOn()) {
			try {
				this.setLastUpdTmst(rst.getTimestamp("lastUpdTmst"));
			} catch (Exception ex) {
				handleDebug(ex, 3);
			}
		}

	}

	/**
	 * fill all bean attributes with corresponding columns found in the input
	 * parameter rst (ResultSet), applying the string case configured for each column.
	 *
	 * @param rst the query result set
	 */
	protected void fillFields(ResultSet rst) {
		// initTableDescriptorDb must already hold an entry for this bean's ap code. A missing
		// entry throws NullPointerException before any field is set.
		Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));
		Object[] columnValue = new Object[1];

		for (ColumnDescriptor cd : columnDescriptor.values()) {
			String columnName = cd.getColumnName();
			short dataType = cd.getDataType();

			// Each column has its own try, so a failing read or setter is only logged and the
			// remaining columns are still filled. Hashtable order is unspecified, so setters run
			// in no fixed order.
			try {
				switch (dataType) {
					case Types.VARCHAR:
					case Types.CHAR:
					case Types.NCHAR:
					case Types.LONGNVARCHAR:
					case Types.LONGVARCHAR:
					case Types.NVARCHAR:
						columnValue[0] = processStringColumn(cd, rst.getString(columnName));
						break;
					case Types.BIT:
						// JDBC returns false for a NULL BIT and 0 for NULL numeric columns, so
						// numeric fields never receive null. Date, time and timestamp columns can.
						columnValue[0] = rst.getBoolean(columnName);
						break;
					case Types.TINYINT:
					case Types.SMALLINT:
						columnValue[0] = (int) rst.getInt(columnName);
						break;
					case Types.INTEGER:
						columnValue[0] = rst.getLong(columnName);
						break;
					case Types.FLOAT:
					case Types.REAL:
						columnValue[0] = rst.getFloat(columnName);
						break;
					case Types.DOUBLE:
					case Types.DECIMAL:
					case Types.NUMERIC:
						columnValue[0] = rst.getDouble(columnName);
						break;
					case Types.DATE:
						columnValue[0] = rst.getDate(columnName);
						break;
					case Types.TIME:
						columnValue[0] = rst.getTime(columnName);
						break;
					case Types.TIMESTAMP:
						columnValue[0] = rst.getTimestamp(columnName);
						break;
					default:
						columnValue[0] = null;
				}

				// Imposta data minima se lastUpdTmst è null
				if (columnName.equals("lastUpdTmst") && columnValue[0] == null) {
					columnValue[0] = new Timestamp(3600L);
				}

				Method setter = cd.getSetMethod();
				// The boxed type must match the setter parameter: Integer for TINYINT/SMALLINT,
				// Long for INTEGER, Float for FLOAT/REAL, Double otherwise. A mismatch throws and
				// is caught per column.
				setter.invoke(this, columnValue);

			} catch (Exception ex) {
				handleDebug("Errore su colonna " + columnName + ": " + ex.getMessage(), 3);
			}
		}

		// This runs after the column loop, so it overwrites whatever the loop set for lastUpdTmst,
		// including the 3600 ms fallback, with the raw column value, which may be null.
		if (isSafeUpdateOn()) {
			try {
				this.setLastUpdTmst(rst.getTimestamp("lastUpdTmst"));
			} catch (Exception ex) {
				handleDebug("Errore lettura  lastUpdTmst: " + ex.getMessage(), 3);
			}
		}
	}

	private String processStringColumn(ColumnDescriptor cd, String raw) {
		if (raw == null) {
			return null;
		}

		String temp = raw;

		// If decompression throws, temp keeps the raw column text.
		if (cd.isCompressedText()) {
			try {
				temp = decompressText(raw);
			} catch (Exception ignore) {
				// fallback senza decompressione
			}
		}

		// Case conversion is applied after decompression. Example for case 1: "&euro;" becomes
		// "&EURO;" and is then restored to "&euro;".
		switch (cd.getStringCaseValue()) {
			case 1:
				temp = temp.toUpperCase().replace("&EURO;", "&euro;");
				break;
			case 2:
				temp = temp.toLowerCase();
				break;
			case 3:
				temp = convertTo1stCap(temp);
				break;
			default:
				break;
		}

		int dbType = getApFull().getAp().getDbType();

		// Compressed text is never passed through the MySQL or MSSQL unescaping, even when
		// decompression failed and the raw text is kept.
		if (!cd.isCompressedText()) {
			// database types that use MySQL string escaping
			if (dbType == 3 || dbType == 5 || dbType == 17) {
				temp = readMySqlString(temp, true);
			} else if (dbType == 13 || dbType == 14) {
				temp = readMSSqlString(temp, true);
			}
		}

		return temp;
	}

	/**
	 * Export dell'intera table interessata dalla classe in formato xml
	 *
	 * @param fileName nome del file xml
	 * @param append   accoda al file esistente
	 * @param close    chiude il documento xml
	 * @return esito dell'export
	 */
	public ResParm xmlExport(String fileName, boolean append, boolean close) {
		return this.xmlExport(fileName, sqlStringfindAll(), append, close);
	}

	/**
	 * Export della selezione effettuata sql string, nella tabella interessata dalla
	 * classe, in formato xml
	 *
	 * @param fileName nome del file xml
	 * @param sqlFind  query di selezione
	 * @param append   accoda al file esistente
	 * @param close    chiude il documento xml
	 * @return esito dell'export
	 */
	public ResParm xmlExport(String fileName, String sqlFind, boolean append, boolean close) {

		ResParm rp = new ResParm(true);
		int i = 0;
		int se1 = 10;
		int se2 = 100;
		ResultSet rst = null;
		boolean forceRemove = false;
		PreparedStatement ps = null;
		// The connection is taken before the try. The finally block always gives it back, and
		// drops it when the exception handling reports not ok.
		acquireConnection();
		// FileWr is closed by try-with-resources even when the query fails.
		try (FileWr fw = new FileWr(fileName, append)) {
			XmlTableExporter _exporter = new XmlTableExporter(fw);
			// startFile is written only when not appending. To put several tables into one file,
			// append after the first call and pass close only on the last.
			if (!append) {
				_exporter.startFile();
			}
			_exporter.startTable(this.getTableBeanName());

			ps = getConn().prepareStatement(sqlFind);
			this.setSqlQuery(ps.toString());
			rst = ps.executeQuery();
			int numcols = rst.getMetaData().getColumnCount();
			System.out.println("Export DB: Start exporting table " + this.getTableBeanName());
			while (rst.next()) {
				_exporter.startRow();
				for (int idx = 1; idx <= numcols; idx++) {
					String name = rst.getMetaData().getColumnName(idx);
					// Every value is exported as its string form, and a NULL column gives a null
					// value.
					String val = rst.getString(idx);

					_exporter.addColumn(name, val);
				}
				_exporter.endRow();
				i++;
				// Progress output: a dot every 10 rows and the count every 100. For example, 250
				// rows print 25 dots plus 100 and 200.
				if ((se1 > 0) && ((i % se1) == 0)) {
					System.out.print(".");
				}
				if ((se2 > 0) && ((i % se2) == 0)) {
					System.out.println(i);
				}
			}
			_exporter.endTable();
			if (close) {
				_exporter.endFile();
			}
		} catch (SQLException sqle) {
			rp = gestisciSQLException(sqle);
			forceRemove = !rp.isOk();
			handleDebug(sqle, 0);
			rp.setException(sqle);
		} catch (FileNotFoundException e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
			handleDebug(e, 0);
			rp.setException(e);
		} catch (IOException e) {
			rp = gestisciEccezioneGenerica(e);
			forceRemove = !rp.isOk();
			handleDebug(e, 0);
			rp.setException(e);
		} finally {
			releaseConnection(rst, ps, forceRemove);
		}
		return rp;
	}

	/**
	 * Import from Xml File
	 *
	 * @param xmlFile the xml file to import
	 * @return esito dell'import, with the imported primary keys as return object
	 */
	public ResParm xmlImport(String xmlFile) {
		boolean debug = false;
		ResParm rp = new ResParm();
		StringBuilder msg = new StringBuilder();
		HashSet<String> importedPks = new HashSet<String>();

		long numRecord = 0;
		try {
			Hashtable<String, ColumnDescriptor> columnDescriptor = initTableDescriptorDb.get(getApFull().getAp().getApCode(this));

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or external DTDs while parsing the import file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Uses the parse method to return a Document
			org.w3c.dom.Document doc = builder.parse(new File(xmlFile));
			// fetch the root element
			Element dbapdapter = doc.getDocumentElement();
			NodeList rowTables = dbapdapter.getChildNodes();
			for (int t = 0; t < rowTables.getLength(); t++) {
				Node tableNode = rowTables.item(t);
				if (tableNode.getNodeType() == Node.ELEMENT_NODE) {
					Element table = (Element) tableNode;
					// Only table elements whose name attribute equals this bean's table name are
					// imported. The expected layout is root, then table, then row, then column
					// elements with a name attribute and a text value.
					String tableName = table.getAttribute("name");
					String colName = "";
					String colValue = "";
					Method setter;
					Object[] columnValue = new Object[1];
					if (tableName.equals(this.getTableBeanName())) {
						NodeList rows = table.getChildNodes();
						for (int i = 0; i < rows.getLength(); i++) {
							Node currentRow = rows.item(i);
							if (currentRow.getNodeType() == Node.ELEMENT_NODE) {
								//inizializzo i campi da importare
								this.initFields();
								this.setDBState(0);
								NodeList columns = currentRow.getChildNodes();
								for (int j = 0; j < columns.getLength(); j++) {
									Node currentColumn = columns.item(j);
									if (currentColumn.getNodeType() == Node.ELEMENT_NODE) {
										Element detail = (Element) currentColumn;
										colName = detail.getAttribute("name");
										if (detail.getFirstChild() != null) {
											colValue = detail.getFirstChild().getNodeValue();
										} else {
											colValue = "";
										}
										// Columns with no descriptor are skipped without error.
										ColumnDescriptor cd = columnDescriptor.get(colName);
										if (cd != null) {
											// findByPrimaryKey runs at the point the pk column is
											// met in document order. Columns already applied for
											// this row come before that lookup.
											if (cd.isPk()) {
												if (debug) {
													System.out.println("\n----- new record -----");
												}
												// This counts pk columns met, not rows saved. A row
												// with two pk columns counts twice, and a row
												// without one is saved but not counted.
												numRecord++;
												// Keys are kept as text in a set, so a duplicate key
												// is listed once.
												importedPks.add(colValue);
												if (cd.getDataType() == Types.INTEGER) {
													// A non-numeric key for an INTEGER pk throws
													// NumberFormatException. The outer catch then ends
													// the whole import, and rows saved so far stay
													// saved.
													this.findByPrimaryKey(Long.parseLong(colValue));
												} else {
													this.findByPrimaryKey(colValue);
												}
											}
										}
										if (debug) {
											printDebug(colName + ":  " + colValue);
										}
										if (cd != null) {
											int dataType = cd.getDataType();
                                            switch (dataType) {
                                                case Types.VARCHAR:
                                                case Types.CHAR:
                                                case Types.NCHAR:
                                                case Types.LONGVARCHAR:
                                                case Types.LONGNVARCHAR:
												case Types.NVARCHAR:
												// OTHER is imported as text here, while fillFields
												// sets null for it.
												case Types.OTHER:
                                                    // The literal text "null" stands for a null value.
                                                    // For strings, dates, times and timestamps it sets
                                                    // null; for numeric types it becomes 0.
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        String temp = colValue;

                                                        switch (this.getStringValueCase(colName)) {
                                                            case 0:
                                                                columnValue[0] = temp;
                                                                break;
                                                            case 1:
                                                                temp = colValue;
                                                                if (temp != null) {
                                                                    temp = temp.toUpperCase();
                                                                    temp = temp.replaceAll("&EURO;", "&euro;");
                                                                }
                                                                columnValue[0] = temp;
                                                                break;
                                                            case 2:
                                                                temp = colValue;
                                                                if (temp != null) {
                                                                    temp = temp.toLowerCase();
                                                                }
                                                                columnValue[0] = temp;
                                                                break;
                                                            case 3:
                                                                temp = colValue;
                                                                if (temp != null) {
                                                                    temp = convertTo1stCap(temp);
                                                                }
                                                                columnValue[0] = temp;
                                                                break;
                                                            default:
                                                                columnValue[0] = colValue;
                                                        }
                                                    }
                                                    break;
                                                case Types.TINYINT:
                                                case Types.SMALLINT:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    // An empty column element gives "" here, and the
                                                    // parse throws, which ends the import at this row.
                                                    columnValue[0] = Integer.valueOf(colValue);
                                                    break;

                                                case Types.INTEGER:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    columnValue[0] = new Long(colValue);
                                                    break;
                                                case Types.DOUBLE:
                                                case Types.DECIMAL:
                                                case Types.NUMERIC:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    columnValue[0] = Double.valueOf(colValue);
                                                    break;
                                                case Types.FLOAT:
                                                case Types.REAL:
                                                    if (colValue.equals("null")) {
                                                        colValue = "0";
                                                    }
                                                    columnValue[0] = new Float(colValue);
                                                    break;
                                                case Types.TIMESTAMP:
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        // Timestamp.valueOf needs the yyyy-[m]m-[d]d
                                                        // hh:mm:ss[.f...] form. Date.valueOf below needs
                                                        // yyyy-[m]m-[d]d, and Time.valueOf needs hh:mm:ss.
                                                        columnValue[0] = Timestamp.valueOf(colValue);
                                                    }
                                                    break;
                                                case Types.DATE:
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        columnValue[0] = java.sql.Date.valueOf(colValue);
                                                    }

                                                    break;
                                                case Types.TIME:
                                                    if (colValue.equals("null")) {
                                                        columnValue[0] = null;
                                                    } else {
                                                        columnValue[0] = java.sql.Time.valueOf(colValue);
                                                    }
                                                    break;
                                                case Types.BIT:
                                                    // Only "true", in any case, gives true. "null", ""
                                                    // and "1" all give false.
                                                    columnValue[0] = new Boolean(colValue);
                                                    break;
                                                default: {
                                                    columnValue[0] = null;
                                                }
                                            }
                                            if (debug) {
                                                System.out.println(" colvalue: " + colValue);
                                            }
                                            setter = cd.getSetMethod();
                                            setter.invoke(this, columnValue);
                                        } else {
                                            if (debug) {
                                                System.out.println(" colonna non presente nel db!!");
                                            }
                                        }
                                    }
								}
								// A failed save only adds its message, and the import goes on with
								// the next row. rp ends up holding the result of the last save
								// unless an exception occurs.
								rp = this.save();
								if (!rp.getStatus()) {
									msg.append(rp.getMsg());
									msg.append('\n');
								}
							}
						}
					}
				}
			}
		} catch (SAXException e) {
			handleDebug(e, 2);
		} catch (IOException e) {
			handleDebug(e, 2);
			rp.setStatus(false);
			rp.setMsg(e.getMessage());
		} catch (ParserConfigurationException pe) {
			handleDebug(pe, 2);
			rp.setStatus(false);
			rp.setMsg(pe.getMessage());
		} catch (Exception pe) {
			handleDebug(pe, 2);
			rp.setStatus(false);
			rp.setMsg(pe.getMessage());
		}
		// The message is always replaced here with the collected save errors and the record count.
		rp.setMsg(msg.toString() + '\n' + "Num. Record Importati: " + numRecord);
		rp.setReturnObj(importedPks);
		return rp;
	}

	/**
	 * @param theString String to be converted on html format
	 * @param changeNl  if true also new lines are converted: warning on sql it must
	 *                  be false
	 * @return the converted string, empty if theString is null
	 */
	public static final String convertStringToHtml(String theString, boolean changeNl) {
		if (theString != null) {
			// CRLF and LFCR are first reduced to LF, so one line break gives a single <br/>. For
			// example, "a\r\nb" becomes "a<br/>b" when changeNl is true.
			String temp = theString.replace("\r\n", "\n");
			temp = temp.replace("\n\r", "\n");
			StringBuffer modifiedContent = new StringBuffer();
			for (int i = 0; i < temp.length(); i++) {
				// A mapping in htmlReplaceCodes takes precedence over the newline handling for the
				// same character.
				if (htmlReplaceCodes.containsKey(temp.charAt(i)))
					modifiedContent.append(htmlReplaceCodes.get(temp.charAt(i)));
				else if (changeNl && (temp.charAt(i) == '\n' || temp.charAt(i) == '\r')) {
					modifiedContent.append("<br/>");
				} else if (changeNl && (temp.charAt(i) == '\'')) {
					modifiedContent.append("'");
				} else
					modifiedContent.append(temp.charAt(i));
			}
			return modifiedContent.toString();
		} else
			return "";
	}

	/**
	 * Comprime in un file zip il contenuto di una cartella
	 *
	 * @param dir              Cartella da esportare
	 * @param zipFileName      il file zip
	 * @param saveOriginalPath false= not save original dir
	 * @deprecated
	 */
	@Deprecated
	public static boolean zipDirOld(File dir, String zipFileName, boolean saveOriginalPath) {

		boolean ok = true;
		// A path that is not a directory writes nothing and still returns true.
		if (dir.isDirectory()) {
			try {
				// Create an output stream to the destination file.
				FileOutputStream dest = new FileOutputStream(zipFileName);
				// Create a ZipOutputStream from the FileOutputStream.
				ZipOutputStream zos = new ZipOutputStream(dest);

				// Create an input buffer to an entry.
				BufferedInputStream origin = null;
				int BUFFER = 2048;
				// Create a buffer for reading the files
				byte data[] = new byte[BUFFER];
				int count;
				ZipEntry entry;

				//Create the list of files to zip
				String[] filenames = dir.list();
				// For each file:
				for (String filename2 : filenames) {
					FileInputStream fi;
					String filename = dir.getPath() + "/" + filename2;
					if (!new File(filename).isDirectory()) {
						// Create an input stream from the file.
						fi = new FileInputStream(filename);
						// Create a buffered input stream from the file input stream.
						origin = new BufferedInputStream(fi, BUFFER);
						// Create a new ZipEntry containing the file name and assign it to the zip output stream.
						if (saveOriginalPath) {
							// With saveOriginalPath, the entry name is dir path + "/" + file name.
							// Otherwise it is the bare file name.
							entry = new ZipEntry(filename);
						} else {
							entry = new ZipEntry(filename2);
						}
						zos.putNextEntry(entry);

						// Read from the input stream, and write to the output stream until finished.
						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							zos.write(data, 0, count);
						}
					} else {
						// for directories
						if (saveOriginalPath) {
							entry = new ZipEntry(filename);
						} else {
							entry = new ZipEntry(filename2);
						}
						zos.putNextEntry(entry);
					}
					// Close the input stream and the entry.
					if (origin != null) {
						origin.close();
						origin = null;
					}
					zos.closeEntry();
				}
				// Finally, close the zip file.
				zos.close();
			} catch (Exception e) {
				ok = false;
			}
		}
		if (ok) {
			System.out.println("ZipDir" + dir.getName());
		} else {
			System.out.println("ZipDirError zipping " + dir.getName() + " on file " + zipFileName);
		}
		return ok;
	}

	/**
	 * @param descString text to be converted into a link-friendly string
	 * @return the converted string
	 */
	public static final String convertStringToLink(String descString) {
		// descString must not be null, since the first replace would throw.
		String temp = descString;
		temp = temp.replace("\t", " ");
		temp = temp.replace("/", "-");
		temp = temp.replace("-\u00ad", "-");
		temp = temp.replace("_\u00ad", "-");
		temp = temp.replace("_", "-");
		temp = temp.replace("–", "-");
		temp = temp.replace("\"", "");
		temp = temp.replace("&", "e");
		temp = temp.replace("&euro;", "€");
		// For example, "50%" becomes "50x100".
		temp = temp.replace("%", "x100");
		temp = temp.replace("×", "x");
		temp = temp.replace("®", "(R)");
		temp = temp.replace("©", "(C)");
		temp = temp.replace("à", "a");
		temp = temp.replace("ò", "o");
		temp = temp.replace("ì", "i");
		temp = temp.replace("ù", "u");
		temp = temp.replace("è", "e");
		temp = temp.replace("é", "e");
		// Each pass halves runs of spaces, so two passes turn 4 spaces into 1. Runs of 5 or more
		// keep more than one space, and each remaining space becomes '-' below.
		temp = temp.replace("  ", " ");
		temp = temp.replace("  ", " ");
		temp = temp.replace("°", "");
		temp = temp.replace("Ø", "0");
		temp = temp.replace(".", "");
		temp = temp.replace("'", "");
		temp = temp.replace(">", "gt");
		temp = temp.replace("<", "lt");
		temp = temp.replace("’", "");
		temp = temp.replace("^", "");
		boolean usaMinus = true;


		if (usaMinus) {
			temp = temp.replace(" ", "-");
			temp = temp.replace("\n", "-");
			temp = temp.replace("\r", "-");
			temp = temp.replace(":", "-");
			temp = temp.replace("/", "-");
			temp = temp.replace("\\", "-");
			// "++" becomes "-", so "C++" ends as "C-".
			temp = temp.replace("++", "-");
			temp = temp.replace("++", "-");
			temp = temp.replace("++", "-");
			temp = temp.replace("++", "-");
		} else {
			temp = temp.replace(" ", "+");
			temp = temp.replace("\n", "+");
			temp = temp.replace("\r", "+");
			temp = temp.replace(":", "+");
			temp = temp.replace("/", "+");
			temp = temp.replace("\\", "+");
			temp = temp.replace("++", "+");
			temp = temp.replace("++", "+");
			temp = temp.replace("++", "+");
			temp = temp.replace("++", "+");

		}

		return temp;

	}

	public static java.sql.Timestamp getTimestamp() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// Current time with millisecond precision.
		java.sql.Timestamp ts = new java.sql.Timestamp(cal.getTime().getTime());
		return ts;
	}

	// -------------------------------------------------------------
	// ---------------------- Scompattamento -----------------------
	// -------------------------------------------------------------
	public static boolean unzip(String zipFile) {
		// The target folder is the zip name without its last 4 characters, for example "data.zip"
		// gives "data". A name shorter than 4 characters throws StringIndexOutOfBoundsException.
		return unzip(zipFile, zipFile.substring(0, zipFile.length() - 4));
	}

	@Override
	public String getCurrentFocus() {
		// Never returns null. An unset focus reads as "".
		return this.currentFocus == null ? "" : this.currentFocus;
	}

	public void setCurrentFocus(String currentFocus) {
		this.currentFocus = currentFocus;
	}

	public long getId_ditta() {
		return id_ditta;
	}

	public void setId_ditta(long id_ditta) {
		this.id_ditta = id_ditta;
	}
}
