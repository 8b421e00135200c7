/*
 * PrintStream that collects println(String) lines, each followed by \n, in a buffer returned by
 * getMsg instead of writing them. println(Object) is ignored, and other print calls still reach
 * the wrapped stream.
 */
package it.quamezo.util;

import java.io.OutputStream;
import java.io.PrintStream;

public class Out extends PrintStream {

    private StringBuffer msg = new StringBuffer();
    
    public Out(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }
    public Out(OutputStream out) {
        super(out);
    }

    public void println(String line) {
        msg.append(line);
        msg.append("\n");
    }
    
    public String getMsg() {
        return msg.toString();
    }

    public void println(Object obj) {
    }

}
