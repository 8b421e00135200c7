/*
 * Bean reporting a file upload: a success flag, a message, the file name and fileNameLink. The
 * four-argument constructor sets all of them; the empty one leaves result false and the strings
 * null.
 */
package it.quamezo.common;

public class JsonUploadFileResponse {
	
	public JsonUploadFileResponse(){}

	public JsonUploadFileResponse(boolean result,String message,String fileName,String fileNameLink){
		this.result=result;
		this.message=message;
		this.fileName=fileName;
		this.fileNameLink=fileNameLink;
	}

	/**
	 * Getters return stored values as they are, null included.
	 */
	public String getFileName(){
		return fileName;
	}

	public String getMessage(){
		return message;
	}

	/**
	 * The parameter is named imgPath but it sets fileName.
	 */
	public void setFileName(String imgPath){
		this.fileName=imgPath;
	}

	public void setMessage(String message){
		this.message=message;
	}

	private String fileName;
	private String fileNameLink;
	private String message;


	public boolean isResult(){
		return result;
	}

	public void setResult(boolean result){
		this.result=result;
	}

	private boolean result;

	public String getFileNameLink(){
		return fileNameLink;
	}

	public void setFileNameLink(String fileNameLink){
		this.fileNameLink=fileNameLink;
	}

}
