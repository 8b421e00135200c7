/*
 * Maintains a plain-text list of addresses, one per line, with add, remove and full-rewrite
 * operations tied to a file name. getInstance hands out one shared manager per file name from a
 * static table, and closeInstance drops it. Because updateMailingListFile is synchronized on the
 * instance, updates through the same shared manager run one at a time. Each update reads the whole
 * file into a Vector first, then reopens the file for writing, which truncates it, and prints the
 * kept lines back. Line counts before and after are printed, and a mismatch is reported through
 * handleDebug.
 */
package it.quamezo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Keeps a mailing list of email addresses in a file, one instance per file
 */
public class FileMailingListManager extends Debug {

    /**
     * Command-line entry: any second argument other than "remove" is treated as add, and the
     * boolean result is printed before the instance is released.
     */
    public static void main(String args[]) {
        if (args.length < 3) {
            System.out.println("Usage: FileMailingListManager mailingListFile add|remove email");
            return;
        }
        FileMailingListManager fl = getInstance(args[0]);
        System.out.println(args[1].equals("remove") ? fl.removeEmail(args[2]) : fl.addEmail(args[2]));
        closeInstance(args[0]);
    }    

    /** Gestisce la chiusura del file da parte di altra istanza 
     * 
     */
    private boolean active = true;
    
    /**
     * Maps each file name to its manager; it is created lazily by getHt_files and only touched
     * from the synchronized static methods.
     */
    private static Hashtable ht_files;
    
    private String fileName;
    /**
     * Writer for the rewrite in progress; it is null between updates, so the next getOut reopens
     * and truncates the file.
     */
    private PrintWriter out;

    private FileMailingListManager(String fn) {
        fileName = fn;
    }

    private static final int ACTION_ADD = 1;
    private static final int ACTION_REMOVE = 2;    
    
    /**
     * @param email indirizzo certificato
     * @return true Ok, false se si e' verificato un problema
     */
    public boolean addEmail(String email) {
        return updateMailingListFile(email, ACTION_ADD);
    }

    
    private static final int ACTION_REBUILD = 9;
    
    /**
     * @param vec indirizzi con cui riscrivere il file
     * @return true Ok, false se si e' verificato un problema
     */
    public boolean rebuild(Vector vec) {
        return updateMailingListFile(vec, ACTION_REBUILD);
    }    

    /**
     * Opens lazily with FileWriter in overwrite mode, so the first call in an update empties the
     * file, and callers must have finished reading it before then. On failure it prints the trace
     * and returns null, and the following println throws NullPointerException, which add and
     * remove catch and turn into false.
     */
    private PrintWriter getOut() {
        if (out == null) {
            try {
                out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
            } 
            catch (Exception exception) {
                exception.printStackTrace(System.out);
                return null;
            }
        }        
        return out;
    }
    
    /**
     * Flushes and closes, then clears out so the file is reopened for the next update; if no
     * writer can be obtained it returns false.
     */
    private boolean outClose() {
        try {
            getOut().flush();
            getOut().close();
            out = null;
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace(System.out);
            return false;        
        }
    }    
    
    /**
     * @param email indirizzo certificato da rimuovere
     * @return true Ok, false se si e' verificato un problema
     */
    public boolean removeEmail(String email) {
        return updateMailingListFile(email, ACTION_REMOVE);
    }

    
    
