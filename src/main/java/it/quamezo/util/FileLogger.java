/*
 * Keeps one asynchronous appender per log file name. getInstance registers an instance in a shared
 * static table and starts a thread to run it, and writeMessage queues lines. That thread takes the
 * lines in order and appends each one by opening, writing and closing the file. Before each write,
 * once the calendar day has changed, the current file is renamed with the previous day appended,
 * uncompressed rotated files are gzipped, and rotated files older than the retention period are
 * deleted. closeInstance stops the thread once the queue is drained and removes the name from the
 * table.
 */
package it.quamezo.util;

import it.quamezo.db.DBAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.zip.GZIPOutputStream;

/**
 * Uso:
 *   FileLogger fl = FileLogger.getInstance("c:/TOMCAT/webapps/prj/log/ORDINI_BO.LOG");
 *   fl.writeMessage("ciao");
 *   FileLogger.closeInstance("c:/TOMCAT/webapps/prj/log/ORDINI_BO.LOG");
 *
 * Oppure con retention personalizzato:
 *   FileLogger fl = FileLogger.getInstance("c:/TOMCAT/webapps/prj/log/ORDINI_BO.LOG", 14);
 */
public class FileLogger implements Runnable {

    /**
     * Shared between callers and the writer thread. Every access holds its monitor, which is also
     * the monitor that wait and notify use.
     */
    private LinkedList<String> queue = new LinkedList<>();
    private int retentionDays = 7;           // deafult 7 giorni
    /**
     * The day the current file belongs to. The rotated name uses this value, so a file idle across
     * several days is named after the day it was created or last rotated.
     */
    private LocalDate currentDay = LocalDate.now();
    /**
     * Read and written only while holding the queue monitor.
     */
    private boolean active = true;
    /**
     * Keyed by the exact string passed in, so two spellings of the same path get separate
     * instances and threads.
     */
    private static Hashtable<String, FileLogger> ht_files;
    private String fileName;
    

    // ---------- Costruttori ----------
    private FileLogger(String fn) {
       setFileName(fn);
    }

    // Factory statica
    public static synchronized FileLogger getInstance(String fn) {
        return getInstance(fn, 7);
    }

    /**
     * An existing instance is returned as is, and the retentionDays passed now is ignored.
     */
    public static synchronized FileLogger getInstance(String fn, int retentionDays) {
        if (getHt_files().containsKey(fn)) {
            return getHt_files().get(fn);
        }
        FileLogger fl = new FileLogger(fn);
        // Set before the thread starts, so the thread sees the value.
        fl.retentionDays = retentionDays;
        Thread thread = new Thread(fl);
        thread.start();
        getHt_files().put(fn, fl);
        return fl;
    }

    /**
     * After removal, a later getInstance for the same name starts a new instance and thread.
     * Messages still queued on the old instance are written by its own thread.
     */
    public static synchronized void closeInstance(String fn) {
        if (getHt_files().containsKey(fn)) {
            FileLogger fl = getHt_files().get(fn);
            // il thread di scrittura attende sulla coda
            synchronized (fl.queue) {
                fl.active = false;
                fl.queue.notify();
            }
            fl = null;
            getHt_files().remove(fn);
        }
    }
    // ----------------------------------

    public void writeMessage(String msg) {
        // notify wakes the writer thread waiting in run. The file write happens elsewhere, so
        // callers wait only for the enqueue.
        synchronized (queue) {
            queue.addLast(msg);
            queue.notify();
        }
    }

    @Override
    public synchronized void run() {
        while (true) {
            String msg;

            synchronized (queue) {
                while (queue.isEmpty() && active) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // termina
                        active = false;
                        // Interruption ends the thread at once and leaves any queued messages
                        // unwritten.
                        return;
                    }
                }

                // After close, an empty queue ends the thread, while a non-empty one is still
                // written out to the end.
                if (!active && queue.isEmpty()) {
                    return;
                }

                msg = queue.removeFirst();
            }

            // The write runs outside the queue lock, so writeMessage callers are not blocked by
            // file I/O.
            writeLog(msg);
        }
    }

    private void writeLog(String msg) {
        // Rotation runs on the writer thread before the write, so the message goes into the new
        // day's file.
        rotateIfNeeded();
        try{
        	FileWr fw = new FileWr(getFileName());
        	fw.writeLine(msg);
        	fw.closeFile();
        	fw=null;
        }catch (Exception ex){
            System.out.println("Cannot write to " + getFileName() + ": " + ex.getMessage());
            ex.printStackTrace(System.out);
        }
    }

    // ---------- Storico ----------
    private static Hashtable<String, FileLogger> getHt_files() {
        if (ht_files == null)
            ht_files = new Hashtable<>();
        return ht_files;
    }

    public String getFileName() {
        return fileName;
    }

    private void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // ---------- Rotazione & cleanup ----------
    private void rotateIfNeeded() {
        LocalDate today = LocalDate.now();
        if (!today.equals(currentDay)) {
            // rinomina file corrente
            Path base = Paths.get(getFileName()); // "ORDINI_BO.LOG"
            Path dir = base.getParent() != null ? base.getParent() : Paths.get(".");
            String baseName = base.getFileName().toString(); // ORDINI_BO.LOG
            // LocalDate prints as year-month-day, so the rotated name is the base name, an
            // underscore and that date.
            String datedName = baseName + "_" + currentDay;   // ORDINI_BO.LOG_2025-11-17
            Path datedFile = dir.resolve(datedName);
            Path currentFile = dir.resolve(baseName);

            try {
            	// With no current file there is nothing to rename, but older rotated files are
            	// still compressed and cleaned up.
            	if(Files.exists (currentFile)){
					Files.move(currentFile, datedFile, StandardCopyOption.REPLACE_EXISTING);
            	}
                //  comprimi tutti i dated non compressi
                try (DirectoryStream<Path> stream =
                             Files.newDirectoryStream(dir, baseName + "_*")) {
                    for (Path p : stream) {
                        // The pattern also matches the .gz files, which this test skips.
                        if (!p.toString().endsWith(".gz")) {
                            gzipFile(p);
                        }
                    }
                }

                //  cleanup vecchi log
                cleanupOldLogs(dir, baseName);
            } catch (IOException e) {
                e.printStackTrace();
                DBAdapter.printDebug("ERRORE nella rotazione dei log: " + e.getMessage());
            }
            // Updated even when rotation failed, so a failed rotation is not retried until the
            // next change of day.
            currentDay = today;
        }
    }

    private void gzipFile(Path src) throws IOException {
        Path gz = Paths.get(src + ".gz");
        try (InputStream in = Files.newInputStream(src);
             GZIPOutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        // The source is deleted only after the gzip stream has closed without error.
        Files.delete(src); // elimina versione non compressa
    }

    private void cleanupOldLogs(Path dir, String baseName) throws IOException {
        // For 7 days the cutoff is 604,800,000 ms; the L suffixes keep the product in long
        // arithmetic. Age is judged by last-modified time, and a .gz file is newly written when
        // compressed, so its retention counts from compression rather than from the date in its
        // name.
        long cutoffMillis = System.currentTimeMillis() - retentionDays * 24L * 60L * 60L * 1000L;
        try (DirectoryStream<Path> stream =
                     Files.newDirectoryStream(dir, baseName + "_*")) {
            for (Path p : stream) {
                File f = p.toFile();
                // Applies to both compressed and uncompressed rotated files. The current file has
                // no underscore suffix, so the pattern doesn't match it.
                if (f.lastModified() < cutoffMillis) {
                    f.delete();
                }
            }
        }
    }
    // ----------------------------------
}
