/*
 * Lets a servlet supply, for each request, the path used for images.
 */
package it.quamezo.servlet;

import javax.servlet.http.HttpServletRequest;

public interface AddImgSvlt
{
	public String getPathImg(HttpServletRequest request);
}
