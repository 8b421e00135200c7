/*
 * Base for console tools that use a database. It builds connection parameters from the property
 * file, or from console prompts when dbDriver or database is empty. It then lazily builds a JDBC
 * stub and a reused Parm lookup on them, and asks once for an output path. Setup failures are
 * printed and return null.
 */
package it.quamezo.util;

import it.quamezo.common.Parm;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DriversJdbc;
import it.quamezo.db.JdbcStub;

public class DbConsole extends Debug {

    protected ApplParmFull apFull;

    private ConsoleInput ci;

    private JdbcStub db;

    private String outputPath;

    private Parm parm;

    /**
     * Only "n" or "N", or the end of input, answers no. An empty line takes the default Y.
     */
    protected boolean consoleYN() {
        String temp = getCi().readLine("(Y/N)[Y]: ");
        if (temp == null || temp.toLowerCase().equals("n")) {
            return false;
        } else {
            return true;
        }
    }

    protected ApplParmFull getApFull() {
        if (apFull == null) {
            try {
                String driver;
                String DSN;
                String catalog;
                String login;
                String pwd;
                // If either key is empty, every connection value comes from the prompts and the
                // other configured keys are ignored.
                if (getResource("dbDriver").equals("") || getResource("database").equals("")) {
                    /**
                     * Select JdbcDriver
                     */
                    System.out.println("Jdbc connection.....");
                    System.out.println("Choose the Jdbc driver (it must be in your classpath):");
                    for (int i = 0; i < DriversJdbc.getTotNumberOfDrivers(); i++) {
                        System.out.println("(" + i + ") " + DriversJdbc.getDriverDescription(i));
                    }
                    driver = getCi().readLine("Driver=");
                    // The driver answer is parsed as an index into the DriversJdbc list; a
                    // non-numeric answer throws and ends in the catch below.
                    DSN = getCi().readLine("jdbc resource: " + DriversJdbc.getDriverDescription(Integer.parseInt(driver)));
                    catalog = getCi().readLine("catalog (mysql8 driver): ");
                    login = getCi().readLine("Login: ");
                    pwd = getCi().readLine("Password: ");
                    ApplParm ap = new ApplParm(Integer.parseInt(driver), DSN, catalog, login, pwd);
                    apFull = new ApplParmFull(ap);
                } else {
                    driver = getResource("dbDriver");
                    DSN = getResource("database");
                    catalog = getResource("catalog");
                    login = getResource("user");
                    pwd = getResource("password");
                    // From properties, the connection also gets the fixed numbers 1, 10 and 300,
                    // plus a debug level parsed from DEBUG_LEVEL, which must be an integer or
                    // setup fails.
                    ApplParm ap = new ApplParm(Integer.parseInt(driver), DSN, catalog, login, pwd, 1, 10, 300);
                    ap.setDebugLevel(Integer.parseInt(getResource("DEBUG_LEVEL")));
                    ap.setPropertyFileName(getPropertyFile());
                    apFull = new ApplParmFull(ap);
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
                // apFull stays null, so the next call starts setup again from the beginning.
                return null;
            }
        }
        return apFull;
    }

    protected ConsoleInput getCi() {
        if (ci == null) {
            ci = new ConsoleInput();
        }
        return ci;
    }

    protected JdbcStub getDb() {
        if (db == null) {
            try {
                // If getApFull returned null, getAp throws here and db also stays null.
                db = new JdbcStub(getApFull().getAp());
            } catch (Exception e) {
                e.printStackTrace(System.out);
                return null;
            }
        }
        return db;
    }

    protected final String getOutputPaht() {
        if (outputPath == null) {
            // An empty answer or end of input selects the default shown in the prompt, and a
            // trailing slash is added.
            outputPath = getCi().readLine("Output path:(/Users/demo/Downloads/_temp) ");
            if (outputPath == null || outputPath.isEmpty()) {
                outputPath = "/Users/demo/Downloads/_temp";
            }
            if (!outputPath.endsWith("/")) {
                outputPath += "/";
            }
        }
        return outputPath;
    }


    /**
     * Separatore di percorso usato per i file di output.
     *
     * @return String
     */
    protected String getPs() {
        return "/";
    }

    /**
     *
     * @param theKey String
     * @return Parm
     */
    public Parm getParm(String theKey) {
        // One Parm is reused and each call reruns findByCodice on it, so an earlier result shows
        // the latest key; a failed lookup still returns that object.
        if (parm == null) {
            parm = new Parm(getApFull());
        }
        try {
            parm.findByCodice(theKey);
        } catch (Exception e) {
            handleDebug(e);
        }
        return parm;
    }
}
