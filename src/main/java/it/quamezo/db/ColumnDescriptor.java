package it.quamezo.db;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Descrive una colonna di tabella: nome, tipo, dimensione, chiavi e campo collegato.
 */
public class ColumnDescriptor implements Serializable {



  private static final long serialVersionUID = 359290152229948067L;


  /**
   * Definisce se e' true la colonna e' autoincrement.
   */
  private boolean autoIncrement = false;

  /**
   * Nome della colonna.
   */
  private String columnName;

  /**
   * Definisce il datatype della colonna.
   */
  private short dataType;


  private int columnSize;


  /**
   * Field in the dto.
   */
  private transient Field field;


  /**
   * 0 = normal, 1 = upper, 2 = lower cases.
   */
  private int stringCaseValue = 0;

  /**
   * Non inizializzare e utilizzare il metodo getEncodedField.
   */
  private EncodedField encodedField;

  /**
   * True se il testo e' compresso.
   */
  private boolean compressedText;

  /**
   * pk key sequence, default -1.
   */
  private short keySequence = -1;

  /**
   * Definisce se e' true la componente e' la chiave foreign.
   */
  private boolean fk;

  /**
   * Definisce se e' true la componente e' la chiave foreign numerica.
   */
  private boolean fkNum = false;

  /**
   * Definisce se e' true la componente e' la chiave primaria.
   */
  private boolean pk;

  /**
   * get method of the field.
   */
  private transient Method getMethod;

  /**
   * set method of the field.
   */
  private transient Method setMethod;



  /**
   * Default constructor.
   * 
   * @param theColumnName the column name.
   * @param theDataType the column datatype.
   * @param theColumnSize the column size.
   * @param isPk is primary key?
   */
  public ColumnDescriptor(String theColumnName, short theDataType, int theColumnSize,
      boolean isPk) {

    // After this constructor keySequence stays -1, and autoIncrement, fk and fkNum are false.
    // Field, getter and setter stay null until set separately. The string case is 0, and
    // encodedField is created on the first getEncodedField call.
    setColumnName(theColumnName);
    setDataType(theDataType);
    setPk(isPk);
    setColumnSize(theColumnSize);

  } // ColumnDescriptor


  /**
   * Constructor composed.
   * 
   * @param theColumnName the column name.
   * @param theDataType the column datatype.
   * @param theColumnSize the column size.
   * @param isPk is primary key?
   * @param theField reference to the field
   * @param l_stringCase 0 = normal, 1 = upper, 2 = lower cases.
   * @param l_encodedField oggetto.
   * @param isTextCompressed boolean value.
   */
  public ColumnDescriptor(String theColumnName, short theDataType, int theColumnSize,
      boolean isPk, Field theField, int l_stringCase, EncodedField l_encodedField,
      boolean isTextCompressed) {

    // keySequence, autoIncrement, fk, fkNum and the getter and setter Methods are not set here;
    // callers set them afterwards.
    setColumnName(theColumnName);
    setDataType(theDataType);
    setPk(isPk);

    setColumnSize(theColumnSize);

    setField(theField);

    // l_stringCase is stored without a range check.
    setStringCaseValue(l_stringCase);

    // Null is accepted here; getEncodedField replaces it with a new EncodedField on first read.
    setEncodedField(l_encodedField);

    setCompressedText(isTextCompressed);

  }

  /**
   * Get column name.
   * 
   * @return nome della colonna.
   */
  public String getColumnName() {
    return columnName;
  }

  /**
   * @return il tipo Jdbc referenziato alla colonna.
   */
  public short getDataType() {
    return dataType;
  }

  /**
   * @return true se la componente e' autoincrement.
   */
  public boolean isAutoIncrement() {
    return autoIncrement;
  }

  /**
   * @return true if is foreign key.
   */
  public boolean isFk() {
    return fk;
  }


  /**
   * @return true if the foreign key is numeric.
   */
  public boolean isFkNum() {
    return fkNum;
  }


  /**
   * Get pk.
   * 
   * @return true if is primary key.
   */
  public boolean isPk() {
    return pk;
  }

  /**
   * Set autoincrement.
   * 
   * @param newAutoIncrement the autoincrement flag.
   */
  public void setAutoIncrement(boolean newAutoIncrement) {
    autoIncrement = newAutoIncrement;
  }

  /**
   * Set column name.
   * 
   * @param newColumnName nome della colonna.
   */
  public void setColumnName(String newColumnName) {
    columnName = newColumnName;
  }

  /**
   * Set datatype.
   * 
   * @param newDataType il nuovo tipo di dato jdbc.
   */
  public void setDataType(short newDataType) {
    dataType = newDataType;
  }

  public void setFk(boolean newFk) {
    fk = newFk;
  }


  /**
   * Set fk num.
   * 
   * @param newFkNum true if the foreign key is numeric.
   */
  public void setFkNum(boolean newFkNum) {
    fkNum = newFkNum;
  }


  /**
   * Set primary key.
   * 
   * @param theNewPk the new pk boolean.
   */
  public void setPk(boolean theNewPk) {
    pk = theNewPk;
  }

  /**
   * @return Get method from descriptor.
   */
  public Method getGetMethod() {
    return getMethod;
  }

  /**
   * Get set method.
   */
  public Method getSetMethod() {
    return setMethod;
  }


  /**
   * Set get method on descriptor.
   * 
   * @param method the get method.
   */
  public void setGetMethod(Method method) {
    getMethod = method;
  }

  /**
   * Set set method on descriptor.
   * 
   * @param method the set method.
   */
  public void setSetMethod(Method method) {
    setMethod = method;
  }


  /**
   * @return EncodedField, created if not set.
   */
  public EncodedField getEncodedField() {

    // Because of the lazy creation this never returns null, even after setEncodedField(null): the
    // next call creates a new EncodedField.
    if (encodedField == null) {
      this.encodedField = new EncodedField();
    }

    return encodedField;
  }

  /**
   * @param encodedField the encoded field.
   */
  public void setEncodedField(EncodedField encodedField) {
    this.encodedField = encodedField;
  }



  /**
   * @return Field in the object.
   */
  public Field getField() {
    return field;
  }


  /**
   * @param field Set the field in the object represented by this descriptor.
   */
  public void setField(Field field) {
    this.field = field;
  }


  /**
   * @return true se il testo e' compresso.
   */
  public boolean isCompressedText() {
    return compressedText;
  }


  /**
   * @param compressedText boolean value.
   */
  public void setCompressedText(boolean compressedText) {
    this.compressedText = compressedText;
  }


  /**
   * @return 0 = normal, 1 = upper, 2 = lower cases.
   */
  public int getStringCaseValue() {
    return stringCaseValue;
  }


  /**
   * @param stringCaseValue 0 = normal, 1 = upper, 2 = lower cases.
   */
  public void setStringCaseValue(int stringCaseValue) {
    // Any int is stored; only 0, 1 and 2 have a documented meaning.
    this.stringCaseValue = stringCaseValue;
  }


  public int getColumnSize() {
    return columnSize;
  }


  public void setColumnSize(int columnSize) {
    this.columnSize = columnSize;
  }


  /**
   * @return key sequence, default -1.
   */
  public short getKeySequence() {
    return keySequence;
  }

  /**
   * @param keySequence integer value.
   */
  public void setKeySequence(short keySequence) {
    this.keySequence = keySequence;
  }


}
