/*
 * Receives a file sent by a client and writes it under the application's files/ folder.
 * processRequest sends every request to receiveOld, which copies the raw request body. receiveNew
 * reads the multipart part "file" instead. Both read the same parameters: "name" for the file,
 * "path" for the folder (default docBase + "files/"), "overwriteRemoteFile" and "bs" for buffer
 * size. Both pass the target through destFileInsideFiles before creating folders or writing. Any
 * exception is printed and answered with status 500.
 */
package it.quamezo.servlet;

import it.quamezo.db.DBAdapter;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/** Servlet per la ricezione di file; ad esempio video*/
public class ReceiveFileSvlt extends AcServlet {
	
	/**
	 * No special commands exist for this servlet; all work happens in processRequest.
	 */
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res) {
		// Non fa nulla poichè questa servlet non gestisce comandi particolari.
	}
	
	@Override
	protected boolean isSecureServlet(HttpServletRequest req) {
		return false;
	}
	protected void receiveOld(HttpServletRequest request, HttpServletResponse response) {
        String fileName = request.getParameter("name");
        String destPath = request.getParameter("path");
        // Overwrite is on only when the parameter equals "true" exactly, case included; absent or
        // any other value keeps it off.
        String temp = request.getParameter("overwriteRemoteFile");
        boolean overwriteRemoteFile = false;
        if (temp!=null) {
        	overwriteRemoteFile =request.getParameter("overwriteRemoteFile").equals("true");
        }
        // The "bs" value is cast to int and used as the read chunk size; a value of 0 becomes 1024
        // bytes.
        int bufferSize = (int) (getRequestLongParameter(request, "bs"));
        // Se bufferSize non è stato passato usa 1k
        if (bufferSize==0) {
        	bufferSize = 1024; // 1k
        }
        if (destPath == null || destPath.isEmpty()) {
        	destPath = getDocBase()+"files/";
        }
        // Without a name nothing is written and no error status is set.
        if (fileName!=null && !fileName.isEmpty()) {
            System.out.println("ReceiveFileSvlt File : " + fileName + " is ready to transfer to path "+destPath+"(owf="+overwriteRemoteFile+")");
        
            try {
                // Destination file
            	String baseSalvataggioFile = destPath;
                // Path and name are joined without a separator, so "path" must end with one. For
                // example, "up/" + "a.mp4" gives "up/a.mp4", but "up" + "a.mp4" gives "upa.mp4".
                // The check runs before mkdirs, so a rejected target creates no folders.
                File destFile = destFileInsideFiles(baseSalvataggioFile, fileName);
                (new File(baseSalvataggioFile)).mkdirs();
                // An existing file is left untouched and only logged unless overwrite was
                // requested.
                if (overwriteRemoteFile || !destFile.exists()) {
                	// Read from request
                	DataInputStream dataIn = new DataInputStream(request.getInputStream());
                	BufferedOutputStream buffOut = new BufferedOutputStream(new FileOutputStream(destFile));
                	try {
                	int c = bufferSize;
                	byte[] b = new byte[c];
                	int cnt = 0;
                	// Write output
                	while ((cnt = dataIn.read(b)) > -1) {
                		buffOut.write(b,0,cnt);
                	}
                	buffOut.flush();
                	} finally {
                	// The output file is closed even if reading or writing throws.
                	buffOut.close();
                	}
                }
                else {
                	System.out.println("ReceiveFileSvlt Attenzione! file "+fileName +" già presente in remoto");
                }
            }
            catch (Exception e) {
                // This includes a rejected destination from destFileInsideFiles.
                System.out.println("Error in Servlet : " + e.getMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } 
        }
	}

	/** Il file di destinazione, che deve stare nella cartella files/ dell'applicazione, quella da cui legge GetFileSvlt */
	private File destFileInsideFiles(String destPath, String fileName) throws IOException {
		File destFile = new File(destPath + fileName);
		// When DBAdapter.isInsideFolder rejects the file, an IOException is thrown, which the
		// callers' catch turns into status 500.
		if (!DBAdapter.isInsideFolder(getDocBase()+"files/", destFile))
			throw new IOException(destFile + " is outside " + getDocBase() + "files/");
		return destFile;
	}

	@Override
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) {
	    // Every request is handled by the raw-body reader.
	    receiveOld(request, response);
	}
	
	protected void receiveNew(HttpServletRequest request, HttpServletResponse response) {
	    request.getParameterMap();
	    String fileName = request.getParameter("name");
        String destPath = request.getParameter("path");
        String temp = request.getParameter("overwriteRemoteFile");
        boolean overwriteRemoteFile = false;
        if (temp!=null) {
        	overwriteRemoteFile =request.getParameter("overwriteRemoteFile").equals("true");
        }
        // Unlike receiveOld, the parameter setup also sits inside the try, so its failures also
        // yield status 500.
        try {
	        int bufferSize = (int) (getRequestLongParameter(request, "bs"));
	        // Se bufferSize non è stato passato usa 1k
	        if (bufferSize==0) {
	        	bufferSize = 1024; // 1k
	        }
	        if (destPath == null || destPath.isEmpty()) {
	        	destPath = getDocBase()+"files/";
	        }
            if (fileName!=null && !fileName.isEmpty()) {
                System.out.println("ReceiveFileSvlt File : " + fileName + " is ready to transfer to path "+destPath+"(owf="+overwriteRemoteFile+")");
                // Destination file
            	String baseSalvataggioFile = destPath;
                File destFile = destFileInsideFiles(baseSalvataggioFile, fileName);
                (new File(baseSalvataggioFile)).mkdirs();
                if (overwriteRemoteFile || !destFile.exists()) {
		            // Retrieve the part of the request related to the File
		            // name="file" is the name of the <input type=file> tag in the HTML page
		            Part filePart = request.getPart("file");
		
		    		InputStream inputStream = filePart.getInputStream();
		            FileOutputStream outputStream = new FileOutputStream(destFile);
		            try {
		            byte[] buffer = new byte[bufferSize];
		            int bytesRead;
		            while ((bytesRead = inputStream.read(buffer)) != -1) {
		                outputStream.write(buffer, 0, bytesRead);
		            }
		            } finally {
		            outputStream.close();
		            }
		            // The input stream is closed after the output, and only when no exception
		            // occurred.
		            inputStream.close();
                }
                else {
                	System.out.println("ReceiveFileSvlt Attenzione! file "+fileName +" già presente in remoto");
                }
	        }
        }
        catch (Exception e) {
            System.out.println("Error in Servlet : " + e.getMessage());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } 
	}
}
