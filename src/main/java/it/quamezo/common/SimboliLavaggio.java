/*
 * Holds one chosen laundry care symbol code per category and maps codes to SimboloLavaggio entries
 * carrying a description. Codes are grouped by hundreds: 0 is no symbol, 1xx washing, 2xx
 * bleaching, 3xx drying, 4xx ironing, 5xx dry cleaning, 6xx professional water washing and 7xx
 * natural drying. Every instance shares one static table built on first use; single-symbol getters
 * look up the stored code there, and list getters walk a contiguous range of codes. The two
 * completeness checks consider only the washing, bleaching, drying, ironing and dry-cleaning
 * codes.
 */
package it.quamezo.common;

import it.quamezo.util.Vectumerator;

import java.util.Enumeration;
import java.util.Hashtable;

public class SimboliLavaggio {

	/**
	 * A fresh object holds 0 here and in every other code field, and 0 is itself a table key
	 * (NESSUN_SIMBOLO), so an untouched category resolves to the "Nessun Simbolo" entry rather
	 * than a blank symbol.
	 */
	private long lavaggio;
	private long candeggio;
	private long stiratura;
	private long pulituraSecco;
	private long asciugatura;
	private long asciugaturaNaturale;
	
	
	/**
	 * Static, so one table keyed by code as a Long is shared by all instances; it stays null until
	 * the first getDbSimboli call.
	 */
	private static Hashtable<Long, SimboloLavaggio> dbSimboli = null; 
	
	public static final int	NESSUN_SIMBOLO								= 0;
	
	/**
	 * Washing codes run from 101 to 115 with no gaps; getLavaggi walks exactly from LAVAGGIO_NO to
	 * LAVAGGIO_DELICATO_MAX_95_2, so a code added past 115 is left out of that list unless the
	 * upper bound changes.
	 */
	public static final int LAVAGGIO_NO									= 101;
	public static final int LAVAGGIO_A_MANO 							= 102;
	
	public static final int LAVAGGIO_DELICATO_MAX_30_1					= 103;
	public static final int LAVAGGIO_DELICATO_MAX_30_2					= 104;
	public static final int LAVAGGIO_DELICATO_MAX_30_3					= 105;
	
	public static final int LAVAGGIO_DELICATO_MAX_40_1					= 106;
	public static final int LAVAGGIO_DELICATO_MAX_40_2					= 107;
	public static final int LAVAGGIO_DELICATO_MAX_40_3					= 108;
	
	public static final int LAVAGGIO_DELICATO_MAX_50_1					= 109;
	public static final int LAVAGGIO_DELICATO_MAX_50_2					= 110;
	
	public static final int LAVAGGIO_DELICATO_MAX_60_1					= 111;
	public static final int LAVAGGIO_DELICATO_MAX_60_2					= 112;
	
	public static final int LAVAGGIO_DELICATO_MAX_70_1					= 113;
	
	public static final int LAVAGGIO_DELICATO_MAX_95_1					= 114;
	public static final int LAVAGGIO_DELICATO_MAX_95_2					= 115;
	
	/**
	 * The 6xx codes, like the 7xx natural drying codes below, lie outside every range the list
	 * getters walk, so among the lists they appear only in getTuttiSimboli.
	 */
	public static final int LAVAGGIO_ACQUA_PROFESSIONALE_1				= 601;
	public static final int LAVAGGIO_ACQUA_PROFESSIONALE_2				= 602;
	public static final int LAVAGGIO_ACQUA_PROFESSIONALE_3				= 603;

	
	
	/**
	 * The first and last constant of each group are the bounds of its list getter, e.g.
	 * getCandeggi walks 201 to 204.
	 */
	public static final int CANDEGGIO_NO								= 201;
	public static final int CANDEGGIO_CLORO_E_PERBORATO					= 202;
	public static final int CANDEGGIO_SOLO_PERBORATO					= 203;
	public static final int CANDEGGIO_CON_CLORO							= 204;

	public static final int ASCIUGARE_NO								= 301;
	public static final int ASCIUGARE_TEMP_INF_60						= 302;
	public static final int ASCIUGARE_ALTA_TEMP							= 303;
	public static final int ASCIUGARE_SI								= 304;
	
	public static final int ASCIUGARE_NATURALE_1						= 701;
	public static final int ASCIUGARE_NATURALE_2						= 702;
	public static final int ASCIUGARE_NATURALE_3						= 703;
	public static final int ASCIUGARE_NATURALE_4						= 704;
	public static final int ASCIUGARE_NATURALE_5						= 705;
	public static final int ASCIUGARE_NATURALE_6						= 706;
	
	public static final int STIRO_NO									= 401;
	public static final int STIRO_BASSA_TEMP							= 402;
	public static final int STIRO_MEDIA_TEMP							= 403;
	public static final int STIRO_ALTA_TEMP								= 404;
	
