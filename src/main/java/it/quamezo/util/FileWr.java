/*
 * Writes text lines to a file through a PrintWriter over a BufferedWriter over a FileOutputStream,
 * and getOut builds this chain lazily on the first write. The stream is always opened in append
 * mode, so the constructors given appendFlag false delete the file up front to start it fresh.
 * closeFile, close and finalize release the chain, and a later writeLine reopens the file and
 * appends.
 */
package it.quamezo.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public class FileWr implements AutoCloseable {
    /**
     * Added before println's own line separator, so with a \n separator each line ends in \r\n.
     */
    private static final String DOS_NL = "\r";
    private PrintWriter out;
    private FileOutputStream fos;
	private BufferedWriter bw;
    private String csn = "UTF-8";
    private String fileName;
    /**
     * Read only through isAppend; opening the stream does not consult it, so only the
     * constructor's deletion depends on the flag.
     */
    private boolean append = true;
    private boolean dosNl = false;

    public FileWr(String fn, String csn) {
        super();
        this.csn = csn;
        fileName = fn;
    }    

    public FileWr(String fn, boolean appendFlag) {
        super();
        setAppend(appendFlag);
        if (appendFlag == false) {
            new File(fn).delete();        
        }        
        fileName = fn;
    }    

    public FileWr(String fn) {
        super();
        fileName = fn;
    }    
    
    public FileWr(String fn, String csn, boolean appendFlag) {
        super();
        setAppend(appendFlag);
        this.csn = csn;
        if (appendFlag == false) {
            new File(fn).delete();        
        }
        fileName = fn;
    }    
    

    /**
     * Flushes and closes each layer, then clears out so the next writeLine reopens in append mode;
     * it does nothing if no write has opened the file.
     */
    public void closeFile() throws IOException {
        if (out != null) {
            fos.flush();
            bw.flush();
            out.flush();
            fos.close();
            bw.close();
            out.close();
            out = null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
        if (out != null) {
            fos.flush();
            bw.flush();
            out.flush();
            fos.close();
            bw.close();
            out.close();
        }
        out = null;
    }

    private PrintWriter getOut() {
        if (out == null) {
            try {
                fos = new FileOutputStream(fileName, true);
                // Passing an encoder rather than the Charset makes unmappable characters report an
                // error instead of being replaced. PrintWriter absorbs the IOException and
                // checkError turns true, so writeLine returns false. An unknown charset name fails
                // here and getOut returns null.
                bw = new BufferedWriter(new OutputStreamWriter(fos, Charset.forName(csn).newEncoder()));
                out = new PrintWriter(bw);
            } catch (Exception exception) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // the open has already failed
                    }
                    fos = null;
                }
                return null;
            }
        }        
        return out;
    }

    public boolean isAppend() {
        return append;
    }


    public void setAppend(boolean flag) {
        this.append = flag;
    }

    /**
     * Returns false when the file cannot be opened or the writer reports an error. PrintWriter does
     * not throw IOException on write, so the catch sees runtime exceptions.
     */
    public synchronized boolean writeLine(String line) throws IOException {
        try {
            if (getOut() == null) {
                return false; 
            }        
            else {
                if (dosNl) {
                    getOut().println(line+DOS_NL);
                }
                else {
                    getOut().println(line);
                }                
                return !getOut().checkError(); 
            }
        } catch (Exception e) {
            System.out.println("Errore FileWriter:" + e.getMessage());
            e.printStackTrace(System.out);
            throw e;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isDosNl() {
        return dosNl;
    }


    public void setDosNl(boolean dosNl) {
        this.dosNl = dosNl;
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                throw new IOException("Errore durante la chiusura di FileWr: " + e.getMessage(), e);
            } finally {
                out = null;
                bw = null;
                fos = null;
            }
        }
    }
}
