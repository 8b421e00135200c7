/*
 * Writes an img element for the product logo, whose path comes from the webapp resource
 * "ProductLogo", with optional width and height attributes. The first successful render finds the
 * file under the doc base and appends ".jpg" or ".gif" when the bare name is not a file. It then
 * stores the whole img tag in the session as "_productLogo". Later renders take the src back out
 * of that cached tag and rebuild the element with the current width and height. The body text
 * itself is never output.
 */
package it.quamezo.taglib;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

public class ProductLogoTag extends AbstractDbTag {
	private String width;
	private String height;
	
	public int doAfterBody() throws JspException {
		try {
			if (pageContext.getSession().getAttribute("_productLogo") != null) {
				String cached = (String) pageContext.getSession().getAttribute("_productLogo");
				// The src is the text between the first and second double quote, e.g. '<img
				// src="x.gif" width="9" ...' yields "x.gif".
				int srcStart = cached.indexOf('"') + 1;
				bodyContent.getEnclosingWriter().print(buildImgTag(cached.substring(srcStart, cached.indexOf('"', srcStart))));
			} else {
				String img = getWebappResource("ProductLogo");
				String absImg = img;
				// rimuove i prefissi relativi "../"
				while (absImg.indexOf("..") > -1) {
					absImg = absImg.substring(3, absImg.length());
				}
				// isImageExist and getImageExtension run the same checks in the same order, so an
				// extension is appended only for a file that was found.
				if (isImageExist(absImg)) {
					img = img + getImageExtension(absImg);
					String bodyString = "<img src=\"" + img + "\"";
					if (!getWidth().isEmpty()) {
						bodyString += " width=\"" + getWidth() + "\"";
					}
					if (!getHeight().isEmpty()) {
						bodyString += " height=\"" + getHeight() + "\"";
					}
					bodyString += " border=\"0\">";
					pageContext.getSession().setAttribute("_productLogo", bodyString);
					bodyContent.getEnclosingWriter().print(bodyString);
				} else {
					// Nothing is cached in this case, so the lookup is repeated on the next
					// render.
					bodyContent.getEnclosingWriter().print("No productLogo property defined or bad property!");
				}
			}
			return SKIP_BODY;
		} catch (IOException ex) {
			throw new javax.servlet.jsp.JspTagException(ex.toString());
		}
	}

	public int doStartTag() {
		return EVAL_BODY_BUFFERED;
	}

	private String buildImgTag(String img) {
		String bodyString = "<img src=\"" + img + "\"";
		if (!getWidth().isEmpty()) {
			bodyString += " width=\"" + getWidth() + "\"";
		}
		if (!getHeight().isEmpty()) {
			bodyString += " height=\"" + getHeight() + "\"";
		}
		return bodyString + " border=\"0\">";
	}


	public String getImageExtension(String imageName) {
		try {
			String fullImageName = getDocBase() + "/" + imageName;
			if (imageName.startsWith("/")) {
				imageName = imageName.substring(1);
			}
			// Two candidate paths are tried: the name as given, and the name without its first
			// path segment, e.g. "/ctx/img/logo" gives docBase + "//ctx/img/logo" and docBase +
			// "/img/logo".
			String fullImageNameNoContext = getDocBase() + "/" + imageName.substring(imageName.indexOf("/") + 1);
			if (isFileExist(fullImageName) || isFileExist(fullImageNameNoContext)) {
				// An existing file without a suffix needs no extension; ".jpg" is tried before
				// ".gif".
				return "";
			}
			if (isFileExist(fullImageName + ".jpg") || isFileExist(fullImageNameNoContext + ".jpg")) {
				return ".jpg";
			}
			if (isFileExist(fullImageName + ".gif") || isFileExist(fullImageNameNoContext + ".gif")) {
				return ".gif";
			}
			return "";
		} catch (Exception e) {
			// Errors such as a null name give no extension.
			return "";
		}
	}

	private boolean isFileExist(String fileName) {
		return new File(fileName).exists();
	}

	public boolean isImageExist(String imageName) {
		try {
			String fullImageName = getDocBase() + "/" + imageName;
			if (imageName.startsWith("/")) {
				imageName = imageName.substring(1);
			}
			String fullImageNameNoContext = getDocBase() + "/" + imageName.substring(imageName.indexOf("/") + 1);
			if (isFileExist(fullImageName) || isFileExist(fullImageNameNoContext)) {
				return true;
			}
			if (isFileExist(fullImageName + ".jpg") || isFileExist(fullImageNameNoContext + ".jpg")) {
				return true;
			}
			if (isFileExist(fullImageName + ".gif") || isFileExist(fullImageNameNoContext + ".gif")) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	public String getHeight() {
		return height == null ? "" : height;
	}
	public String getWidth() {
		return width == null ? "" : width;
	}
	public void setHeight(String newHeight) {
		height = newHeight;
	}
	public void setWidth(String newWidth) {
		width = newWidth;
	}
}