    /**
     * @param obj indirizzo email (add/remove) oppure Vector di indirizzi (rebuild)
     * @param action ACTION_ADD, ACTION_REMOVE o ACTION_REBUILD
     */
    private synchronized boolean updateMailingListFile(Object obj, int action) {
        // numEmail counts lines read and numEmailDopo counts lines written; the two are compared
        // after the rewrite.
        int numEmail = 0, numEmailDopo = 0;
        if (action == ACTION_ADD) {
            try {
                String email = (String)obj;
                boolean found = false;
                Vector lines = new Vector();
                if (new File(fileName).exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(fileName));        
                    String line;
                    // Stops at the first exact, case-sensitive match; once the address is found
                    // nothing is rewritten, so the lines gathered so far are discarded.
                    while ((line = reader.readLine()) != null && !found) {
                        numEmail++;
                        if (line.equals(email))
                            found = true;
                        else
                            lines.addElement(line);
                    }
                    reader.close();
                }
                // The new address goes at the end. Example: a 10-line file gives numEmail 10 and
                // 11 lines written, which passes the check below; a missing file gives 0 and 1.
                if (!found) {
                    
                    lines.addElement(email);
        
                    // Scrivo il contenuto del vector nel file
                    Enumeration enumeration = lines.elements();
                    while (enumeration.hasMoreElements()) {
                        numEmailDopo++;
                        getOut().println((String) enumeration.nextElement());
                    }
                    outClose();
                    
                    String msg = "MAILING LIST SUBSCRIBE:\nNum Email prima: " + numEmail + 
                        "\nNum Email dopo: " + numEmailDopo + "\nemail:" + email;
                    System.out.println(msg);
                    
                    if (numEmail != (numEmailDopo - 1)) {
                        String msgE = "MAILING LIST SUBSCRIBE ERROR:\nNum Email prima: " + numEmail + 
                        "\nNum Email dopo: " + numEmailDopo + "\nemail:" + email;
                        System.out.println(msgE);
                        this.handleDebug(msgE, 0);                    
                    }
                }
                // True both when the address was added and when it was already present.
                return true;
            }
            catch (Exception exception) {
                this.handleDebug(exception, 0);                    
                return false;
            }
        }
        else if (action == ACTION_REMOVE) {
            try {
                String email = (String)obj;
                Vector lines = new Vector();
                 
                boolean found = false;
                if (new File(fileName).exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(fileName));        
                    String line;                         
                    // Unlike add, the whole file is read, so every line equal to the address
                    // is dropped.
                    while ((line = reader.readLine()) != null) {
                        numEmail++;
                        if (line.equals(email))
                            found = true;
                        else
                            lines.addElement(line);
                    }
                    reader.close();
                }
                // When the address is absent the file is left untouched and true is still
                // returned, as it is for a missing file.
                if (found) {
                    // Scrivo il contenuto del vector nel file 
                    Enumeration enumeration = lines.elements();
                    while (enumeration.hasMoreElements()) {
                        numEmailDopo++;
                        getOut().println((String) enumeration.nextElement());
                    }
                    outClose();
                    
                    
                    String msg = "MAILING LIST CANCELLAZIONE:\nNum Email prima: " + numEmail + 
                    "\nNum Email dopo: " + numEmailDopo + "\nemail:" + email;
                    System.out.println(msg);
                    // One removal is expected, e.g. 10 read and 9 written. If several lines hold
                    // the address, the difference is larger and gets logged as an error, while true
                    // is still returned.
                    if (numEmail != numEmailDopo + 1) {
                        String msgE = "MAILING LIST CANCELLAZIONE ERROR:\nNum Email prima: " + numEmail + 
                        "\nNum Email dopo: " + numEmailDopo + "\nemail:" + email;
                        System.out.println(msgE);
                        this.handleDebug(msgE, 0);                    
                    }                
                }
                return true;
            }
            catch (Exception exception) {
                this.handleDebug(exception, 0);                    
                return false;
            }        
        }
        else if (action == ACTION_REBUILD) {
            // Rebuild rewrites the file from the given Vector without reading it first; there is
            // no try block here, so a non-String element throws ClassCastException to the caller.
            Vector lines = (Vector)obj;
            Enumeration enumeration = lines.elements();
            while (enumeration.hasMoreElements()) {
                numEmailDopo++;
                getOut().println((String) enumeration.nextElement());
            }
            outClose();            
            return true;
        }
        return false;
    }
    
    /**
     * Marks the manager inactive, wakes one thread waiting on its monitor and removes it from the
     * table, so a later getInstance builds a new manager; unknown names are ignored.
     */
    public synchronized static void closeInstance(String fn) {
        if (getHt_files().containsKey(fn)) {
            FileMailingListManager fl = (FileMailingListManager)getHt_files().get(fn);
            fl.active = false;            
            synchronized (fl) { fl.notify(); }
            fl = null;
            getHt_files().remove(fn);
        }
    }

    
    private static Hashtable getHt_files() {
        if (ht_files == null) {
            ht_files = new Hashtable();
        }
        return ht_files;
    }
    
    /**
     * Returns the shared manager for a file name, creating and registering it on first request;
     * the key is the exact string, so two spellings of one path get separate managers.
     */
    public synchronized static FileMailingListManager getInstance(String fn) {
        if (getHt_files().containsKey(fn)) {
            return (FileMailingListManager)getHt_files().get(fn);
        }
        else {
            FileMailingListManager fl = new FileMailingListManager(fn);
            getHt_files().put(fn, fl);
            return fl;
        }
    }
}
