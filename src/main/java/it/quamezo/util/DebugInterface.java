package it.quamezo.util;

import java.sql.PreparedStatement;

/**
 * Contract for beans that filter messages by level and send them to a log file.
 */
public interface DebugInterface
	{

    /**
     * Indexed by the LOG_LVL constants, so entry order must match their values: 0 FATAL through 5
     * DEBUG.
     */
    public final static String[] LOG_DESC = {"FATAL! ","INFO_1! ","ERROR! ","WARNING! ","INFO! ","DEBUG! "};

    /** costante per log level.  */
    public final static int LOG_LVL_DEBUG = 5;
    /**
     * A message passes when the configured level is greater than or equal to its own level.
     */
    public final static int LOG_LVL_WARNING = 3;
    public final static int LOG_LVL_INFORMATION = 4;
    public final static int LOG_LVL_ERROR = 2;
    public final static int LOG_LVL_FATAL = 0;
    public final static int LOG_LVL_INFO1 = 1;


	/**
	 * Getter for property debug.
	 * @return Value of property debug.
	 */
	public boolean getDebug();

	/**
	 * Getter for property debugFile.
	 * @return Value of property debugFile.
	 */
	public String getDebugFile();

	/**
	 * Getter for property debugLevel.
	 * @return Value of property debugLevel.
	 */
	public int getDebugLevel();

	public void handleDebug(final Exception exception);

	public void handleDebug(final Exception exception, final int logLevel);

	public void handleDebug(final PreparedStatement ps);

	public void handleDebug(final PreparedStatement ps, final int logLevel);

	public void handleDebug(final String s);

	public void handleDebug(final String s, final int logLevel);

	/**
	 * Setter for property debug.
	 * @param flag New value of property debug.
	 */
	public void setDebug(final boolean flag);

	/**
	 * Setter for property debugFile.
	 * @param debugFile New value of property debugFile.
	 */
	public void setDebugFile(final String debugFile);

	/**
	 * Setter for property debugLevel.
	 * @param debugLevel New value of property debugLevel.
	 */
	public void setDebugLevel(final int debugLevel);

	public void writeLog(final String msg);

}
