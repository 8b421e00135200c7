/*
 * Wraps one file upload as a Callable, so it can be submitted to an ExecutorService, and returns
 * the ResParm of the transfer. The constructor chosen fixes the route. The first two send over
 * HTTP through a lazily created UploadFile, and the third sends via FTP through
 * DBAdapter.sendFileViaFtp. setObj must receive a DBAdapter before call runs, because call casts
 * it, writes log lines to it and returns it in the result.
 */
package it.quamezo.util;

import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.io.File;
import java.util.concurrent.Callable;

public class UploadFileCallable implements Callable<ResParm>
{
	private UploadFile	uf;

	private String		urlServletRicevente;
	private String		sourceFileS;
	private String		destPath;
	private Object		obj;
	
	private boolean		overwriteRemoteFile=false;

	//proprietà ftp
	private boolean		useFtp=false;
	private String		serverFtp;
	private String		userFtp;
	private String		pwdFtp;
	private boolean		localPassive=false;
	private boolean		remotePassive=false;
	
	public UploadFileCallable( String urlServletRicevente, String sourceFileS, String destPath ) 
	{
		this.destPath = destPath;
		this.sourceFileS = sourceFileS;
		this.urlServletRicevente = urlServletRicevente;
	}
	public UploadFileCallable( String urlServletRicevente, String sourceFileS, String destPath, boolean overwriteRemoteFile) 
	{
		this.destPath = destPath;
		this.sourceFileS = sourceFileS;
		this.urlServletRicevente = urlServletRicevente;
		this.overwriteRemoteFile = overwriteRemoteFile;
		
	}

	public UploadFileCallable( String serverFtp, String userFtp, String pwdFtp, boolean localPassive, boolean remotePassive, String sourceFileS, String destPath, boolean overwriteRemoteFile ) 
	{
		this.destPath = destPath;
		this.sourceFileS = sourceFileS;
		this.serverFtp = serverFtp;
		this.userFtp = userFtp;
		this.pwdFtp = pwdFtp;
		this.localPassive = localPassive;
		this.remotePassive = remotePassive;

		this.overwriteRemoteFile = overwriteRemoteFile;
		useFtp = true;
	}

	@Override
	public ResParm call() throws Exception
	{
		DBAdapter bean = (DBAdapter) getObj();
        bean.writeLog( "---------------->>>>>>>> Invio vero e proprio di " + sourceFileS + " su " + urlServletRicevente + destPath );
        ResParm rp;
		if ( !useFtp )
		{
			rp = getUf().transferFile( urlServletRicevente, sourceFileS, destPath, overwriteRemoteFile );
		} else
		{
			String fileName;
			// The file name is the part after the last File.separator of the local system. The
			// target is destPath plus that name, so destPath needs its own trailing separator: on
			// a system whose separator is /, a/b.txt with destPath in/ gives in/b.txt.
			if( sourceFileS.lastIndexOf( File.separator )>=0 )
			{

				fileName = sourceFileS.substring( sourceFileS.lastIndexOf( File.separator )+1 );
			}else{
				fileName = sourceFileS;
			}
			String targetFile = destPath+fileName;
			System.out.println( "******** Transferimento di " + sourceFileS+ "-->"+targetFile+" via ftp in corso..");
			rp = DBAdapter.sendFileViaFtp( serverFtp, userFtp, pwdFtp, localPassive, remotePassive, 0, 0 , sourceFileS, targetFile );
		}
		// On failure the ResParm keeps whatever message the transfer set.
		if ( rp.getStatus() )
		{
			rp.setMsg( "File " + sourceFileS + " inviato correttamente su " + urlServletRicevente + destPath );
			bean.writeLog( "File " + sourceFileS + " inviato correttamente su " + urlServletRicevente + destPath );
		}
		
		// The follow-up step runs whatever the transfer outcome, and its result is appended to the
		// returned one.
		if( bean instanceof UploadFileBeanInterface)
		{
			rp.append( ( (UploadFileBeanInterface) bean).impostaFileInviato() );
		}
		rp.setReturnObj( getObj() );
        return rp;
    }

	public Object getObj()
	{
		return obj;
	}
	public void setObj( Object obj )
	{
		this.obj = obj;
	}
	
	public UploadFile getUf()
	{
		// Created once and reused for every later call on this instance.
		if(uf==null)
		{
			uf=new UploadFile();
		}
		return uf;
	}

}
