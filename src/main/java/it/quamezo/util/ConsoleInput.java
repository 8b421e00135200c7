/*
 * Prints a prompt and reads one line of standard input, through a buffered reader that each
 * instance creates on first use.
 */
package it.quamezo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleInput extends Debug {
    private BufferedReader br;

    public ConsoleInput() {
        super();
    }

    /**
     * One reader is kept per instance so that input it has buffered ahead is not lost between
     * calls.
     */
    private BufferedReader getBr() {
        if (br == null) {
            br = new BufferedReader(new InputStreamReader(System.in));
        }
        return br;
    }

    /**
     * Stampa il prompt e legge una riga dallo standard input.
     * @param msg java.lang.String
     * @return java.lang.String
     */
    public String readLine(String msg) {
        // Null comes back at end of input, or after an error, which is printed instead of thrown.
        String ris = null;
        try {
            System.out.print(msg);
            ris = getBr().readLine();
        } catch (IOException e) {
            e.printStackTrace(System.out);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return ris;
    }


}
