package it.quamezo.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** DoubleOperator.
 * Classe per la gestione e operazioni su double con arrotondamenti ecc.
 */
public class DoubleOperator
{
	/**
	 * Mutable: each operation replaces this value with a new BigDecimal.
	 */
	private BigDecimal value;

	public DoubleOperator()
    {
        super();
        setValue( new BigDecimal("0") );
    }

	/**
	 * @param double value
	 */
	public DoubleOperator(double l_value)
    {
        super();
        // Building from String.valueOf keeps the short decimal form, so 0.1 becomes exactly 0.1
        // and not the full binary expansion.
        setValue( new BigDecimal( String.valueOf(l_value)) );
    }

    /**
	 * @param double value
	 */
	public DoubleOperator(double l_value, int numDecimali )
    {
        super();
        // costruzione da String per evitare l'imprecisione di new BigDecimal(double)
        setValue( new BigDecimal( String.valueOf(l_value)) );
        // HALF_DOWN at 2 places turns 2.345 into 2.34 and 2.346 into 2.35.
        setScale(numDecimali,RoundingMode.HALF_DOWN);
    }

	/**
	 * @param String value
	 */
	public DoubleOperator(String l_value)
    {
        super();
        setValue( new BigDecimal(l_value) );
    }

	/**
	 * @param float value
	 */
	public DoubleOperator(float l_value)
    {
        super();
        setValue( new BigDecimal( String.valueOf(l_value)) );
    }

    
	/**
	 * Costruttore di double operator con round
	 * @param double value
	 */
	public DoubleOperator(double l_value, int l_scale,int l_round)
    {
        super();
 
        setValue( new BigDecimal( String.valueOf(l_value)) );
        setScale(l_scale,l_round);

    }    
    

	/**
	 * @see java.math.BigDecimal
	 * @param float value
	 */
	public void add(float l_value)
    {
		add(String.valueOf(l_value));
    }

	/**
	 * @see java.math.BigDecimal
	 * @param double value
	 */
	public void add(double l_value)
    {
		add(String.valueOf(l_value));
    }

	/**
	 * @see java.math.BigDecimal
	 * @param long value
	 */
	public void add(long l_value)
    {
		add(String.valueOf(l_value));
    }

	/**
	 * @see java.math.BigDecimal
	 * @param int value
	 */
	public void add(int l_value)
    {
		add(String.valueOf(l_value));
    }
	
	/**
	 * @see java.math.BigDecimal
	 * @param String value
	 */
	private void add(String l_value)
    {
    	BigDecimal temp = new BigDecimal(l_value);
        
        setValue( getValue().add( temp  )) ;
    }   

	/**
	 * @see java.math.BigDecimal
	 * @param DoubleOperator value
	 */
	public void add(DoubleOperator l_value)
    {
		add( l_value.getResult());
    }	

	/**
	 * @see java.math.BigDecimal
	 * @param double value
	 */
	public void divide(double l_value)
    {
    	BigDecimal temp = new BigDecimal(String.valueOf(l_value));
        
        // Without a scale the result keeps this value's scale, so 1.00 divided by 3.0 gives 0.33.
        // A zero divisor throws ArithmeticException.
        setValue( getValue().divide( temp , RoundingMode.HALF_DOWN )) ;

    }
	/**
	 * @see java.math.BigDecimal
	 * @param float value
	 */
	public void divide(float l_value)
    {
    	BigDecimal temp =new BigDecimal(String.valueOf(l_value));
        
        setValue( getValue().divide( temp, RoundingMode.HALF_DOWN )) ;

    }
	

	/**
	 * @see java.math.BigDecimal
	 * @param double value
	 */
	public void divide(double l_value,int l_scale,int l_round)
    {
		divide(String.valueOf(l_value),l_scale,l_round);

    }

    
	/**
	 * @see java.math.BigDecimal
	 * @param float value
	 */
	public void divide(float l_value,int l_scale,int l_round)
    {
		divide(String.valueOf(l_value),l_scale,l_round);

    }    

	/**
	 * @see java.math.BigDecimal
	 * @param int value
	 */
	public void divide(int l_value,int l_scale,int l_round)
    {
		divide(String.valueOf(l_value),l_scale,l_round);

    }
	
	/**
	 * @see java.math.BigDecimal
	 * @param long value
	 */
	public void divide(long l_value,int l_scale,int l_round)
    {
		divide(String.valueOf(l_value),l_scale,l_round);

    }
	
	/**
	 * @see java.math.BigDecimal
	 * @param DoubleOperator value
	 */
	public void divide(DoubleOperator l_value)
    {
		// The DoubleOperator overloads pass through getResult(), so the operand is cut to double
		// precision first.
		divide(l_value.getResult());

    }    

	/**
	 * @see java.math.BigDecimal
	 * @param String value
	 */
	private void divide(String l_value,int l_scale,int l_round)
    {
		BigDecimal temp= new BigDecimal(l_value);
		setValue( getValue().divide( temp , l_scale,l_round)) ;       

    }        
	
	/**
	 * Return the result
	 * @return double  
	 */
	public double getResult()
    {
		return getValue().doubleValue();   
    }

	/**
	 * Return the value
	 * @return BigDecimal  
	 */
	public BigDecimal getValue()
    {
		return (value ==null ? new BigDecimal("0,0") : value);
    }