	public static final int PULITURA_NO									= 501;
	public static final int PULITURA_TUTTI_I_SOLVENTI_1					= 502;
	public static final int PULITURA_TUTTI_I_SOLVENTI_IN_USO_A			= 503;
	public static final int PULITURA_BENZIA_AVIO_E_R113					= 504;
	public static final int PULITURA_BENZIA_AVIO_E_R113_CON_LIMITI_TEMP_UMIDITA	= 505;
	public static final int PULITURA_IDROC_E_TRIFLUORO_TRICLOROETANO	= 506;
	public static final int PULITURA_IDROC_E_TRIFLUORO_TRICLOROETANO_CON_LIMITI	= 507;
	

	/**
	 * Kept, like asciugaturaNaturale, as a plain code: its getter returns the number rather than a
	 * looked-up symbol, and neither field counts in hasTuttiISimboli or hasAlmenoUnSimbolo.
	 */
	private long lavaggioProfessionale;
	
	
	public SimboliLavaggio() {
		// Builds the shared table as soon as the first instance is created.
		getDbSimboli();
	}

	/**
	 * Returns the shared table entry for the stored code; a code missing from the table, such as
	 * 999, yields a new SimboloLavaggio with code 0 and a null description. The entry is the
	 * shared instance, so calling its setters changes it for every SimboliLavaggio; the other
	 * single-symbol getters work the same way.
	 */
	public SimboloLavaggio getAsciugatura() {
		if(getDbSimboli().containsKey(new Long(asciugatura))) {
			return getDbSimboli().get(new Long(asciugatura));
		} else {
			return new SimboloLavaggio();
		}
	}
	
	public Vectumerator<SimboloLavaggio> getAsciugature() {
		// Walks 301 to 304, giving the four drying entries in code order.
		return getSimboli(ASCIUGARE_NO, ASCIUGARE_SI);
	}
	
	public Vectumerator<SimboloLavaggio> getCandeggi() {
		return getSimboli(CANDEGGIO_NO, CANDEGGIO_CON_CLORO);
	}
	
	public SimboloLavaggio getCandeggio() {
		if(getDbSimboli().containsKey(new Long(candeggio))) {
			return getDbSimboli().get(new Long(candeggio));
		} else {
			return new SimboloLavaggio();
		}
	}
	
