/*
 * Conditionally outputs its body around an image, optionally swapping that image for a scaled copy
 * made by ScaleImage. With src set, doStartTag evaluates the body only if the file exists under
 * the document base, trying the name as given, then with .jpg and .gif, and doAfterBody copies the
 * body unchanged. Without src, the body is always buffered, and doAfterBody rewrites its first
 * <img tag to point at the scaled copy, or prints the alt text if scaling fails. Like IfTag, it
 * stores its outcome under _WC plus the nesting level.
 */
package it.quamezo.taglib;

import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.util.ScaleImage;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class IfImgTag extends IfTag {

	private static final String IMG_PX = "px";
	private static final String IMG_WIDTH = "width=\"";
	private static final String IMG_HEIGHT = "height=\"";
	private String alt;
	private String theImageName;
	private boolean checkScaled = true;
	private String scaledPrefix;
	/**
	 * Zero selects the ScaleImage constructor that takes the autoRotate flag; any other value is
	 * cast to int and passed as the angle.
	 */
	private long rotateDegree;
	private int scaledWidth;
	private int scaledHeight;
	private String src;
	private String watermark;
	private long scaledFactor;
	private boolean autoRotate = false;
	private final String STRING_IMG = "<img";
	private final String STRING_SRC = "src";
	private final String STRING_APICI = "\"";
	private final String STRING_ACAPO_N = "\n";
	private final String STRING_ACAPO_R = "\r";
	private final String STRING_SPAZIO = " ";
	private final String STRING_SPAZIO_DOPPIO = "  ";
	private final String STRING_SPAZIO_DOPPIO_REGEX = "\\s{2,}";
	private final String STRING_DUEPUNTI = "..";
	private final String STRING_DUEPUNTI_SLASH = "../";
	private final String STRING_IMG_SRC = "<img src=\"";
	private final String STRING_SLASH_SPAZIO = "\" ";

	/**
	 * Used when scaledPrefix is unset; the same prefix is searched for in the scaled file name to
	 * build the new src.
	 */
	private static final String DEF_SCALED_PREFIX = "TH/";

	@Override
	public int doAfterBody() throws JspException {

        // In src mode the body ran only because the image exists, so it is copied verbatim and the
        // nesting level is restored.
        if ( !getSrc().isEmpty() ) {
            try{
                bodyContent.writeOut(bodyContent.getEnclosingWriter());
                setNestedValue();
                return SKIP_BODY;
            } catch (IOException ex) {
                throw new JspTagException(ex.toString());
            }
            
        }

		StringBuilder bodyStringResult = new StringBuilder();
	    String bodyString = getBodyContent().getString();

	    // Line breaks and whitespace runs become single spaces so the tag can be parsed as one
	    // line.
	    bodyString = bodyString.replaceAll(STRING_ACAPO_N, STRING_SPAZIO);
	    bodyString = bodyString.replaceAll(STRING_ACAPO_R, STRING_SPAZIO);
	    bodyString = bodyString.replaceAll("\\s+", STRING_SPAZIO);

		// The body is expected to hold an <img tag with a quoted src; the search ignores case, and
		// any text before the tag is kept as preImgTag. Example: the body <img alt="x"
		// src="../a/b.jpg" class="c"> gives an empty preImgTag.
		int imgTagIdx = bodyString.toLowerCase().indexOf(STRING_IMG);
		String preImgTag = bodyString.substring(0, imgTagIdx).trim();
		bodyString = bodyString.substring(imgTagIdx);

		imgTagIdx = bodyString.toLowerCase().indexOf(STRING_IMG);
		// Skips the three letters of src; startImg and endImg then bracket the first quoted value.
		// In the example, src is ="../a/b.jpg" class="c">, startImg is 1 and endImg is 12, so img
		// is ../a/b.jpg.
		String src = bodyString.substring(bodyString.toLowerCase().indexOf(STRING_SRC) + 3);
		int startImg = src.indexOf(STRING_APICI);
		int endImg = src.substring(startImg + 1).indexOf(STRING_APICI) + startImg + 1;

		String img = src.substring(startImg + 1, endImg);
		// The attributes between <img and src, here alt="x", are kept for the rewritten tag.
		String traImgeSrc = bodyString.substring(imgTagIdx + STRING_IMG.length(), bodyString.toLowerCase().indexOf(STRING_SRC));
		// Points just past the closing quote of the src value; the trimmed rest, here class="c">,
		// closes the new tag.
		endImg = bodyString.indexOf(img) + img.length() + 1;
	    String dopoSrcFinoAllaFine = bodyString.substring(endImg, bodyString.length()).trim();

		String tmpImg = img;
	    StringBuffer doubleDot = new StringBuffer();
	    while (tmpImg.indexOf( STRING_DUEPUNTI ) > -1) {
			tmpImg = tmpImg.substring(3, tmpImg.length());
			doubleDot.append( STRING_DUEPUNTI_SLASH );
	    }
		
		try {
			ScaleImage si;
			if (getRotateDegree() == 0) {
				si = new ScaleImage(getFullImagename(img), getScaledPrefix(), getScaledFactor(), getScaledWidth(), getScaledHeight(), isCheckScaled(), false);
				si.setAutoRotate(isAutoRotate());
			} else {
				si = new ScaleImage(getFullImagename(img), getScaledPrefix(), getScaledFactor(), getScaledWidth(), getScaledHeight(), (int) getRotateDegree(), isCheckScaled(), false);
			}
			ResParm rp = si.scaleIt(getWatermark());
			
			if (rp.getStatus()) {
				// In body mode doStartTag stored no _WC value, so the result for this level is set
				// here.
				pageContext.setAttribute( IfTag._WC + currentNestedValue, Boolean.valueOf(true) );
				if (si.getTheScaledImageName() != null) {

					String theScaledImageName = si.getTheScaledImageName();
				    // Backslashes become slashes so the prefix, which ends in a slash by default,
				    // can be found. Example: C:\docs\a\TH\b.jpg gives tmpImg TH/b.jpg, and with
				    // the directory of img, ../a/, the new src becomes ../a/TH/b.jpg.
				    if (si.getTheScaledImageName().indexOf("\\")	>= 0)
				    	theScaledImageName = theScaledImageName.replace("\\", "/");

				    tmpImg = theScaledImageName.substring(theScaledImageName.lastIndexOf(si.getScaledPrefix()));
					String prefissoImmagine = img.substring(0,img.lastIndexOf("/")+1);
					tmpImg = prefissoImmagine + tmpImg;

					bodyStringResult.append(preImgTag);
					bodyStringResult.append(STRING_IMG_SRC);
					bodyStringResult.append(tmpImg);
					bodyStringResult.append(STRING_SLASH_SPAZIO);
					bodyStringResult.append(traImgeSrc);
				    // A width is added only if the scaler reports a positive value and neither
				    // part of the original tag already has width=". A result of 120 appends
				    // width="120px".
				    if (si.getScaledWidthResult() > 0 
				    		&& traImgeSrc.indexOf(IMG_WIDTH) < 0 
				    		&& dopoSrcFinoAllaFine.indexOf(IMG_WIDTH) < 0 
				    		) {
				    	bodyStringResult.append(STRING_SPAZIO);
				    	bodyStringResult.append(IMG_WIDTH);
				    	bodyStringResult.append(si.getScaledWidthResult());
				    	bodyStringResult.append(IMG_PX);
				    	bodyStringResult.append(STRING_APICI);
				    	bodyStringResult.append(STRING_SPAZIO);
				    }
				    if (si.getScaledHeightResult() > 0 
				    		&& traImgeSrc.indexOf(IMG_HEIGHT) < 0 
				    		&& dopoSrcFinoAllaFine.indexOf(IMG_HEIGHT) < 0 
				    		) {
				    	bodyStringResult.append(STRING_SPAZIO);
				    	bodyStringResult.append(IMG_HEIGHT);
				    	bodyStringResult.append(si.getScaledHeightResult());
				    	bodyStringResult.append(IMG_PX);
				    	bodyStringResult.append(STRING_APICI);
				    	bodyStringResult.append(STRING_SPAZIO);
				    }
					bodyStringResult.append(dopoSrcFinoAllaFine);
					si = null;
				} else {
					int endSrc = bodyString.indexOf(img) + img.length();
					bodyStringResult.append(preImgTag);
					bodyStringResult.append(bodyString.substring(0, endSrc));
					bodyStringResult.append(getTheSuffixImageExt(img));
					bodyStringResult.append(traImgeSrc);
					bodyStringResult.append(dopoSrcFinoAllaFine);
					// When the scaler returns no scaled name, the output is the body exactly as
					// buffered, apart from the collapsing of double spaces below.
					bodyStringResult = new StringBuilder(getBodyContent().getString());
				}
				getBodyContent().getEnclosingWriter().print(bodyStringResult.toString().replaceAll(STRING_SPAZIO_DOPPIO_REGEX, STRING_SPAZIO));
			} else {
				// On failure the alt text, empty when unset, replaces the whole body.
				getBodyContent().getEnclosingWriter().print(getAlt());
				pageContext.setAttribute(IfTag._WC + currentNestedValue, new Boolean(false));
			}

			// Clearing the cache makes a later use of this instance resolve the name again.
			theImageName = null;
			setNestedValue();
			return SKIP_BODY;
		} catch (IOException ex) {
			theImageName = null;
			throw new JspTagException(ex.toString());
		}

	}

	@Override
	public int doStartTag() {
		theImageName = null;

        // Without src nothing is checked here; the body is buffered so its <img tag can be read in
        // doAfterBody.
        if (getSrc().isEmpty()){
            currentNestedValue = getNestedValue();
			// Senza src l'immagine viene letta dal body
			return EVAL_BODY_BUFFERED;
		} else {
			currentNestedValue = getNestedValue();
			pageContext.setAttribute( IfTag._WC + currentNestedValue, new Boolean(getWherecondition()) );
			if ( getWherecondition() ) {
				return EVAL_BODY_BUFFERED;
			} else {
				return SKIP_BODY;
			}
		}

	}

	public String getAlt() {
		return alt == null ? "" : alt;
	}

	/**
	 * Resolves the name against the document base. A leading slash means the base itself;
	 * otherwise the directory of the servlet path is used, and each ../ drops one directory.
	 * Example: with /shop/cat/page.jsp and ../img/x it checks base/shop/img/x, then with .jpg and
	 * .gif appended; if only x.jpg exists the result is ../img/x.jpg. Only a found name is cached.
	 */
	private String getTheImageName(String imageName) {
		String l_imageName = imageName;
		if (theImageName == null) {
			try {
				String fullImageName;
				if (imageName.startsWith("/"))
					fullImageName = getDocBase() + "/" + imageName;
				else {
				    String temp = getReq().getServletPath().substring(0,getReq().getServletPath().lastIndexOf("/"));
				    int idx = 0;
				    while ((idx = imageName.indexOf("../")) >= 0) {
					    imageName = imageName.substring(idx + 3);
				    	temp = temp.substring(0,temp.lastIndexOf("/"));
				    }
					fullImageName = getDocBase() + temp + "/" + imageName;
				}
				fullImageName = DBAdapter.convertPathToCurrentFileSystemSeparator(fullImageName);
				// Se il nome è corretto ritorno l'immagine originale
				if (isFileExist(fullImageName))
					theImageName = l_imageName;
				// Altrimenti provo aggiungendo l'estensione
				else if (isFileExist(fullImageName + ".jpg"))
					theImageName = l_imageName + ".jpg";
				else if (isFileExist(fullImageName + ".gif"))
					theImageName = l_imageName + ".gif";
				else
					// Immagine non PRESENTE
					theImageName = null;
			} catch (Exception e) {
				// Any exception, such as a servlet path without a slash or more ../ segments than
				// directories, counts as a missing image.
				theImageName = null;
			}
		}
		return theImageName;
	}

	private String getTheSuffixImageExt(String imageName) {
		return "";
	}

	/**
	 * @return boolean
	 * @param fileName java.lang.String
	 */
	private boolean isFileExist(String fileName) {
		return new File(fileName).exists();
	}

	public void setAlt(String newAlt) {
		alt = newAlt;
	}

	public String getScaledPrefix() {
		return scaledPrefix == null ? DEF_SCALED_PREFIX : scaledPrefix.trim();
	}

	public void setScaledPrefix(String scaledPrefixFile) {
		scaledPrefix = scaledPrefixFile;
	}

	public long getScaledFactor() {
		return scaledFactor;
	}

	public void setScaledFactor(long scaledFactor) {
		this.scaledFactor = scaledFactor;
	}

	public int getScaledWidth() {
		return scaledWidth;
	}

	/**
	 * Builds the filesystem path given to ScaleImage. Only names with a leading slash go through
	 * getTheImageName and so gain a probed extension; relative names are resolved the same way but
	 * used as written.
	 */
	private String getFullImagename(String imageName) {
		if (imageName.startsWith("/"))
			return DBAdapter.convertPathToCurrentFileSystemSeparator(
					getDocBase() + "/" + getTheImageName(imageName));
		else {
		    String temp = getReq().getServletPath().substring(0,getReq().getServletPath().lastIndexOf("/"));
		    int idx = 0;
		    while ((idx = imageName.indexOf("../")) >= 0) {
			    imageName = imageName.substring(idx + 3);
		    	temp = temp.substring(0,temp.lastIndexOf("/"));
		    }
			return DBAdapter.convertPathToCurrentFileSystemSeparator(
					getDocBase() + temp + "/" + imageName);
		}
	}

	public void setScaledWidth(int scaledWidth) {
		this.scaledWidth = scaledWidth;
	}

	public boolean isCheckScaled() {
		return checkScaled;
	}

	public void setCheckScaled(boolean checkScaled) {
		this.checkScaled = checkScaled;
	}

	public String getSrc() {
		return src == null ? "" : src;
	}

	public void setSrc(String imageName) {
		src = imageName;
	}

	@Override
	public boolean getWherecondition() {
		return isImageExist(getSrc());
	}

	private boolean isImageExist(String imageName) {
		return getTheImageName(imageName) != null;
	}

	public int getScaledHeight() {
		return scaledHeight;
	}

	public void setScaledHeight(int scaledHeight) {
		this.scaledHeight = scaledHeight;
	}

	public long getRotateDegree() {
		return rotateDegree;
	}

	public void setRotateDegree(long rotateDegree) {
		this.rotateDegree = rotateDegree;
	}

	public String getWatermark() {
		return watermark == null ? "" : watermark.trim();
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}
}
