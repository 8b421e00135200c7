/*
 * Counts hits for one servlet context, identified by name and web application code, and turns them
 * into per-minute rates. Every AcServletStats.RUNTIME_HITS hits, addTotalHit closes a timing
 * window by shifting tmstB into tmstA. It also keeps the shortest window and its end time, and the
 * rate getters read those fields.
 */
package it.quamezo.servlet;

import it.quamezo.util.DoubleOperator;

import java.util.Date;

public class AcServletContextInfo {
	private String name = null;
	private String webAppCode = null;
	private long totalHits = 0L;
	private long tmstA = 0L;
	private long tmstB = System.currentTimeMillis();
	private long tmstABmin = Long.MAX_VALUE;
	private long tmstABminTmst = 0L;

public AcServletContextInfo() {
	super();
}

public AcServletContextInfo(String l_name, long l_totalHits, String l_webApCode) {
	super();
	setName(l_name);
	setTotalHits(l_totalHits);
	setWebAppCode(l_webApCode);
}

/**
 * Not synchronized itself; AcServletStats.addTotalHit(String, String) calls it while holding the
 * stats lock.
 */
public void addTotalHit() {
	totalHits++;

	// evaluating average and minimum execution time for 1000 executions
	if ((totalHits % AcServletStats.RUNTIME_HITS) == 0) {
		tmstA = tmstB;
		tmstB = System.currentTimeMillis();
		long diff = tmstB - tmstA;
		if (diff < tmstABmin) {
			tmstABmin = diff;
			tmstABminTmst = tmstB;
		}
	}
}

public String getName() {
	return name;
}

public long getTotalHits() {
	return totalHits;
}

public void setName(String newName) {
	name = newName;
}

public void setTotalHits(long newTotalHits) {
	totalHits = newTotalHits;
}

	public String getWebAppCode() {
		return webAppCode == null ? "" : webAppCode;
	}

	public void setWebAppCode(String webAppCode) {
		this.webAppCode = webAppCode;
	}
	
	public double getHitsMinuteRT() {
	    // calcolo media minuto
	    if (tmstA > 0) {
			// tmstA stays 0 until the first window closes; after that, 1000 hits in 30000 ms gives
			// 1000*60000/30000 = 2000 per minute.
			DoubleOperator dop = new DoubleOperator((float) 1000);
			dop.multiply(60000);
			dop.divide(tmstB - tmstA);
			return dop.getResult();
	    } else return (double) 0;
	}
	
	public double getHitsMinute(double uptimeMinute) {
		if (uptimeMinute>0) {	
	      DoubleOperator dop = new DoubleOperator(getTotalHits());
		  dop.divide(uptimeMinute);
	      return dop.getResult();
		} else return (double) 0;
	}

	public double getHitsMinuteRTMax() {
		// calcolo media minuto minima e relativa data
	    if (tmstABmin > 0) {
			// Peak rate from the shortest window; before any window closes the divisor is
			// Long.MAX_VALUE, so the result is near zero.
			DoubleOperator dop = new DoubleOperator((float) 1000);
			dop.multiply(60000);
			dop.divide(tmstABmin);
			return dop.getResult();
	    } else return (double) 0;
	}
	
	public String getHitsMinuteRTMaxTmst() {
		return (new Date(tmstABminTmst)).toString();
	}
}
