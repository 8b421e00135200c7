package it.quamezo.db;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import it.quamezo.util.Debug;
import it.quamezo.util.Timer;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public abstract class DBAdapter extends Debug implements DbInterface,Cloneable,Serializable{
		   
    /**
     * search is a regular expression, not literal text, and matches do not overlap. For example,
     * "aa" in "aaaa" counts 2, and "." counts every character.
     */
    public static final int countStringInString(String search, String text) {
	    Pattern pattern = 
	    		Pattern.compile(search);
		Matcher matcher = pattern.matcher(text);
	    
	    int stringOccurrence = 0;
	    while (matcher.find()) {
	    	stringOccurrence++;
	        // just find, do nothing
	    }
	    return stringOccurrence;
	}	
    
 

	/**
	 * Any failure is reported through the returned ResParm with status false, never thrown.
	 */
	public static final ResParm getFileFromUrl(String urlSrc, String dest)
	{
 
		ResParm rp = new ResParm(true);
		try
		{
			if(urlSrc.startsWith("https:")){
				URL url = new URL(urlSrc);
				URLConnection connection = url.openConnection();
				FileUtils.copyURLToFile(connection.getURL(), new File(dest));
				
			}else{			
				FileUtils.copyURLToFile(new URL(urlSrc), new File(dest));
			}
		}
		catch (Exception e)
		{
			rp.setStatus(false);
			rp.setException(e);
		}

		return rp;
	}
	private void writeObject(java.io.ObjectOutputStream aOutputStream)
			throws java.io.IOException {
		aOutputStream.defaultWriteObject();
	}	
	/**
	 * Always uses port 21. A refused connection or login returns status false with a message
	 * instead of throwing.
	 */
	public static final ResParm getFileViaFtp(String server, String user, String pass, String fileDaPrendere, String fileLocale) {
		
        boolean debug = false;
		int port = 21;
		ResParm rp = new ResParm(false);
        FTPClient ftp;
       
		ftp = new FTPClient();
		System.out.println("getFileViaFtp: " + server + " " + port + " " + user + " " + fileDaPrendere + " " + fileLocale);
		try {
				ftp.connect(server, port);
				int reply = ftp.getReplyCode();
			   if (!FTPReply.isPositiveCompletion(reply)) {
				   ftp.disconnect();
				   rp.setMsg("FTP server refused connection.");;
				   return rp;	
			   }
			   if (!ftp.login(user, pass)) {
					ftp.logout();
				   rp.setMsg("FTP server refused connection.");
				   return rp;	
			   }
			   // In local passive mode the client opens the data connection. Binary type keeps the
			   // file bytes unchanged.
			   ftp.enterRemotePassiveMode();
			   ftp.enterLocalPassiveMode();
			   ftp.setFileType(FTP.BINARY_FILE_TYPE);
 
			    File downloadFile = new File(fileLocale);
			    OutputStream os = new BufferedOutputStream(new FileOutputStream(downloadFile));
			    boolean success = ftp.retrieveFile(fileDaPrendere, os);
		 	    os.close();

			    if (success) {
			    	rp.setStatus(true);
			    	rp.setMsg("File " + fileDaPrendere + " salvato in " + fileLocale);
			    } else {
			    	rp.setMsg("Errore! Impossibile salvare File " + fileDaPrendere + " in " + fileLocale);
			    }
    	}
	    catch (IOException ex) 
        {
    		System.out.println("getFileViaFtp: " + ex.getMessage());
    		rp.setException(ex);
    		rp.setMsg(ex.getMessage());
    		rp.setStatus(false);
       }
       finally 
       {
	        // A failure while logging out or disconnecting sets status false, even after a
	        // successful transfer.
	        try 
            {
    		  if (ftp.isConnected()) {
    			    ftp.logout();
    	            ftp.disconnect();
    		  }
	       }
	       catch (IOException ex) 
           {
	    		System.out.println("getFileViaFtp: " + ex.getMessage());
	    		rp.setException(ex);
	    		rp.setMsg(ex.getMessage());
	    		rp.setStatus(false);
	       }
       }

		return rp;
	}
	 
	/**
	 * The Basic credentials are user:password in Base64. For example, user u with password p gives
	 * "Basic dTpw".
	 */
	public static final ResParm getFileFromUrl(String urlSrc, String dest, String l_user, String l_pwd ) {
		ResParm rp = new ResParm();
	      try {
	         URL url = new URL(urlSrc); 
	         URLConnection con = url.openConnection();  
	 		  String userPassword = l_user + ":" + l_pwd;
			  String basicAuth = new String(Base64.encodeBase64(userPassword.getBytes()));
			  con.setRequestProperty("Authorization", "Basic " + basicAuth);
			  

			  con.setRequestProperty("REQUEST_METHOD", "POST");
			  con.setDoInput(true);
			  con.setDoOutput(true);
			  con.setUseCaches(true);
			  con.setRequestProperty("Content-Type", "multipart-formdata");

	         DataInputStream dataIn = new DataInputStream(con.getInputStream());
	         BufferedOutputStream buffOut = new BufferedOutputStream(new FileOutputStream(dest));
	         int c = 1024;
			 byte b[] = new byte[c];
	         int cnt = 0;
	         // Copies in 1024-byte chunks until read returns -1 at end of stream.
	         while ((cnt = dataIn.read(b)) > -1)
	         {
	               buffOut.write(b, 0, cnt);
	         }
	         buffOut.flush();
	         buffOut.close();
	         rp.setStatus(true);
	         rp.setMsg("getFileFromUrl: file " + dest + " ready.");
	         
	         
	      } catch (Exception e) {
	    	  rp.setStatus(false);
	    	  rp.setException(e);
	      }
	      return rp;
	}
	
	
	/**
	 * Writes the object to file.ser in the working directory, then deletes it. Any IOException,
	 * including a non-serializable member, gives false. Unchecked exceptions propagate to the
	 * caller.
	 */
	public static boolean isSerializable(final Object object)
	{
	    //create tmp file
		String filename="file.ser";
	    try
	    {
	        final FileOutputStream file = new FileOutputStream(filename);
	        final ObjectOutputStream out = new ObjectOutputStream(file);
	        out.writeObject(object);
	        out.close();
	        file.close();
	        new File(filename).delete();
	        return true;
	    }
	    catch (final IOException ex)
	    {
	    	System.out.println("IOException is caught: ");
	    	ex.printStackTrace();
	    	ex.getMessage();
	        return false;
	    }
		
	}
	public String getWwwAddressParm() {
		// Returns the text of the P_WWW_ADDRESS parameter.
		return this.getParm("P_WWW_ADDRESS").getTesto();
	}
	
	
	public static final ResParm getFileViaSFtp(String server, int port, String user, String pass, String fileDaPrendere, String fileLocale) {
		
        boolean debug = false;
        // A port of zero or less means 22.
        if (port <= 0)
        	port = 22;
		ResParm rp = new ResParm(false);
		System.out.println("getFileViaSFtp: " + server + " " + port + " " + user + " " + fileDaPrendere + " " + fileLocale);
		  JSch jsch = new JSch();
      	Session session = null;
      	ChannelSftp sftpChannel = null;
	  
		try {
				// The server's host key must already be in the user's known_hosts. With strict
				// checking set to yes, unknown or changed keys make connect fail.
				jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
				session = jsch.getSession(user, server);
				session.setConfig("StrictHostKeyChecking", "yes");
				session.setPassword(pass);
				session.connect();
        		Channel channel = session.openChannel("sftp");
        		channel.connect();

        		sftpChannel = (ChannelSftp) channel;

        		sftpChannel.get(fileDaPrendere, fileLocale);
        		
         	
        		sftpChannel.exit();
    
        		rp.setStatus(true);
    	}
	    catch (Exception ex) 
        {
    		System.out.println("getFileViaSFtp: " + ex.getMessage());
    		rp.setException(ex);
    		rp.setMsg(ex.getMessage());
    		rp.setStatus(false);
       }
       finally 
       {
	        try 
            {
    		  if (session.isConnected()) {
					sftpChannel.exit();
    		  }
	       }
	       catch (Exception ex) 
           {
	    		System.out.println("getFileViaSFtp: " + ex.getMessage());
	    		rp.setException(ex);
	    		rp.setMsg(ex.getMessage());
	    		rp.setStatus(false);
	       }
       }

		return rp;
	}	

	public static final ResParm sendFileViaFtp(String server,  String user, String pass, String fileDainviare, String fileRemoto)
	{
		return  sendFileViaFtp(server, user, pass, true, true, 10000, 20000, fileDainviare, fileRemoto);
	}
	private Set<String> loadForeignKeys(String catalog, String tableName, boolean debug) throws SQLException {
	    Set<String> fkColumns = new HashSet<>();
	    ResultSet rstFk = null;
	    try {
	        rstFk = getConn().getMetaData().getImportedKeys(catalog, null, tableName);

	        // An empty result retries with the lower-case table name, because metadata lookups can
	        // be case-sensitive.
	        if (!rstFk.isBeforeFirst()) {
	            rstFk.close();
	            rstFk = getConn().getMetaData().getImportedKeys(catalog, null, tableName.toLowerCase());
	        }

	        while (rstFk.next()) {
	            String columnName = rstFk.getString("FKCOLUMN_NAME");
	            fkColumns.add(columnName);
	            DBAdapter.printDebug(debug, "initBean " + tableName + " foreignKey : " + columnName);
	        }

	    } catch (Exception e) {
	        handleDebug(e, 2);
	        DBAdapter.printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
	    } finally {
	        if (rstFk != null) {
	            try {
	                rstFk.close();
	            } catch (Exception e) {
	                handleDebug(e, 0);
	            }
	        }
	    }
	    // Errors are logged, not thrown, so the caller gets whatever columns were read before the
	    // failure, possibly none.
	    return fkColumns;
	}
	/**
	 * Adds the lastUpdTmst, lastUpdId_user, createTmst and encodedFields columns and the
	 * idx_safeupdate index when they are absent. Each step checks metadata first, so repeated
	 * calls change nothing.
	 */
	private void ensureSqlServerColumns(String catalog, String tableName, boolean debug) throws SQLException {
	    Connection conn = getConn();
	    PreparedStatement ps = null;
	    ResultSet rstColumns = null;

	    try {
	        // lastUpdTmst
	        DBAdapter.printDebug(debug, "initBean " + tableName + " lastUpdTmst ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD lastUpdTmst datetime");
	            ps.execute();
	            ps.close();
	            ps = null;
	            // Runs only right after the column is added, giving existing rows the current time
	            // instead of null.
	            ps = conn.prepareStatement("UPDATE " + tableName + " SET lastUpdTmst=GETDATE()");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // lastUpdId_user
	        DBAdapter.printDebug(debug, "initBean " + tableName + " colLastUpdIdUser ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdId_user");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD lastUpdId_user INTEGER");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // createTmst
	        DBAdapter.printDebug(debug, "initBean " + tableName + " createtmst ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "createTmst");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD createTmst datetime");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // encodedFields
	        DBAdapter.printDebug(debug, "initBean " + tableName + " encodedfields ");
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "encodedFields");
	        if (!rstColumns.next()) {
	            rstColumns.close();
	            ps = conn.prepareStatement("ALTER TABLE " + tableName + " ADD encodedFields varchar(1000)");
	            ps.execute();
	            ps.close();
	            ps = null;
	        } else {
	            rstColumns.close();
	        }
	        rstColumns = null;

	        // index idx_safeupdate
	        DBAdapter.printDebug(debug, "initBean " + tableName + " idx_safeupdate ");
	        // The key column is derived from the table name. For table Cliente it is id_cliente,
	        // and the index is idx_safeupdate_cliente.
	        String idColumnName = "id_" + tableName.toLowerCase();

	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, idColumnName);
	        boolean idExists = rstColumns.next();
	        rstColumns.close();
	        rstColumns = null;

	        // Checked again because lastUpdTmst may have been added a few steps earlier.
	        rstColumns = conn.getMetaData().getColumns(catalog, null, tableName, "lastUpdTmst");
	        boolean lastUpdExists = rstColumns.next();
	        rstColumns.close();
	        rstColumns = null;

	        if (idExists && lastUpdExists) {
	            ResultSet rstIndex = conn.getMetaData().getIndexInfo(catalog, null, tableName, false, false);
	            boolean found = false;
	            while (rstIndex.next()) {
	                String indexName = rstIndex.getString("INDEX_NAME");
	                // Index names are compared ignoring case, since the database may report them
	                // in a different case.
	                if (("idx_safeupdate_" + tableName.toLowerCase()).equalsIgnoreCase(indexName)) {
	                    found = true;
	                    break;
	                }
	            }
	            rstIndex.close();

	            if (!found) {
	                String createIndex = "CREATE INDEX idx_safeupdate_" + tableName.toLowerCase()
	                        + " ON " + tableName + " (" + idColumnName + ", lastUpdTmst)";
	                ps = conn.prepareStatement(createIndex);
	                ps.execute();
	                ps.close();
	                ps = null;
	            }
	        }

	    } catch (Exception e) {
	        handleDebug(e, 2);
	        DBAdapter.printDebug(true, "initBean ===> ERRORE!! catalog=" + catalog + " table=" + tableName + "                                                                                                                                                                                                                                                                                                                                                                                                                " + e.getMessage());
	    } finally {
	        if (rstColumns != null) {
	            try { rstColumns.close(); } catch (Exception e) { handleDebug(e, 0); }
	        }
	        if (ps != null) {
	            try { ps.close(); } catch (Exception e) { handleDebug(e, 0); }
	        }
	    }
	}
	public static final void printDebugQuery(ApplParmFull apFull, Timer timer, DBAdapter bean) {
	    // If any frame's class name contains db.ApplParm, nothing is printed, so queries run while
	    // parameters are being read are never logged.
	    boolean calledFromApplParm = Arrays.stream(Thread.currentThread().getStackTrace())
	            .anyMatch(e -> e.getClassName().contains("db.ApplParm"));

	    if (!calledFromApplParm) {
	        long debugQuery = apFull.getParm("DEBUG_QUERY_ENABLE").getNumeroLong();
	        long slowQueryMs = apFull.getParm("DEBUG_QUERY_SLOW_MILLISEC").getNumeroLong();
	        System.out.println("###### durata query:" + timer.getDurataMilliSec());
	        // Mode 2 logs every query. Mode 1 logs only when a positive threshold is set and
	        // exceeded; for example, with a 500 ms threshold, a 650 ms query is logged and a 300
	        // ms one is not. Zero or any other value logs nothing.
	        if (debugQuery > 0 && (debugQuery == 2 || (debugQuery == 1 && slowQueryMs > 0 && timer.getDurataMilliSec() > slowQueryMs))) {
	            StringBuilder sb = new StringBuilder();
	            // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the caller.
	            // When the caller is a findRows method, the next frame up names the method that
	            // asked for the rows.
	            String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
	            if (methodName.indexOf("findRows") >= 0) {
	                methodName = Thread.currentThread().getStackTrace()[3].getMethodName();

	            }
	            sb.append(">>>>>>>>>>>>>>>>>>>>>>\n");
	            sb.append(bean.getClassName());
	            sb.append(".");
	            sb.append(methodName);
	            sb.append("\n");
	            sb.append(apFull.getReqUrl());
	            sb.append("\n");
	            java.util.Date d = new java.util.Date(System.currentTimeMillis());
	            sb.append(d.toString());
	            sb.append("\nip: ");
	            sb.append(apFull.getReqIpAddress());
	            sb.append("\n");
	            sb.append(bean.getSqlQuery());
	            // The SLOW QUERY tag is added in mode 2 too, whenever a positive threshold is
	            // exceeded.
	            if (slowQueryMs > 0 && timer.getDurataMilliSec() > slowQueryMs) {
	                sb.append("\nSLOW QUERY! (");
	                sb.append(slowQueryMs);
	                sb.append(" ms)");
	            }
	            sb.append("\nDurata query: ms ");
	            sb.append(timer.getDurataMilliSec());
	            sb.append("\n<<<<<<<<<<<<");
	            System.out.println(sb.toString());
	        }
	    }
	}
}
