/*
 * Redirects to the page given in the hrf parameter after removing its lang query parameter. When
 * the target would leave this host, it sends the browser to the context root instead.
 */
package it.quamezo.servlet;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LangSvlt extends AcServlet {

    @Override
    protected void processRequest(HttpServletRequest req, HttpServletResponse res) {
        try {
            String absPage = getRequestParameter(req,"hrf");
            int startIdxLang = 0;
            int stopIdxLang = 0;
            // Matches the first lowercase "lang" after index 0, and the start steps back one
            // character to include the '?' or '&' before it. Example: "page.jsp?lang=en&x=1" gives
            // start 8 and stop 16, moved to 9 and 17, which leaves "page.jsp?x=1".
            if (absPage.indexOf("LANG".toLowerCase()) > 0){
                startIdxLang = absPage.indexOf("LANG".toLowerCase()) - 1;
                stopIdxLang = absPage.indexOf("&", startIdxLang + 1);
                // lang is the last parameter
                if (stopIdxLang < 0) {
                    stopIdxLang = absPage.length();
                }
                // lang is the first of several parameters: keep the '?' and drop the '&' after it
                if (absPage.charAt(startIdxLang) == '?' && stopIdxLang < absPage.length()) {
                    startIdxLang++;
                    stopIdxLang++;
                }
                absPage = absPage.substring(0, startIdxLang) + absPage.substring(stopIdxLang, absPage.length());
            }
            if (isSameHostTarget(absPage, req)) {
                res.sendRedirect(absPage);
            } else {
                res.sendRedirect(req.getContextPath() + "/");
            }
        } catch(Exception e) {
            handleDebug(e);
        }
    }
    /**
     * A target with neither scheme nor authority, such as "/app/page.jsp", counts as same host.
     * "//other/x" has an authority, so its host must match getServerName. Any scheme other than
     * http or https, or an unparsable URI, is refused.
     */
    private boolean isSameHostTarget(String target, HttpServletRequest req) {
        try {
            URI uri = new URI(target);
            String scheme = uri.getScheme();
            if (scheme == null && uri.getRawAuthority() == null) {
                return true;
            }
            if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                return false;
            }
            return uri.getHost() != null && uri.getHost().equalsIgnoreCase(req.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Override
    protected boolean isSecureServlet(HttpServletRequest req) {
        return false;
    }
}
