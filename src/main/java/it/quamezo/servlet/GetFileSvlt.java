/*
 * Streams a file named by the "fileName" request parameter back to the client, or redirects to a
 * not-found page. callJsp checks in order: checkProfile, the name, the extension, then existence
 * and containment in getFileFolder. The extension decides between redirecting to a page and
 * sending bytes. Subclasses can change the name source, folder, not-found page and profile check
 * by overriding the protected hooks. An exception gives a 500 if the response is not yet
 * committed, and the finally block closes the input stream.
 */
package it.quamezo.servlet;

import it.quamezo.db.DBAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class GetFileSvlt extends AcServlet {
    private static final long serialVersionUID = -6360270921208205231L;

    protected void callJsp(HttpServletRequest req, HttpServletResponse res) {
        String imagesExt         = "jpg,jpeg,png,gif";
        File theFile             = null;
        FileInputStream fis      = null;
        String tipoInvio         = getRequestParameter(req,"ti");
        try {
            if (checkProfile(req,res)){
                String fileName=getFileName(req,res);
                if (fileName != null) {
                    theFile = new File(fileName);
                    // The extension is everything after the last dot, lower-cased: "report.PDF"
                    // gives "pdf". A name with no dot gives the whole lower-cased name, since
                    // lastIndexOf returns -1 and substring starts at 0.
                    String ext=fileName.substring(fileName.lastIndexOf('.') + 1,fileName.length()).toLowerCase();
                    // Page extensions are not streamed: the client is redirected to the context
                    // path plus the name, without the existence or folder check below.
                    if (ext.equals("html") || ext.equals("jsp") || ext.equals("php")) {
                        String thePage=req.getContextPath()+fileName;
                        setJspPage(thePage, req);
                        res.sendRedirect(getJspPage(req));
                    } else {
                        // "a.PNG" becomes image/png; any other extension gets application/<ext>,
                        // for example application/pdf.
                        if (Arrays.asList(imagesExt.split(",")).contains(ext)) {
                            res.setHeader("Content-Type","image/"+ext);
                        } else {
                            res.setContentType("application/"+ext);
                        }
                        if (theFile.exists() && DBAdapter.isInsideFolder(getFileFolder(req,res), theFile)) {
                            fis = new FileInputStream(theFile);
                            ServletOutputStream sos=res.getOutputStream();
                            // Parameter "ti" picks the mode. Empty copies the whole file in one
                            // call. Otherwise it is the chunk size in bytes, and each chunk is
                            // flushed to the client as it is read. A non-numeric value throws and
                            // ends in the 500 path.
                            if (tipoInvio.isEmpty()) {
                                IOUtils.copy(fis, sos);
                                sos.flush();
                                sos.close();
                            } else {
                                int bufferSize = Integer.parseInt(tipoInvio);;
                                // Zero or negative sizes fall back to 1024 bytes, so "ti=0" reads
                                // in 1024-byte chunks.
                                if (bufferSize<=0) {
                                    bufferSize = 1024;
                                }
                                byte[] temp = new byte[bufferSize];
                                int nByte = 0;
                                while ((nByte = fis.read(temp)) != -1) {
                                    sos.write(temp, 0, nByte);
                                    sos.flush();
                                    res.flushBuffer();
                                }
                                sos.flush();
                                fis.close();
                                sos.close();
                            }
                        } else {
                            if (useAlwaysSendRedirect()) {
                                // The not-found page is made absolute under the context path,
                                // adding a slash if missing: "fileNotFound.jsp" in context "/app"
                                // gives "/app/fileNotFound.jsp".
                                String absPage = getFileNotFoundJsp(req,res).startsWith("/") ? req.getContextPath()+getFileNotFoundJsp(req,res) : req.getContextPath()+"/"+getFileNotFoundJsp(req,res);
                                res.sendRedirect(absPage);
                            } else {
                                setJspPage(getFileNotFoundJsp(req,res), req);
                                res.sendRedirect(getJspPage(req));
                            }                                  
                        }
                    }
                } else {
                    if (useAlwaysSendRedirect()) {
                        String absPage = getFileNotFoundJsp(req,res).startsWith("/") ? req.getContextPath()+getFileNotFoundJsp(req,res) : req.getContextPath()+"/"+getFileNotFoundJsp(req,res);
                        res.sendRedirect(absPage);
                    } else {
                        setJspPage(getFileNotFoundJsp(req,res), req);
                        res.sendRedirect(getJspPage(req));
                    }
                }
            }
            else {
                // A failed profile check also lands on the not-found page, but always through
                // setJspPage, whatever useAlwaysSendRedirect returns.
                setJspPage(getFileNotFoundJsp(req,res), req);
                res.sendRedirect(getJspPage(req));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // sendError works only before the response is committed; once streaming has flushed
            // data, the error is only printed.
            if (!res.isCommitted()) {
                try {
                    res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        finally {
            theFile = null;
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fis = null;
            }
        }
    }

    protected String getFileName(HttpServletRequest req, HttpServletResponse res) {
        return getRequestParameter(req,"fileName");
    }

    /** Cartella dei file serviti, la stessa in cui ReceiveFileSvlt salva: un file fuori risulta non trovato */
    protected String getFileFolder(HttpServletRequest req, HttpServletResponse res) {
        return getDocBase()+"files/";
    }

    protected String getFileNotFoundJsp(HttpServletRequest req, HttpServletResponse res) {
        return "/fileNotFound.jsp";
    }

    protected boolean checkProfile(HttpServletRequest req, HttpServletResponse res) {
        // redefinire questa procedura per forzare un controllo sul profilo prima della lettura del file
        return true;
    }

    @Override
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) {
        callJsp(request, response);
    }
}
