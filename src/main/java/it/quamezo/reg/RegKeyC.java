/*
 * Command codes 1 and 2, RegKey entry names whose suffix (_L, _D, _I, _S) matches the getter used
 * to read them, and values 0 to 2 for K_TIPOLIC_I.
 */
package it.quamezo.reg;

public interface RegKeyC {

	public static final int CMD_LOG=1;
	public static final int CMD_ATTIVA=2;

	public static final String K_CUSTOMERNUMBER_L="_CN_";
	public static final String K_DATASCADENZA_D="_DS_";
	public static final String K_TIPOLIC_I="_TL_";
	public static final String K_LICENZA_S="_LIC";
	public static final String K_MAXHITS_L="_MH_";
	
	public static final int TL_DEVEL=0;
	public static final int TL_UNLIMITED=1;
	public static final int TL_TIME=2;
	
}
