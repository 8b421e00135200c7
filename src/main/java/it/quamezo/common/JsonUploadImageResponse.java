/*
 * Bean reporting an image upload: a success flag, a message and the image path; result is false
 * and the strings null until set.
 */
package it.quamezo.common;

public class JsonUploadImageResponse {
	
	public JsonUploadImageResponse(){}

	/**
	 * The parameter imgpath is stored in imgPath.
	 */
	public JsonUploadImageResponse(boolean result,String message,String imgpath){
		this.result=result;
		this.message=message;
		this.imgPath=imgpath;
	}

	public String getImgPath(){
		return imgPath;
	}

	public String getMessage(){
		return message;
	}

	public void setImgPath(String imgPath){
		this.imgPath=imgPath;
	}

	public void setMessage(String message){
		this.message=message;
	}

	private String imgPath;
	private String message;
	
	public boolean isResult(){
		return result;
	}
	
	public void setResult(boolean result){
		this.result=result;
	}
	
	private boolean result;

}
