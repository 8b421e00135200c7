/*
 * Declares the methods an image-bearing record provides: a timestamp accessor pair, save,
 * primary-key lookup, an image path, and file names chosen by side and optional extension.
 */
package it.quamezo.db;

public interface AddImgInterface {
	public String getImgTmst();
	public void setImgTmst(String s);
	public ResParm save();
	public void findByPrimaryKey(long id);
	public String getPathImg();
	public String getImgFileName(int side);
	public String getImgFileName(int side, String ext);
}
