/*
 * Measures elapsed time between a start and a stop instant and estimates the time left in a loop
 * of known length. start() and stop() set the two java.sql.Timestamp fields, and every duration is
 * derived from them: whole seconds through DBAdapter.getTimestampDiff, milliseconds directly. The
 * ETA methods scale the elapsed seconds by the ratio of remaining iterations to completed ones.
 * secToTempoHourMin renders any second count as days, hours, minutes and seconds.
 */
package it.quamezo.util;

import it.quamezo.db.DBAdapter;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Calendar;

public class Timer
{

	private java.sql.Timestamp	tStart	= null;
	private java.sql.Timestamp	tStop	= null;
	private SimpleDateFormat	tsf;

	public void start()
	{
		
		tStart = new java.sql.Timestamp( System.currentTimeMillis() );
		// Clearing tStop makes a restarted timer count as running again, so isStarted and
		// getDurataMilliSec measure up to now.
		tStop = null;

	}

	public final static void main( String[] arg )
	{

		// Demo run: the two instants set below are one day and one second apart, and the printed
		// value is what getDurataSecLong derives from them.
		Timer t = new Timer();

		Calendar cal = Calendar.getInstance();

		cal.set( Calendar.YEAR, 2024 );	
		// Calendar months count from zero.
		cal.set( Calendar.MONTH, 9 );	
		cal.set( Calendar.DAY_OF_MONTH, 2 );
		cal.set( Calendar.HOUR_OF_DAY, 10 );
		cal.set( Calendar.MINUTE, 30 );
		cal.set( Calendar.SECOND, 0 );
		cal.set( Calendar.MILLISECOND, 0 );
		java.sql.Timestamp start = new java.sql.Timestamp( cal.getTimeInMillis() );
		
		cal.set( Calendar.YEAR, 2024 );	
		cal.set( Calendar.MONTH, 9 );
		cal.set( Calendar.DAY_OF_MONTH, 3 );	
		cal.set( Calendar.HOUR_OF_DAY, 10 );
		cal.set( Calendar.MINUTE, 30 );
		cal.set( Calendar.SECOND, 1 );
		cal.set( Calendar.MILLISECOND, 0 );
		java.sql.Timestamp stop = new java.sql.Timestamp( cal.getTimeInMillis() );

		// The fields are assigned directly, bypassing start() and stop(), so the result depends
		// only on these two values.
		t.tStart = start;
		t.tStop = stop;

		String sec = t.getDurataSec();
		System.out.println( sec );

	}

	public void stop()
	{

		tStop = new java.sql.Timestamp( System.currentTimeMillis() );
	
	}

	public String getDurataSec()
	{
		return String.valueOf( getDurataSecLong() );
	}

	/**
	 * @param counter iterazione a partire da 1
	 */
	public String getEtaSec( long totIter, long counter )
	{
		return String.valueOf( getEtaSecLong( totIter, counter ) );
	}

	public long getDurataSecLong()
	{
		long secs = 0;
		// getTStart supplies a start of now if none was set, while an unset stop is passed on as
		// null.
		secs = DBAdapter.getTimestampDiff( getTStart(), getTStop() );
		return secs;
	}

	public String getEtaHourMin( long totIter, long counter )
	{

		return secToTempoHourMin( getEtaSecLong( totIter, counter ) );
	}

	public boolean isStarted()
	{

		// Running only between start() and stop(): a fresh timer and a stopped one both report
		// false.
		if ( tStart != null && tStop == null )
		{
			return true;
		} else
			return false;
	}

	public static String secToTempoHourMin( long tempoInSecondi )
	{
		// Example: 90061 seconds gives "1 gg 1 h 1 min 1 sec"; 3661 drops the day part and gives
		// "1 h 1 min 1 sec". Hours and minutes are printed even when zero.
		long giorni = tempoInSecondi / ( 60 * 60 * 24 );
		long ore = ( tempoInSecondi % ( 60 * 60 * 24 ) ) / ( 60 * 60 );
		long minuti = ( tempoInSecondi % ( 60 * 60 ) ) / 60;
		long secondi = tempoInSecondi % 60;
		
		StringBuilder risultato = new StringBuilder();
		if ( giorni > 0 )
		{
			risultato.append( giorni ).append( " gg " );
		}
		risultato.append( ore ).append( " h " );
		risultato.append( minuti ).append( " min " );
		risultato.append( secondi ).append( " sec" );
		
		return risultato.toString();
	}

	public java.sql.Timestamp getTStart()
	{
		// Reading the start of a never-started timer fixes it at the current moment, so later
		// durations are measured from this first read.
		if ( tStart == null )
		{
			tStart = new java.sql.Timestamp( System.currentTimeMillis() );
		}
		return tStart;
	}

	public java.sql.Timestamp getTStop()
	{
		return tStop;
	}

	public String getEta( long totIter, long counter )
	{
		long etaSec = getEtaSecLong( totIter, counter );
		// Only estimates longer than a minute also show the expected end time, computed as now
		// plus the estimate.
		if ( etaSec > 60 )
		{
			Timestamp now = Timestamp.from( Instant.now() );
			Timestamp timestampFinale = new Timestamp( now.getTime() + ( etaSec * 1000 ) );
			return "Start: " + getTimestampFormat().format( this.getTStart() ) + " - ETA: " + Timer.secToTempoHourMin( etaSec ) + " - END: " + getTimestampFormat().format( timestampFinale );
		} else
		{
			return "Start: " + getTimestampFormat().format( this.getTStart() ) + " - ETA: " + Timer.secToTempoHourMin( etaSec );
		}
	}

	public long getDurataMilliSec()
	{
		long msecs = 0;
		// While not stopped, the duration runs up to the current time, so it can be read during a
		// running job.
		if ( tStop == null )
		{
			msecs = System.currentTimeMillis() - getTStart().getTime();
		} else
		{
			msecs = tStop.getTime() - getTStart().getTime();
		}

		return msecs;
	}

	/**
	 * @param counter  da 1 a N
	 */
	public long getEtaSecLong( long totIter, long counter )
	{
		long secs = getDurataSecLong();
		// counter is clamped to at least 1, so the division below never divides by zero.
		counter = ( counter <= 0 ? 1 : counter );
		// Estimate = (totIter - counter) * elapsed / counter. Example: 100 iterations with 20 done
		// in 40 seconds gives 80 * 40 / 20 = 160 seconds; the cast drops any fraction.
		DoubleOperator dop = new DoubleOperator( totIter, 2 );
		dop.subtract( counter );
		dop.multiply( secs );
		dop.divide( counter );

		return (long) dop.getResult();
	}

	public String getDurata()
	{
		return "\n\n--------------------------------------------------\nPartenza: " + getTStart() + 
				"\nFine    : " + getTStop() + "\nDurata: " + secToTempoHourMin( getDurataSecLong() )+"\n";
	}
	
	public String getDurataHourMin()
	{
		return secToTempoHourMin( getDurataSecLong() );
	}

	public SimpleDateFormat getTimestampFormat()
	{
		// Created once per timer and reused; SimpleDateFormat is not thread-safe, so one Timer
		// should not format from several threads at once.
		if ( tsf == null )
		{
			tsf = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
		}
		return tsf;
	}

}
