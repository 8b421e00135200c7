/*
 * Collects servlet statistics in the shared INSTANCE: a global hit counter with the same
 * RUNTIME_HITS timing windows as AcServletContextInfo, a table of per-context counters, a start
 * time, a version and a Vectumerator set through setCPools. It also renders memory use as an HTML
 * table and uptime as text. Both addTotalHit overloads are synchronized, so counters and window
 * fields change under the instance lock. Callers bump the global count and the per-context counts
 * through separate calls.
 */
package it.quamezo.servlet;

import it.quamezo.util.DoubleOperator;
import it.quamezo.util.Vectumerator;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class AcServletStats {
	private long totalHits;
	private Vectumerator cPools;
	public static final AcServletStats INSTANCE = new AcServletStats();
	private long startTime = 0L;
	private long currentTime;
	private String version;
	private Hashtable scHash = null; // valori per ogni webapp
	private long tmstA = 0L;
	/**
	 * Set at construction, so the first window is measured from when the object was created.
	 */
	private long tmstB = System.currentTimeMillis();
	private long tmstABmin = Long.MAX_VALUE;
	private long tmstABminTmst = 0L;

	/**
	 * Window size for the runtime rates, also read by AcServletContextInfo.
	 */
	public static final long RUNTIME_HITS = 1000L;

	public synchronized void addTotalHit() {
		totalHits++;

		// evaluating average and minimum execution time for 1000 executions
		if ((totalHits % RUNTIME_HITS) == 0) {
			tmstA = tmstB;
			tmstB = System.currentTimeMillis();
			long diff = tmstB - tmstA;
			if (diff < tmstABmin) {
				tmstABmin = diff;
				tmstABminTmst = tmstB;
			}
		}
	}

	public synchronized void addTotalHit(String sContext, String sWebApCode) {
		// A context seen for the first time is stored with a count of 1 and keeps the web
		// application code from that call; later calls only increment it, and the global totalHits
		// is not touched.
		if (getScHash().containsKey(sContext))
			((AcServletContextInfo) getScHash().get(sContext)).addTotalHit();
		else
			getScHash().put(sContext, new AcServletContextInfo(sContext, 1L, sWebApCode));
	}

	public Vectumerator getCPools() {
		return cPools;
	}

	public String getCurrentTime() {
		return ((new Date(getCurrentTimeLong())).toString());
	}

	private long getCurrentTimeLong() {
		// Unless setCurrentTime has stored a value, the live clock is used.
		if (currentTime == 0L)
			return System.currentTimeMillis();
		else
			return currentTime;
	}

	private Hashtable getScHash() {
		if (scHash == null)
			scHash = new Hashtable();
		return scHash;
	}

	public Enumeration getScInfo() {
		return getScHash().elements();
	}

	public String getStartTime() {
		return ((new Date(getStartTimeLong())).toString());
	}

	private long getStartTimeLong() {
		return startTime;
	}

	public long getTotalHits() {
		return totalHits;
	}

	public String getUptime() {
		// Before setStartTime runs, startTime is 0, so the span counts from time zero.
		return getTmstString(getCurrentTimeLong() - getStartTimeLong());
	}

	public String getMemory() {

		StringBuffer msg = new StringBuffer();
		Runtime rt = Runtime.getRuntime();

		String br = "<br>";

		// Zero fraction digits, so MB values and percentages are rounded to integers for display.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setMinimumFractionDigits(0);

		// elaborazione...
		double totalMemory = rt.totalMemory() / (1024 * 1024);
		// As with totalMemory, long division truncates bytes to whole MB before widening:
		// 1610612736 bytes gives 1536. The percentages are then taken from these truncated values.
		double freeMemory = rt.freeMemory() / (1024 * 1024);
		double usedMemory = totalMemory - freeMemory;
		double percUsed = usedMemory * 100.0 / totalMemory;
		double percFree = freeMemory * 100.0 / totalMemory;

		msg.append("<table class=\"table table-bordered table-hover table-sm mb-0\">");
		msg.append("<thead class=\"table-light\"><tr><th colspan=\"3\">Memory</th></tr></thead>");
		msg.append("<tr><td class=\"text-success fw-bold\">");
		msg.append("Free memory ");
		msg.append("</td><td class=\"text-success fw-bold\">");
		msg.append(nf.format(freeMemory));
		msg.append(" MB</td><td class=\"text-success fw-bold\">");
		msg.append(nf.format(percFree));
		msg.append(" %</td></tr>");

		msg.append("<tr><td class=\"text-danger fw-bold\">");
		msg.append("Used memory");
		msg.append("</td><td class=\"text-danger fw-bold\">");
		msg.append(nf.format(usedMemory));
		msg.append(" MB</td><td class=\"text-danger fw-bold\">");
		msg.append(nf.format(percUsed));
		msg.append(" %</td></tr>");

		msg.append("<tr><td class=\"text-info fw-bold\">");
		msg.append("Total memory");
		msg.append("</td><td class=\"text-info fw-bold\">");
		msg.append(nf.format(totalMemory));
		msg.append(" MB</td><td class=\"text-info fw-bold\">");
		msg.append("100 %");
		msg.append(" </td></tr>");
		msg.append("</table>");

		return msg.toString();

	}

	public void setCPools(Vectumerator newCPools) {
		cPools = newCPools;
	}

	private void setCurrentTime(long newCurrentTime) {
		currentTime = newCurrentTime;
	}

	public void setStartTime(long newStartTime) {
		// Only the first nonzero value sticks; later calls are ignored.
		if (startTime == 0L)
			startTime = newStartTime;
	}

	public void setTotalHits(long newTotalHits) {
		totalHits = newTotalHits;
	}

	public String getVersion() {
		return version == null ? "" : version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public double getUptimeMinute() {
		long uptimeMillis = getCurrentTimeLong() - getStartTimeLong();
		DoubleOperator dop = new DoubleOperator(uptimeMillis);
		dop.divide((float) 60000); // minutes
		return dop.getResult();
	}

	public double getTotalHitsMean() {
		// calcolo media
		if (getUptimeMinute() > 0) {
			// Average hits per minute over the whole uptime; zero uptime returns 0 instead of
			// dividing.
			DoubleOperator dop = new DoubleOperator(getTotalHits());
			dop.divide(getUptimeMinute());
			return dop.getResult();
		} else
			return (double) 0;

	}

	public double getTotalHitsMeanRT() {

		// calcolo media minuto
		if (tmstA > 0) {
			// tmstA is 0 until the first window closes, so the rate stays 0 for the first
			// RUNTIME_HITS hits; then 1000 hits in 20000 ms gives 1000*60000/20000 = 3000 per
			// minute.
			DoubleOperator dop = new DoubleOperator((float) RUNTIME_HITS);
			dop.multiply(60000);
			dop.divide(tmstB - tmstA);
			return dop.getResult();
		} else
			return (double) 0;

	}
	
	public double getTotalHitsMeanRTMax() {

			// calcolo media minuto minima e relativa data
			if (tmstABmin > 0) {
				// Peak rate from the shortest window seen; before any window closes the divisor is
				// Long.MAX_VALUE and the result is near zero, and a 0 ms window returns 0.
				DoubleOperator dop = new DoubleOperator((float) RUNTIME_HITS);
				dop.multiply(60000);
				dop.divide(tmstABmin);
				return dop.getResult();
			} else
				return (double) 0;

	}
	
	public String getTotalHitsMeanRTMaxTmst() {
				// Time the fastest window closed, or time zero if none has.
				return (new Date(tmstABminTmst)).toString();
	}

	public static final String getTmstString(long realTime) {
		// calcolo giorno, ore, minuti, secondi
		long giorni = realTime / (86400000);
		// Splits milliseconds into days, hours, minutes and seconds, dropping leftover
		// milliseconds: 90061500 gives 1 giorni 1 ore 1 minuti 1 secondi.
		long ore = (realTime - (giorni * 86400000)) / 3600000;
		long minuti = (realTime - (giorni * 86400000) - (ore * 3600000)) / 60000;
		long secondi = (realTime
			- (giorni * 86400000)
			- (ore * 3600000)
			- (minuti * 60000))
			/ 1000;

		return giorni
			+ " giorni "
			+ ore
			+ " ore "
			+ minuti
			+ " minuti "
			+ secondi
			+ " secondi";
	}
}
