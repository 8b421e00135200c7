/*
 * Sends a local file as the body of an HTTP POST to a receiving servlet. The target name, target
 * path and overwrite flag travel as URL-encoded query parameters. transferFile streams the file
 * through an HttpURLConnection held in the con field, choosing fixed-length or chunked streaming
 * by file size and a read buffer from getBufferLength; the other overloads only fill in defaults.
 * transferFile2 sends the same request through Apache HttpClient. Each call reports its outcome in
 * a ResParm whose status becomes false only when an exception is caught, and prints the elapsed
 * time measured with a Timer.
 */
package it.quamezo.util;

import it.quamezo.db.ResParm;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class UploadFile extends Debug
{

	/**
	 * Opened by transferFile and disconnected and set back to null in its finally block, so each
	 * call replaces whatever a previous call left here.
	 */
	private HttpURLConnection	con;

	public UploadFile()
	{
		super();
	}

	public static void main( String[] args )
	{
		try
		{
			// Without arguments the sample paths are used; the receiving URL can be overridden
			// with the quamezo.upload.url system property.
			File srcFile = new File( args.length > 0 ? args[0] : "/Users/exampleuser/Downloads/numeri-promo.pdf" );
			String destPath = args.length > 1 ? args[1] : "/Users/exampleuser/Downloads/xx/";
			String urlServletRicevente = System.getProperty( "quamezo.upload.url", "http://127.0.0.1/feLte/ReceiveFile.abl" );
			ResParm rp = new UploadFile().transferFile( urlServletRicevente, srcFile, destPath, null, true );
			System.out.println( rp.getMsg() );
		} catch ( Exception e )
		{
			System.out.println( "Usage: sourcePath destPath" );
			System.exit( 1 );
		}
	}

	public ResParm transferFile( String urlServletRicevente, File sourceFile, String destPath, String destFileName, boolean overwriteRemoteFile )
	{
		ResParm rp = new ResParm( true );
		boolean debug = false;
		
		long lenK = sourceFile.length() / 1024;

		int bufferlength = getBufferLength( sourceFile );
		
		boolean useChunk = false;
		Timer timer = new Timer();
		FileInputStream fin = null;
		try
		{
			// forza garbage collection
			System.gc();
			// A null or empty destFileName falls back to the source file's own name.
			String fileName = ( destFileName != null && !destFileName.isEmpty() ? destFileName : sourceFile.getName() );

			fin = new FileInputStream( sourceFile );
			System.out.println( "UploadFile.transferFile: " + urlServletRicevente + "?bs=" + bufferlength + "&overwriteRemoteFile=" + overwriteRemoteFile + "&name=" + java.net.URLEncoder.encode( fileName, "UTF-8" ) + "&path="
					+ java.net.URLEncoder.encode( destPath, "UTF-8" ) );
			System.out.println( "size " + ( sourceFile.length() / 1024 ) + "k" );
			System.out.println( "buffer " + ( bufferlength / 1024 ) + "k" );
			URL url = new URL( urlServletRicevente + "?bs=" + bufferlength + "&overwriteRemoteFile=" + overwriteRemoteFile + "&name=" + java.net.URLEncoder.encode( fileName, "UTF-8" ) + "&path="
					+ java.net.URLEncoder.encode( destPath, "UTF-8" ) );
			con = (HttpURLConnection) url.openConnection();

			// file oltre 256 MB: invio a chunk
			if ( sourceFile.length() > 268435456L )
			{
				// Above 256 MiB (268435456 bytes) the body goes out in chunks of eight read
				// buffers: such files always get a 64 KB buffer, so each chunk is 8 * 64 KB = 512
				// KB. Smaller files declare their exact length up front.
				System.out.println( "chunk " + ( bufferlength * 8 / 1024 ) + "k" );
				useChunk = true;
				con.setChunkedStreamingMode( bufferlength * 8 );
				
			} else
			{
				System.out.println( "fixed " + ( sourceFile.length() / 1024 ) + "k" );
				con.setFixedLengthStreamingMode( sourceFile.length() );
				
			}
			con.setRequestProperty( "REQUEST_METHOD", "POST" );

			con.setDoInput( true );
			// setDoOutput(true) lets the connection carry a request body; without it
			// getOutputStream would throw.
			con.setDoOutput( true );
			con.setUseCaches( true );
			con.setRequestProperty( "Content-Type", "multipart-formdata" );

			// Timing starts just before the body is written, so it covers the upload and reading
			// the response.
			timer.start();
			java.io.DataOutputStream dataOut = new java.io.DataOutputStream( con.getOutputStream() );

			int bufferSize = bufferlength;

			byte[] buffer = new byte[bufferSize];

			//leggo il file e lo inseriscoi nella connessione
			int cnt = 0;

			long totInviato = 0;

			// A read may return fewer bytes than the buffer holds, so only cnt bytes are written
			// each time.
			while ( ( cnt = fin.read( buffer ) ) != -1 )
			{

				totInviato += cnt;
				dataOut.write( buffer, 0, cnt );

			}

			// The body must be finished before getInputStream. That call completes the request,
			// and for an HTTP error status it throws an IOException that lands in the catch and
			// marks the result failed.
			dataOut.flush();
			dataOut.close();
			fin.close();
			// fine invio file

			//lettura res dopo invio
			BufferedReader read = new BufferedReader( new InputStreamReader( con.getInputStream() ) );

			String line = read.readLine();
			String html = "";

			while ( line != null )
			{
				html += line;
				line = read.readLine();

			}
			read.close();

		} catch ( Exception e )
		{
			handleDebug( e );
			rp.setException( e );
			
			long heapsize = Runtime.getRuntime().totalMemory();
		    System.out.println( "heapsize is::" + heapsize/1024 + "k");
			e.printStackTrace();
			rp.setStatus( false );
		} finally
		{

			// Closing again covers paths where an exception skipped the close inside the try;
			// closing an already closed FileInputStream has no effect.
			if ( fin != null )
			{
				try
				{
					fin.close();
				} catch ( Exception ex )
				{
				}
			}
			if ( con != null )
				con.disconnect();
			// Leaves the field empty for the next call on this instance.
			con = null;
			timer.stop();
		}
		// Elapsed time is printed in seconds with a millisecond fraction; for example 1534 ms
		// shows as 1.534.
		if ( useChunk )
			System.out.println( "UploadFile.transferFile: lenk= " + lenK +" buff="+  ( bufferlength / 1024  ) +"kb chunk " + ( bufferlength*8/1024 ) +"kb" + " time: " + ( (double) timer.getDurataMilliSec()/1000 ) + " - " + sourceFile );
		else
			System.out.println( "UploadFile.transferFile: lenk= " + lenK +" buff="+  ( bufferlength / 1024  ) +"kb time: " + ( (double) timer.getDurataMilliSec()/1000 ) + " - " + sourceFile );

		
		return rp;
	}
	
	/**
	 * This overload and the two after it pass a null destFileName, so the source name is kept on
	 * the server; overwriting is off unless passed in.
	 */
	public ResParm transferFile( String urlServletRicevente, String sourceFileS, String destPath )
	{
		
		return transferFile( urlServletRicevente, new File( sourceFileS ), destPath, null, false );
		
	}

	public ResParm transferFile( String urlServletRicevente, String sourceFileS, String destPath, boolean overwriteRemoteFile )
	{
		
		return transferFile( urlServletRicevente, new File( sourceFileS ), destPath, null, overwriteRemoteFile );
		
	}
	public ResParm transferFile( String urlServletRicevente, File sourceFile, String destPath )
	{
		
		return transferFile( urlServletRicevente, sourceFile, destPath, null, false );
		
	}

	/**
	 * Picks the read buffer from the file size in whole KB: 192 KB and up gets 64 KB, 64-191 gets
	 * 32, 32-63 gets 16, 8-31 gets 8, 4-7 gets 4, 2-3 gets 2, and below 2 KB gets 1 KB. Example: a
	 * 100 KB file has 100 / 32 = 3, which is at least 2, so it gets 32768 bytes.
	 */
	private int getBufferLength( File sourceFile )
	{
		// dimensione buffer (in byte) da 1kb a 64kb in base alla dimensione del file
		int kb = 1;
		long lenK = sourceFile.length() / 1024;
		if ( ( lenK / 64 ) > 2 )
		{
			kb = 64;
		} else if ( ( lenK / 32 ) >= 2 )
		{
			kb = 32;
			
		} else if ( ( lenK / 16 ) >= 2 )
		{
			kb = 16;
			
		} else if ( ( lenK / 8 ) >= 1 )
		{
			kb = 8;
			
		}else if ( ( lenK / 4 ) >= 1 )
		{
			kb = 4;
			
		}else if ( ( lenK / 2 ) >= 1 )
		{
			kb = 2;
			
		}

		return kb * 1024;
		
		
	}
	/**
	 * The only convenience overload that renames the file on the server; overwriting stays off.
	 */
	public ResParm transferFile( String urlServletRicevente, String sourceFileS, String destPath, String destFileName )
	{
		
		return transferFile( urlServletRicevente, new File( sourceFileS ), destPath, destFileName, false );
		
	}
	
	public ResParm transferFile2( String urlServletRicevente, File fileToUpload, String destPath, String destFileName, boolean overwriteRemoteFile )
	{
		ResParm rp = new ResParm( true );
		boolean debug = false;
		String fileName = ( destFileName != null && !destFileName.isEmpty() ? destFileName : fileToUpload.getName() );
		Timer timer = new Timer();
		timer.start();
		
		// try-with-resources closes the client on every exit path.
		try ( CloseableHttpClient httpClient = HttpClientBuilder.create().build() )
		{

	        // Costruisci l'URL con i parametri di query
	        HttpPost request = new HttpPost( urlServletRicevente 
	            + "?overwriteRemoteFile=" + overwriteRemoteFile 
	            + "&name=" + URLEncoder.encode( fileName, "UTF-8" ) 
	            + "&path=" + URLEncoder.encode( destPath, "UTF-8" ) );

	        // FileEntity sends the file from disk as the request body, so no read buffer is chosen
	        // and no bs parameter is sent.
	        FileEntity fileEntity = new FileEntity( fileToUpload );
	        request.setEntity( fileEntity );

	        // Invia la richiesta
	        CloseableHttpResponse response = httpClient.execute( request );
	        // Any response code counts as success: the status is set to true and the code appears
	        // only in the message, so callers must read the message to spot HTTP errors.
	        int responseCode = response.getStatusLine().getStatusCode();
	        response.close();

	        System.out.println( "Risposta HTTP: " + responseCode );
	        rp.setStatus( true );
	        rp.setMsg( "Risposta HTTP: " + responseCode );
		} catch ( Exception e )
		{
			handleDebug( e );
			rp.setException( e );
			
			e.printStackTrace();
			rp.setStatus( false );
		} finally
		{

			con = null;
			timer.stop();
		}

		System.out.println( "UploadFile.transferFile2. time: " + ( (double) timer.getDurataMilliSec()/1000 ) + " - " + fileToUpload );

		
		return rp;
		
	}

	
}
