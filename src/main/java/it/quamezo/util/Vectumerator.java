/*
 * A Vector that also serves as its own Enumeration, with a cursor that walks the loaded elements
 * forward or backward, plus paging figures and running column totals. Each nextElement call
 * advances the cursor. If columnToSum names columns separated by ';', it also calls the matching
 * no-argument getters on the returned element by reflection and adds Double, Float and Long values
 * to a grand total and a partial total per column. The paging methods combine a declared total
 * record count, a page size and a page number; a declared total of 0 falls back to the number of
 * loaded elements.
 */
package it.quamezo.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Vectumerator<E> extends Vector<E> implements Enumeration<E>, Serializable
{
	private static final long	serialVersionUID	= -6720522069312411496L;

	public Vectumerator()
	{
		super();
	}

	public Vectumerator(int initialCapacity)
	{
		super(initialCapacity);
	}

	public Vectumerator(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	/**
	 * Drains the given enumeration, copying its elements in order; the enumeration is exhausted
	 * afterward.
	 */
	public Vectumerator(Enumeration<E> enu)
	{
		while(enu.hasMoreElements())
		{
			this.add(enu.nextElement());
		}
	}
	public int getIndex()
	{
		return i;
	}

	public int getPageNumber()
	{
		return (pageNumber==0?1:pageNumber);
	}

	public int getPageRow()
	{
		return pageRow;
	}

	private Vectumerator<E> getThis()
	{
		// Every hasMoreElements call trims the capacity as a side effect; the elements and the
		// cursor are unchanged.
		if (capacity() > elementCount)
		{
			this.trimToSize();
		}
		return this;
	}
	public int getTotNumberOfPages()
	{
		// Example: 45 records with 20 rows per page gives ceil(2.25) = 3 pages; a page size of 0
		// puts everything on one page.
		return ( pageRow == 0 ? 1 : (int) Math.ceil( (double) getTotNumberOfRecords() / pageRow ) );
	}

	public int getTotNumberOfRecords()
	{
		return ( totNumberOfRecords == 0 ? this.size() : totNumberOfRecords );
	}

	public boolean hasMoreElements()
	{
		if (i < getThis().elementCount)
		{
			return true;
		} else
			return false;
	}

	public boolean hasMoreRecords()
	{
		// Page number 0 counts as page 1, so with 3 pages this stays true until the page number
		// reaches 3.
		return ( getTotNumberOfPages() > getPageNumber() );
	}

	public boolean isEmpty()
	{
		// Based on the declared total, not on the loaded elements: after setTotNumberOfRecords(10)
		// it reports non-empty even with nothing loaded, and with no declared total it follows
		// size().
		return ( getTotNumberOfRecords() > 0 ? false : true );
	}

	public void setOrderBackward()
	{
		orderForward = false;
	}

	public void setOrderForward()
	{
		orderForward = true;
	}

	public void moveFirst()
	{
		setIndex(0);
	}

	public E nextElement()
	{
		if (hasMoreElements())
		{
			E ret = null;
			// Backward reading counts from the last element: with 5 elements, cursor 0 returns
			// index 4 and cursor 4 returns index 0.
			if (orderForward)
			{
				ret = elementAt(i);
			} else
			{
				// Backward order indexes from the number of rows loaded.
				ret = elementAt((elementCount - i - 1));
			}
			i++;
			// do sum columns

			if (getColumnToSum() != null && !getColumnToSum().isEmpty())
			{
				StringTokenizer st = new StringTokenizer(getColumnToSum() + COLUMN_DELIMITER, COLUMN_DELIMITER);
				try
				{
					while (st.hasMoreTokens())
					{
						String currentColumn = st.nextToken().trim();

						// A column named amount becomes getAmount: the first letter is upper-cased
						// and the rest kept as is.
						String getMethodName = "get" + currentColumn.substring(0, 1).toUpperCase() + currentColumn.substring(1);

						Method getMth = ret.getClass().getMethod(getMethodName, (Class[]) null);
						Object ctsObj = getMth.invoke(ret, (Object[]) null);
						addSumResult(currentColumn, ctsObj);

					}
				} catch (Exception e)
				{
					// A failing getter is printed and skips the remaining columns for this
					// element, but the element is still returned.
					e.printStackTrace();
				}
			}
			return ret;

		}
		// Past the end this returns null instead of throwing.
		return null;
	}

	public void setIndex(int newI)
	{
		// No bounds check is made; hasMoreElements simply compares the cursor to the element
		// count.
		i = newI;
	}

	public void setPageNumber(int newPageNumber)
	{
		pageNumber = newPageNumber;
	}

	public void setPageRow(int newPageRow)
	{
		pageRow = newPageRow;
	}
	public void setTotNumberOfRecords(int newTotNumberOfRecords)
	{
		totNumberOfRecords = newTotNumberOfRecords;
	}

	private String				columnToSum;
	private Hashtable<String, Double>	sumResults;
	private Hashtable<String, Double>	sumPartialResults;
	/**
	 * Number of elements already returned in either direction; when reading backward it is not the
	 * index of an element.
	 */
	private int					i	= 0;
	private int totNumberOfRecords;
	private boolean				fetchedAllRows = true;
	private int					pageRow;
	private String				queryTime;
	private int					pageNumber;
	private boolean				orderForward = true;

	public String getColumnToSum()
	{
		return columnToSum;
	}

	public void setColumnToSum(String columnToSum)
	{
		this.columnToSum = columnToSum;
	}

	private Hashtable<String, Double>	getSumResults()
	{
		if (sumResults == null)
		{
			sumResults = new Hashtable<String, Double>();
		}

		return sumResults;
	}
	private Hashtable<String, Double>	getSumPartialResults()
	{
		if (sumPartialResults == null)
		{
			sumPartialResults = new Hashtable<String, Double>();
		}

		return sumPartialResults;
	}
	public double getSumResult(String theColumn)
	{

		// An unknown column is stored with 0 on its first read, so from then on it appears among
		// the stored totals.
		if (getSumResults().containsKey(theColumn))
		{
			return ( getSumResults().get(theColumn)).doubleValue();
		}
		else
		{
			getSumResults().put(theColumn,(ZERO_DOUBLE));
		}
		return 0;
	}
	public double getSumPartialResult(String theColumn)
	{

		if (getSumPartialResults().containsKey(theColumn))
		{
			return ( getSumPartialResults().get(theColumn)).doubleValue();
		}
		else
		{
			getSumPartialResults().put(theColumn,(ZERO_DOUBLE));
		}
		return 0;
	}
	public void setSumResult(String theColumn, double theValue)
	{
		getSumResults().put(theColumn, new Double(theValue));
	}
	public void setSumPartialResult(String theColumn, double theValue)
	{
		getSumPartialResults().put(theColumn, new Double(theValue));
	}

	public void resetPartialResults(String theColumn)
	{
		// Removing the key restarts this column's partial total at 0 from the next element on.
		getSumPartialResults().remove(theColumn);
		
	}
	/**
	 * Needs at least one element already read (i >= 1), because the elementAt call is outside the try
	 * block. The partial totals restart from the element last returned.
	 */
	public void resetAllPartialResults()
	{
		sumPartialResults=null;
		Object ret = elementAt(orderForward ? i-1 : elementCount - i);

		StringTokenizer st = new StringTokenizer(getColumnToSum() + COLUMN_DELIMITER, COLUMN_DELIMITER);
		try
		{
			while (st.hasMoreTokens())
			{
				String currentColumn = st.nextToken().trim();

				String getMethodName = "get" + currentColumn.substring(0, 1).toUpperCase() + currentColumn.substring(1);

				Method getMth = ret.getClass().getMethod(getMethodName, (Class[]) null);
				Object ctsObj = getMth.invoke(ret, (Object[]) null);
				// The partial totals restart from the last element's values rather than from 0;
				// columns whose values are of any other type stay absent and begin again from 0.
				if ( ctsObj instanceof Double)
				{
					setSumPartialResult(currentColumn, ( (Double) ctsObj ) );
				} else if ( ctsObj instanceof Float)
				{
					setSumPartialResult(currentColumn, ( (Float) ctsObj ).doubleValue() );
				} else if ( ctsObj instanceof Long)
				{
					long b = ( (Long) ctsObj );
					setSumPartialResult(currentColumn, b );
				}
				

			} //fine while
		} catch (Exception e)
		{
			e.printStackTrace();
		}


	}
	private void addSumResult(String currentColumn, Object ctsObj)
	{
		// Values of any other type, Integer included, are ignored by both totals.
		if ( ctsObj instanceof Double)
		{
			DoubleOperator dop = new DoubleOperator(getSumResult(currentColumn));
			dop.add(( (Double) ctsObj ).doubleValue());
			setSumResult(currentColumn, dop.getResult());
			dop = new DoubleOperator(getSumPartialResult(currentColumn));
			dop.add(( (Double) ctsObj ).doubleValue());
			setSumPartialResult(currentColumn, dop.getResult());
		} else if ( ctsObj instanceof Float)
		{
			DoubleOperator dop = new DoubleOperator(getSumResult(currentColumn));
			dop.add(( (Float) ctsObj ).floatValue());
			setSumResult(currentColumn, dop.getResult());
			dop = new DoubleOperator(getSumPartialResult(currentColumn));
			dop.add(( (Float) ctsObj ).doubleValue());
			setSumPartialResult(currentColumn, dop.getResult());
		} else if ( ctsObj instanceof Long)
		{
			// Long values are added in long arithmetic and stored back as doubles.
			long a = (long) getSumResult(currentColumn);
			long b = ( (Long) ctsObj );
			setSumResult(currentColumn, a + b);
			
			a = (long) getSumPartialResult(currentColumn);
			setSumPartialResult(currentColumn, a + b);
		}
		
	}
	/**
	 * @return the fetchedAllRows
	 */
	public boolean isFetchedAllRows()
	{
		return fetchedAllRows;
	}
	/**
	 * @param fetchedAllRows the fetchedAllRows to set
	 */
	public void setFetchedAllRows(boolean fetchedAllRows)
	{
		this.fetchedAllRows = fetchedAllRows;
	}
	/**
	 * @return the totNumberFetchedRecord
	 */
	public int getTotNumberFetchedRecord()
	{
		// Number of elements actually loaded, unlike the declared total behind
		// getTotNumberOfRecords.
		return this.size();
	}
	public String getQueryTime()
	{
		// Never null: an unset time reads as an empty string.
		return ( queryTime==null?"":queryTime.trim() );
	}
	public void setQueryTime( String queryTime )
	{
		this.queryTime = queryTime;
	}
	private static String		COLUMN_DELIMITER	= ";";
	private static Double ZERO_DOUBLE = new Double(0);
}
