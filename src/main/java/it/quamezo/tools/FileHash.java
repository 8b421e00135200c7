package it.quamezo.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHash  { 
	public static final String SHA = "SHA"; 
	public static final String MD5 = "MD5"; 

	private File file;
	private String algoritmo;  // md5 / SHA

	public FileHash(String filename, String Algoritmo) {
		file = new File(filename);
		this.setAlgoritmo(Algoritmo);
	}

	public String getFileHash() {

		try {
			MessageDigest digest = MessageDigest.getInstance(this.getAlgoritmo());

			InputStream is = new FileInputStream(file);

			byte[] buffer = new byte[8192];

			int read = 0;

			try {

				while( (read = is.read(buffer)) > 0) {
					digest.update(buffer, 0, read);    				
				}

				byte[] md5sum = digest.digest();
				// Signum 1 reads the digest as non-negative; padded to two hex digits a byte.
				BigInteger bigInt = new BigInteger(1, md5sum);
				String output = String.format("%0" + (md5sum.length * 2) + "x", bigInt);
				return output;

			}
			catch(IOException e) {
				throw new RuntimeException("Unable to process file for " + this.getAlgoritmo(), e);
			}


			finally {
				try {
					is.close();
				}
				catch(IOException e) {
					throw new RuntimeException("Unable to close input stream for " + this.getAlgoritmo() + " calculation", e);    				
				}
			}   
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// This is reached only after an unknown algorithm or a missing file, and returns an
		// empty string in place of a hash, as DBAdapter.getFileMd5 does for a missing file.
		return "";
	}

	public String toString(){
		return this.algoritmo + " : " + this.getFileHash();
	}

	public boolean equals(Object O){
		if (!(O instanceof FileHash))
			return false;
		FileHash p = (FileHash)O;
		// Two instances are equal when both files can be hashed and hash the same, and each call
		// reads both files in full.
		String h = this.getFileHash();
		return !h.isEmpty() && h.equals( p.getFileHash());
	}

	public int hashCode(){
		return this.getFileHash().hashCode();
	}

	public String getAlgoritmo() {
		return algoritmo;
	}

	public void setAlgoritmo(String algoritmo) {
		this.algoritmo = algoritmo;
	}
}
