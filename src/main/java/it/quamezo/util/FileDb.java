package it.quamezo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.util.Vector;

/**
 * A File whose text lines are read as records, each filtered by the value of one token.
 */
public class FileDb extends File{
	private boolean orderedFile;

	public FileDb(File parent, String child) {
		super(parent, child);
	}


	public FileDb(String Name,String child) {
		super(Name,child);
	}

	public FileDb(String pathname) {
		super(pathname);
	}

	public FileDb(URI uri) {
		super(uri);
	}
	
	/***
	 * ritorna un vector di String 
	 * numToken->NUMERO TOKEN CERCARE IL VALORE CERCCATO
	 * theField->VALORE DA CERCARE ATTENZIONE AL TIPO
	 * columns->DATI IN FORMATO StringTokenizer APPLICAR AL FILE
	 * **/
	public Vector<String> findrecordByField(int numToken,String theField,long[] columns){
		Vector<String> result= new Vector<String>();
		
		try (BufferedReader br = new BufferedReader(new FileReader(this.getAbsoluteFile()))) {
			String currentLine;			
			boolean foundField=false;
			while ((currentLine = br.readLine()) != null) {
				
				StringTokenizer st=new StringTokenizer(currentLine,columns);
				if (st.getToken(numToken).equals(theField)){
					foundField=true;
					result.add(currentLine);
				}else if(foundField&this.isOrderedFile()){
					break;
					
				}
			
				
			}
			br.close();
        return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/***
	 * ritorna un vector di String 
	 * numToken->NUMERO TOKEN CERCARE IL VALORE CERCCATO
	 * theField->VALORE DA CERCARE ATTENZIONE AL TIPO
	 * delimiter->DELIMITATORE StringTokenizer DA APPLICARE AL FILE
	 * **/
	public Vector<String> findrecordByField(int numToken,String theField,String delimiter){
		Vector<String> result= new Vector<String>();
		
		try (BufferedReader br = new BufferedReader(new FileReader(this.getAbsoluteFile()))) {
			String currentLine;			
			boolean foundField=false;
			while ((currentLine = br.readLine()) != null) {
				
				StringTokenizer st=new StringTokenizer(currentLine,delimiter);
				if (st.getToken(numToken).equals(theField)){
					foundField=true;
					result.add(currentLine);
				}else if(foundField&this.isOrderedFile()){
					break;
					
				}
			
				
			}
			br.close();
        return result;
		} catch (Exception e) {
			// As in the long[] variant, an exception returns the lines gathered so far.
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean isOrderedFile() {
		return orderedFile;
	}

	public void setOrderedFile(boolean orderedFile) {
		this.orderedFile = orderedFile;
	}
	


}
