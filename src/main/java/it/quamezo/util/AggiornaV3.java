/*
 * Copies a fixed set of web asset files and directories from SOURCE_DIR into each numbered
 * TARGET_DIR_n read from the aggiornaV3 properties, then prints bye. The copies are made with
 * DBAdapter's file and directory copy helpers, one target after another.
 */
package it.quamezo.util;

import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

class AggiornaV3 extends ConsoleInput {

    public static void main(String[] args) {
        new AggiornaV3().aggiornaV3();
        System.out.println("bye");
    }

    /**
     * The returned ResParm carries an exception only when a copy failed; main ignores the result.
     */
    private ResParm aggiornaV3() {
        ResParm rp = new ResParm();
        setPropertyFile("aggiornaV3");
        String sourceDir = getResource("SOURCE_DIR");
        int i = 1;
        String[] libs = {"admin/_V3/_js/", "admin/_V3/_inc/", "admin/_V3/_css/", "Templates/"};
        String target;
        try {
            // Targets must be numbered from 1 with no gaps, because the loop stops at the first
            // TARGET_DIR_n whose value is empty; with TARGET_DIR_1 and TARGET_DIR_2 set, two
            // targets are updated.
            while (!(target = getResource("TARGET_DIR_" + i)).isEmpty()) {
                // Paths are joined by plain concatenation, so SOURCE_DIR and each target value
                // must end with a separator.
                DBAdapter.copyFile(sourceDir + "admin/_V3/_f3js.txt", target + "admin/_V3/_f3js.txt");
                for (String lib : libs) {
                    System.out.println("Copying from " + (sourceDir + lib) + " to " + (target + lib));
                    DBAdapter.copyDir(sourceDir + lib, target + lib);
                }
                i++;
            }
        } catch (Exception e) {
            // The first failed copy skips all remaining targets. The exception is stored in
            // the result and reported on the console.
            System.err.println("Copy failed for TARGET_DIR_" + i + ": " + e);
            e.printStackTrace();
            rp.setException(e);
        }
        return rp;
    }
}
