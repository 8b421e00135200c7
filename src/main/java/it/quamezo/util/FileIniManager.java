/*
 * Reads and rewrites the key=value lines of a text settings file. readProperty returns the value
 * from the first line that starts with the key followed by '='. writeProperty rebuilds the whole
 * file in memory, replacing, adding or dropping that key's lines, then writes it back through a
 * writer that getOut opens lazily and outClose releases. An empty value means delete, which is how
 * deleteProperty works. Errors are printed and reported as "" or false.
 */
package it.quamezo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

//parser e scrittura di file ini
public class FileIniManager {
	private String fileName;
	/**
	 * Open only during one rewrite. outClose clears it, so the next rewrite reopens and truncates
	 * the file again.
	 */
	private PrintWriter out;

	
	public FileIniManager(String l_fileName){
		this.fileName=l_fileName;		
	}
	
	public boolean deleteProperty(String property){
		return writeProperty(property,"");
	}
	
	private PrintWriter getOut(){

		if(out==null){
			try {
				// FileWriter truncates the file when it opens, which is why writeProperty reads
				// every line and closes its reader first.
				out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			} catch (Exception e) {
				e.printStackTrace(System.out);
				return null;
			}
		}
		return out;
	}
	public static void main(String[] args) {
		FileIniManager mioconf= new FileIniManager(args.length > 0 ? args[0] : "c:/00/aa.ini");				
		System.out.println("LETTURA1 "+ mioconf.readProperty("MaxDoc"));
		mioconf.writeProperty("MaxDoc", "ANDREA");
		System.out.println("LETTURA DOPO WRITE "+ mioconf.readProperty("MaxDoc"));
		mioconf.deleteProperty("MaxDoc");
		System.out.println("Dopo cancella: "+ mioconf.readProperty("MaxDoc"));
		mioconf.writeProperty("MaxDoc", "111 riwrite");
		System.out.println("Dopo riwrite: "+ mioconf.readProperty("MaxDoc"));
	}



	private boolean outClose(){
		try {
			getOut().flush();

			getOut().close();
			out=null;
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return false;
		}

	}

	public String readProperty(String property){
		BufferedReader reader;
		String line;
		try{
			reader = new BufferedReader(new FileReader(fileName));
			while ((line = reader.readLine())!=null){
				// The '=' must follow the key directly. Key Max doesn't match MaxDoc=, and a line
				// "MaxDoc =" with a space is not found.
				if (line.startsWith(property+"=")){
					reader.close();
					return line.substring(property.length()+1);
				}				
			}
			reader.close();
		}catch(Exception ex){
			ex.printStackTrace(System.out);
		}
		// A missing key, a missing file and read errors all return "", the same as an empty value.
		return "";
	}

	public boolean writeProperty(String property,String newValue){ 
		BufferedReader reader;
		String line;
		try{
			reader = new BufferedReader(new FileReader(fileName));
			Vector vector = new Vector();
			boolean founded=false;
			while ((line = reader.readLine())!=null){
				// Every matching line is replaced, so duplicate keys stay duplicated, each with
				// the new value.
				if (line.startsWith(property+"=")){
					if (!newValue.isEmpty()){
					vector.addElement(property+"="+newValue);
					}
					founded=true;
				}
				else vector.addElement(line);
			}
			reader.close();
			if (founded==false&&!newValue.isEmpty())vector.addElement(property+"="+newValue);
			// Deleting a key that isn't there returns false without touching the file. A missing
			// file also ends in false through the catch, so this method can't create a new file.
			if (founded==false&&newValue.isEmpty())return false;
			else{
				Enumeration enumeration = vector.elements();
				while(enumeration.hasMoreElements()){					
					getOut().println((String) enumeration.nextElement());
				}				
				return outClose();
			}			
		}catch(Exception ex){
			ex.printStackTrace(System.out);
		}
		return false;
	}
}