	private Hashtable<Long, SimboloLavaggio> getDbSimboli() {
		// The table is filled only while dbSimboli is null; later calls find it set and reuse the
		// same 44 entries, each stored under a key equal to its own code.
		if(dbSimboli == null) {
			dbSimboli = new Hashtable<Long, SimboloLavaggio>(40);
			
			dbSimboli.put(new Long(NESSUN_SIMBOLO), new SimboloLavaggio(NESSUN_SIMBOLO, "Nessun Simbolo"));
			
			dbSimboli.put(new Long(LAVAGGIO_NO), new SimboloLavaggio(LAVAGGIO_NO, "Non Lavare"));
			dbSimboli.put(new Long(LAVAGGIO_A_MANO), new SimboloLavaggio(LAVAGGIO_A_MANO, "Lavare a mano"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_30_1), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_30_1, "Lavaggio delicato max 30\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_30_2), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_30_2, "Lavaggio delicato max 30\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_30_3), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_30_3, "Lavaggio delicato max 30\u00b0"));
			
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_40_1), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_40_1, "Lavaggio delicato max 40\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_40_2), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_40_2, "Lavaggio delicato max 40\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_40_3), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_40_3, "Lavaggio delicato max 40\u00b0"));
			
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_50_1), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_50_1, "Lavaggio delicato max 50\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_50_2), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_50_2, "Lavaggio delicato max 50\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_60_1), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_60_1, "Lavaggio delicato max 60\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_60_2), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_60_2, "Lavaggio delicato max 60\u00b0"));
			
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_70_1), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_70_1, "Lavaggio delicato max 70\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_95_1), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_95_1, "Lavaggio delicato max 95\u00b0"));
			dbSimboli.put(new Long(LAVAGGIO_DELICATO_MAX_95_2), new SimboloLavaggio(LAVAGGIO_DELICATO_MAX_95_2, "Lavaggio delicato max 95\u00b0"));

			
			dbSimboli.put(new Long(CANDEGGIO_NO), new SimboloLavaggio(CANDEGGIO_NO, "Non Candeggiabile"));
			dbSimboli.put(new Long(CANDEGGIO_CLORO_E_PERBORATO), new SimboloLavaggio(CANDEGGIO_CLORO_E_PERBORATO, "Ammesso candeggio cloro e perborato"));
			dbSimboli.put(new Long(CANDEGGIO_SOLO_PERBORATO), new SimboloLavaggio(CANDEGGIO_SOLO_PERBORATO, "Ammesso candeggio solo perborato"));
			dbSimboli.put(new Long(CANDEGGIO_CON_CLORO), new SimboloLavaggio(CANDEGGIO_CON_CLORO, "Ammesso candeggio con cloro"));
			
			dbSimboli.put(new Long(ASCIUGARE_NO), new SimboloLavaggio(ASCIUGARE_NO, "Non Asciugare"));
			dbSimboli.put(new Long(ASCIUGARE_TEMP_INF_60), new SimboloLavaggio(ASCIUGARE_TEMP_INF_60, "Temperatura inferiore a 60\u00b0"));
			dbSimboli.put(new Long(ASCIUGARE_ALTA_TEMP), new SimboloLavaggio(ASCIUGARE_ALTA_TEMP, "Alta Temperatura"));
			dbSimboli.put(new Long(ASCIUGARE_SI), new SimboloLavaggio(ASCIUGARE_SI, "Asciugare"));

			dbSimboli.put(new Long(STIRO_NO), new SimboloLavaggio(STIRO_NO, "Non stirare"));
			dbSimboli.put(new Long(STIRO_BASSA_TEMP), new SimboloLavaggio(STIRO_BASSA_TEMP, "Bassa Temperatura"));
			dbSimboli.put(new Long(STIRO_MEDIA_TEMP), new SimboloLavaggio(STIRO_MEDIA_TEMP, "Media Temperatura"));
			dbSimboli.put(new Long(STIRO_ALTA_TEMP), new SimboloLavaggio(STIRO_ALTA_TEMP, "Alta temperatura"));
			
			dbSimboli.put(new Long(PULITURA_NO), new SimboloLavaggio(PULITURA_NO, "Non pulire a secco"));
			dbSimboli.put(new Long(PULITURA_TUTTI_I_SOLVENTI_1), new SimboloLavaggio(PULITURA_TUTTI_I_SOLVENTI_1, "Tutti i solventi"));
			dbSimboli.put(new Long(PULITURA_TUTTI_I_SOLVENTI_IN_USO_A), new SimboloLavaggio(PULITURA_TUTTI_I_SOLVENTI_IN_USO_A, "Tutti i solventi in uso"));
			dbSimboli.put(new Long(PULITURA_BENZIA_AVIO_E_R113), new SimboloLavaggio(PULITURA_BENZIA_AVIO_E_R113, "Benzina Avio e R113"));
			dbSimboli.put(new Long(PULITURA_BENZIA_AVIO_E_R113_CON_LIMITI_TEMP_UMIDITA), new SimboloLavaggio(PULITURA_BENZIA_AVIO_E_R113_CON_LIMITI_TEMP_UMIDITA, "Benzina Avio e R113 nel rispetto dei limiti di temperatura e umidita'"));
			dbSimboli.put(new Long(PULITURA_IDROC_E_TRIFLUORO_TRICLOROETANO), new SimboloLavaggio(PULITURA_IDROC_E_TRIFLUORO_TRICLOROETANO, "Lavaggio con idrocarburi e trifluoro-tricloroetano"));
			dbSimboli.put(new Long(PULITURA_IDROC_E_TRIFLUORO_TRICLOROETANO_CON_LIMITI), new SimboloLavaggio(PULITURA_IDROC_E_TRIFLUORO_TRICLOROETANO_CON_LIMITI, "Lavaggio con idrocarburi e trifluoro-tricloroetano nel rispetto dei limiti di temperatura e umidita'"));

			dbSimboli.put(new Long(LAVAGGIO_ACQUA_PROFESSIONALE_1), new SimboloLavaggio(LAVAGGIO_ACQUA_PROFESSIONALE_1, "Lavaggio ad acqua professionale"));
			dbSimboli.put(new Long(LAVAGGIO_ACQUA_PROFESSIONALE_2), new SimboloLavaggio(LAVAGGIO_ACQUA_PROFESSIONALE_2, "Lavaggio ad acqua professionale"));
			dbSimboli.put(new Long(LAVAGGIO_ACQUA_PROFESSIONALE_3), new SimboloLavaggio(LAVAGGIO_ACQUA_PROFESSIONALE_3, "Lavaggio ad acqua professionale"));
			
			dbSimboli.put(new Long(ASCIUGARE_NATURALE_1), new SimboloLavaggio(ASCIUGARE_NATURALE_1, "Asciugatura Naturale"));
			dbSimboli.put(new Long(ASCIUGARE_NATURALE_2), new SimboloLavaggio(ASCIUGARE_NATURALE_2, "Asciugatura Naturale"));
			dbSimboli.put(new Long(ASCIUGARE_NATURALE_3), new SimboloLavaggio(ASCIUGARE_NATURALE_3, "Asciugatura Naturale"));
			dbSimboli.put(new Long(ASCIUGARE_NATURALE_4), new SimboloLavaggio(ASCIUGARE_NATURALE_4, "Asciugatura Naturale"));
			dbSimboli.put(new Long(ASCIUGARE_NATURALE_5), new SimboloLavaggio(ASCIUGARE_NATURALE_5, "Asciugatura Naturale"));
			dbSimboli.put(new Long(ASCIUGARE_NATURALE_6), new SimboloLavaggio(ASCIUGARE_NATURALE_6, "Asciugatura Naturale"));
			
		}
		return dbSimboli;
	}
	
	public Vectumerator<SimboloLavaggio> getLavaggi() {
		// Walks 101 to 115 and so returns 15 entries; the code-0 entry and the 6xx professional
		// codes are not included.
		return getSimboli(LAVAGGIO_NO, LAVAGGIO_DELICATO_MAX_95_2);
	}
	
	public SimboloLavaggio getLavaggio() {
		if(getDbSimboli().containsKey(new Long(lavaggio))) {
			return getDbSimboli().get(new Long(lavaggio));
		} else {
			return new SimboloLavaggio();
		}
	}

	public SimboloLavaggio getPulituraSecco() {
		if(getDbSimboli().containsKey(new Long(pulituraSecco))) {
			return getDbSimboli().get(new Long(pulituraSecco));
		} else {
			return new SimboloLavaggio();
		}
	}
	
	public Vectumerator<SimboloLavaggio> getPulitureSecco() {
		return getSimboli(PULITURA_NO, PULITURA_IDROC_E_TRIFLUORO_TRICLOROETANO_CON_LIMITI);
	}
	
	/**
	 * Looks up every int from start to end inclusive, boxed to a Long key; Hashtable.get returns
	 * null for any code absent from the range, and that null is passed to addElement. For example
	 * getSimboli(401, 404) yields the four ironing entries in code order.
	 */
	private Vectumerator<SimboloLavaggio> getSimboli(int start, int end) {
		Vectumerator<SimboloLavaggio> vec = new Vectumerator<SimboloLavaggio>();
		for (int i = start; i <= end; i++) {
			vec.addElement(getDbSimboli().get(new Long(i)));
		}
		return vec;
	}

	public SimboloLavaggio getStiratura() {
		if(getDbSimboli().containsKey(new Long(stiratura))) {
			return getDbSimboli().get(new Long(stiratura));
		} else {
			return new SimboloLavaggio();
		}
	}
	
	public Vectumerator<SimboloLavaggio> getStirature() {
		return getSimboli(STIRO_NO, STIRO_ALTA_TEMP);
	}

	/**
	 * Copies all 44 entries, including the code-0 one; the order is whatever Hashtable.elements()
	 * gives, not code order.
	 */
	public Vectumerator<SimboloLavaggio> getTuttiSimboli() {
		Vectumerator<SimboloLavaggio> vec = new Vectumerator<SimboloLavaggio>();
		Enumeration<SimboloLavaggio> enu = getDbSimboli().elements();
		while(enu.hasMoreElements()) {
			vec.addElement(enu.nextElement());
		}
		return vec;
	}

	
	public void setAsciugatura(long newAsciugatura) {
		asciugatura = newAsciugatura;
	}
	public void setCandeggio(long newCandeggio) {
		candeggio = newCandeggio;
	}
	public void setLavaggio(long newLavaggio) {
		lavaggio = newLavaggio;
	}
	public void setPulituraSecco(long newPulituraSecco) {
		pulituraSecco = newPulituraSecco;
	}
	public void setStiratura(long newStiratura) {
		stiratura = newStiratura;
	}

	public long getAsciugaturaNaturale() {
		return asciugaturaNaturale;
	}

	public void setAsciugaturaNaturale(long asciugaturaNaturale) {
		this.asciugaturaNaturale = asciugaturaNaturale;
	}

	public long getLavaggioProfessionale() {
		return lavaggioProfessionale;
	}

	public void setLavaggioProfessionale(long lavaggioProfessionale) {
		this.lavaggioProfessionale = lavaggioProfessionale;
	}

	public boolean hasTuttiISimboli() {
		// True only when all five codes are non-zero; any non-zero value counts, even one missing
		// from the table such as lavaggio 999.
		if(candeggio!=0 && asciugatura!=0  && lavaggio!=0 && pulituraSecco!=0 && stiratura!=0) {
			return true;
		}
		return false;
	}

	public boolean hasAlmenoUnSimbolo() {
		// True as soon as one of the five codes is non-zero; false only when all five still hold
		// 0.
		if(candeggio==0 && asciugatura==0  && lavaggio==0 && pulituraSecco==0 && stiratura==0) {
			return false;
		}
		return true;
	}
	
}