	/**
	 * @see java.math.BigDecimal
	 * @param int value
	 */
	public void movePointLeft(int n)
    {
    	setValue( getValue().movePointLeft( n )) ;
    }

	/**
	 * @see java.math.BigDecimal
	 * @param int value
	 */
	public void movePointRight(int n)
    {
        setValue( getValue().movePointRight(n) );
    }

	/**
	 * @see java.math.BigDecimal
	 * @param double value
	 */
	public void multiply(double l_value)
    {
    	multiply(String.valueOf(l_value));
    }

	/**
	 * @see java.math.BigDecimal
	 * @param float value
	 */
	public void multiply(float l_value)
    {
		multiply(String.valueOf(l_value));
    }

	/**
	 * @see java.math.BigDecimal
	 * @param int value
	 */
	public void multiply(int l_value)
    {
		multiply(String.valueOf(l_value));
    }

	/**
	 * @see java.math.BigDecimal
	 * @param long value
	 */
	public void multiply(long l_value)
    {
		multiply(String.valueOf(l_value));
    }


	/**
	 * @see java.math.BigDecimal
	 * @param DoubleOperator value
	 */
	public void multiply(DoubleOperator l_value)
    {
		multiply(l_value.getResult());
    }
	
	/**
	 * @see java.math.BigDecimal
	 * @param String value
	 */
	private void multiply(String l_value)
    {
    	BigDecimal temp = new BigDecimal(l_value);
        
        setValue( getValue().multiply( temp )) ;
    }
    
	/**
	 * Arrotonda a 2 cifre decimali con HALF_DOWN.
	 * @param double value
	 */
	public static double round(double doubleValue)
    {
		// Two places with HALF_DOWN, so 2.345 becomes 2.34.
		return round(doubleValue,2,RoundingMode.HALF_DOWN);
    }	
	
	/**
	 * @see java.math.BigDecimal round
	 * @param doubleValue valore da arrotondare
	 * @param decimalPlaces numero di cifre decimali
	 * @param roundMethod tipo di arrotondamento
	 */
	public static double round(double doubleValue,int decimalPlaces, int roundMethod)	{

		BigDecimal temp = new BigDecimal(String.valueOf( doubleValue ) );

		temp = temp.movePointRight( decimalPlaces );

		switch (roundMethod) {
			// HALF_DOWN: 2.3459 becomes 2.35, 2.345 becomes 2.34. Any other mode rounds as
			// BigDecimal does, so ROUND_DOWN turns 2.349 into 2.34.
			case BigDecimal.ROUND_HALF_DOWN: temp = temp.setScale( 0, RoundingMode.HALF_DOWN );
														break;
			default:
				temp = temp.setScale( 0, RoundingMode.valueOf(roundMethod) );
				break;
		}

		temp = new BigDecimal( temp.longValue() );

		temp = temp.movePointLeft( decimalPlaces );

		return temp.doubleValue();
	}    
    
	/**
	 * @see java.math.BigDecimal round
	 * @param doubleValue valore da arrotondare
	 * @param decimalPlaces numero di cifre decimali
	 * @param roundMethod tipo di arrotondamento
	 */
	public static double round(double doubleValue,int decimalPlaces, RoundingMode roundMethod)	{

		BigDecimal temp = new BigDecimal(String.valueOf( doubleValue ) );

		temp = temp.movePointRight( decimalPlaces );

		// Rounds to whole units with the mode given by the enum.
		if (roundMethod != null) {
			 temp = temp.setScale( 0, roundMethod );
		}

		temp = new BigDecimal( temp.longValue() );

		temp = temp.movePointLeft( decimalPlaces );

		return temp.doubleValue();
	}  

	/**
	 * @see java.math.BigDecimal
	 * @param int value
	 */
	public void setScale(int scale,int round)
    {
        // Takes the int rounding constants of BigDecimal. An invalid constant throws
        // IllegalArgumentException.
        this.setValue(getValue().setScale( scale, round )) ;
    }	
	/**
	 * @see java.math.BigDecimal
	 * @param RoundingMode value
	 */
	public void setScale(int scale,RoundingMode round)
    {
        this.setValue(getValue().setScale( scale, round )) ;
    }	

    /**
	 * @see BigDecimal
	 * @param BigDecimal value
	 */
	private void setValue(BigDecimal newValue)
    {
        this.value = newValue;
    }
	
	/**
	 * @see java.math.BigDecimal
	 * @param double value
	 */
	public void subtract(double l_value)
    {
		subtract(String.valueOf(l_value));
    }
	/**
	 * @see java.math.BigDecimal
	 * @param String value
	 */
	private void subtract(String l_value)
    {
    	BigDecimal temp = new BigDecimal(String.valueOf(l_value));
        
        setValue( getValue().subtract( temp  )) ;
    }	

	/**
	 * @see java.math.BigDecimal
	 * @param float value
	 */
	public void subtract(float l_value)
    {
		subtract(String.valueOf(l_value));
    }
	/**
	 * @see java.math.BigDecimal
	 * @param long value
	 */
	public void subtract(long l_value)
    {
		subtract(String.valueOf(l_value));
    }    
	/**
	 * @see java.math.BigDecimal
	 * @param int value
	 */
	public void subtract(int l_value)
    {
		subtract(String.valueOf(l_value));
    }
	/**
	 * @see java.math.BigDecimal
	 * @param DoubleOperator value
	 */
	public void subtract(DoubleOperator l_value)
    {
		subtract(l_value.getResult());
    }	    

}
