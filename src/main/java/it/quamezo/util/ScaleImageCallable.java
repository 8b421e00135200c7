/*
 * Wraps one ScaleImage so that scaling a single picture can be submitted to an ExecutorService.
 * The constructor builds the ScaleImage from its arguments, each setter forwards one option to
 * that same object, and call runs scaleIt and hands back its ResParm. The setters therefore take
 * effect only when made before the task runs.
 */
package it.quamezo.util;

import it.quamezo.db.ResParm;

import java.util.concurrent.Callable;

public class ScaleImageCallable implements Callable<ResParm> {
	private ScaleImage scaleImage;


	public  ScaleImageCallable(String l_theImage, 
					  String  l_scaledPrefix, 
					  long    l_scaledFactor, 
					  int     l_scaledWidth, 
					  int     l_scaledHeight,
					  boolean l_checkScaled,
					  boolean l_useTimestamp) {
		
		this.scaleImage = new ScaleImage(l_theImage, 
				  						 l_scaledPrefix, 
				  						 l_scaledFactor, 
				  						 l_scaledWidth, 
				  						 l_scaledHeight,
				  						 l_checkScaled,
				  						 l_useTimestamp);
	}


	/**
	 * Same as the other constructor, with a rotation angle passed through to ScaleImage.
	 */
	public  ScaleImageCallable(String l_theImage, 
					  String  l_scaledPrefix, 
					  long    l_scaledFactor, 
					  int     l_scaledWidth, 
					  int     l_scaledHeight, 
					  int     l_rotateDegree,
					  boolean l_checkScaled,
					  boolean l_useTimestamp) {
		
		this.scaleImage = new ScaleImage(l_theImage, 
							  			 l_scaledPrefix, 
							  			 l_scaledFactor, 
							  			 l_scaledWidth, 
							  			 l_scaledHeight, 
							  			 l_rotateDegree,
							  			 l_checkScaled,
							  			 l_useTimestamp);
	}


	public void setAutoRotate(boolean autoRotate) {
		this.scaleImage.setAutoRotate(autoRotate);
	}
	
	public void setWatermarkFileName(String fileName) {
		this.scaleImage.setWatermarkFileName(fileName);
	}
	
	public void setBrandFileName(String brandFileName) {
		this.scaleImage.setBrandFileName(brandFileName);
	}
	
	public void setDpi(int dpi) {
		this.scaleImage.setDpi(dpi);
	}

	public void setQuality(float quality) {
		this.scaleImage.setQuality(quality);
	}
	
	public void setTempDir(String tempDir) {
		this.scaleImage.setTempDir(tempDir);
	}
	


	@Override
	public ResParm call() throws Exception {
		// Any exception from scaleIt propagates out of call, so the executor reports it through
		// Future.get as an ExecutionException.
		ResParm rp = this.scaleImage.scaleIt();
		return rp;
	}


}
