/*
 * Stores blocked IP and e-mail addresses in the BLACKLIST table and looks them up. The text,
 * IP-prefix, e-mail and numeric IP-range searches each build a WHERE clause with WcString and bind
 * values into a PreparedStatement. Each then hands it to the inherited findRows or
 * findFirstRecord, and an SQLException is only passed to handleDebug. save() turns the dotted
 * ipAddress into the ipMin/ipMax pair that findByIpV4 compares against, with a zero octet widening
 * the range. Range lookups therefore depend on the bounds that save() wrote. The conversion
 * helpers parse dotted IPv4 text into octets and into 32-bit values held in a long.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class Blacklist extends DBAdapter implements Serializable {

	private static final long serialVersionUID = 5750918920606244553L;

	private long id_blacklist;
	/**
	 * 1 marks an active entry; findByCR treats both 0 and SQL null as inactive, and getAttivo
	 * shows any nonzero value as S.
	 */
	private long flgAttivo;
	private String descrizione;
	private String notaBlacklist;
	private String eMail;
	private String ipAddress;
	private long fatalCount;
	private Timestamp tmstStartCount;
	private Timestamp tmstStartBlacklist;
	/**
	 * ipMax and ipMin are the inclusive bounds of the blocked range as 32-bit numbers, written by
	 * save() from ipAddress and read by findByIpV4.
	 */
	private long ipMax;
	private long ipMin;

	public Blacklist(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public Blacklist() {
	}

	public void setId_blacklist(long newId_blackList) {
		id_blacklist = newId_blackList;
	}

	public void setFlgAttivo(long newFlgAttivo) {
		flgAttivo = newFlgAttivo;
	}

	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}

	public void setEMail(String newEMail) {
		eMail = newEMail;
	}

	public long getId_blacklist() {
		return id_blacklist;
	}

	public String getAttivo() {
		// Any nonzero flag, not only 1, yields "S".
		return (flgAttivo == 0 ? "N" : "S");
	}

	public long getFlgAttivo() {
		return flgAttivo;
	}

	public String getIpAddress() {
		return (ipAddress == null ? "" : ipAddress.trim());
	}

	public String getEMail() {
		return (eMail == null ? "" : eMail.trim());
	}

	@Override
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	@Override
	protected void deleteCascade() {
	}

	/**
	 * Each search word must appear in at least one of descrizione, ipAddress or eMail; words are
	 * ANDed, and results come newest tmstStartBlacklist first.
	 */
	public Vectumerator<Blacklist> findByCR(BlacklistCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select  A.* from BLACKLIST AS A";
		String s_Sql_Order = " order by A.tmstStartBlacklist desc";
		WcString wc = new WcString();
		ArrayList<String> params = new ArrayList<>();

		if (!CR.getSearchTxt().trim().isEmpty()) {

			// Example: "spam 10.0" gives two parenthesised groups joined by and, with six
			// parameters: "%spam%" three times, then "%10.0%" three times.
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim(), " ");
			StringBuffer txt = new StringBuffer("(");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				txt.append("(A.descrizione like ? or A.ipAddress like ? or A.eMail like ?)");
				params.add("%" + token + "%");
				params.add("%" + token + "%");
				params.add("%" + token + "%");
				if (st.hasMoreTokens()) {
					txt.append(" and ");
				}
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		// 0 selects inactive or null rows, 1 selects active rows, and any other value (BlacklistCR
		// defaults to -1) adds no flag filter.
		if (CR.getFlgAttivo() == 0) {
			wc.addWc("(A.flgAttivo is null or A.flgAttivo=0)");
		} else if (CR.getFlgAttivo() == 1) {
			wc.addWc("A.flgAttivo =1");
		}

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			// Parameters were added in the same order as their placeholders, so index i + 1 binds
			// the right value.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			return (Vectumerator<Blacklist>) findRows(stmt, pageNumber, pageRows);
		} catch (SQLException e) {
			handleDebug(e);
			// A query failure gives the shared empty result rather than null.
			return (Vectumerator<Blacklist>) AB_EMPTY_VECTUMERATOR;
		}
	}

	/**
	 * Prefix match on the stored address text, optionally limited to active rows; returns nothing,
	 * and the outcome goes through findFirstRecord on this instance.
	 */
	public void findByIp(String l_ip, boolean soloAttivo) {
		String s_Sql_Find = "select  A.* from BLACKLIST AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();

		wc.addWc("A.ipAddress like ?");

		if (soloAttivo)
			wc.addWc("A.flgAttivo=1");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			stmt.setString(1, l_ip + "%");
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	/**
	 * Looks for an active entry for a whole address or its domain; l_eMail must not be null, since
	 * indexOf is called on it.
	 */
	public void findByEmail(String l_eMail) {
		String s_Sql_Find = "select  A.* from BLACKLIST AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		ArrayList<String> params = new ArrayList<>();

		if (l_eMail.indexOf("@") > 0) {
			String temp = l_eMail.substring(l_eMail.indexOf("@"));
			wc.addWc("(A.eMail like ? or A.eMail like ?)");
			params.add(temp + "%");
			params.add("%" + l_eMail + "%");
		} else {
			wc.addWc("A.eMail like ?");
			params.add("%" + l_eMail + "%");
		}
		// Unlike findByIp, this lookup has no switch and always requires an active entry.
		wc.addWc("A.flgAttivo=1");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}
	}

	@Override
	public String getDescrizione() {
		return (descrizione == null ? "" : descrizione.trim());
	}

	public String getDescrizioneCompleta() {
		StringBuffer temp = new StringBuffer(getDescrizione());
		temp.append(" ");
		if (!getIpAddress().isEmpty()) {
			temp.append("Ip addr.: ");
			temp.append(getIpAddress());
		}
		if (!getEMail().isEmpty()) {
			temp.append(" Email addr.: ");
			temp.append(getEMail());
		}
		return temp.toString().trim();
	}

	@Override
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getNotaBlacklist() {
		return (notaBlacklist == null ? "" : notaBlacklist.trim());
	}

	public void setNotaBlacklist(String notaBlacklist) {
		this.notaBlacklist = notaBlacklist;
	}

	public long getFatalCount() {
		return fatalCount;
	}

	public void setFatalCount(long fatalCount) {
		this.fatalCount = fatalCount;
	}

	public Timestamp getTmstStartCount() {
		// With no stored value, the inherited getTimestamp() is returned instead of null.
		return (tmstStartCount == null ? getTimestamp() : tmstStartCount);
	}

	public void setTmstStartCount(Timestamp tmstStartCount) {
		this.tmstStartCount = tmstStartCount;
	}

	public Timestamp getTmstStartBlacklist() {
		return tmstStartBlacklist;
	}

	public void setTmstStartBlacklist(Timestamp tmstStartBlacklist) {
		this.tmstStartBlacklist = tmstStartBlacklist;
	}

	@Override
	public ResParm save() {
		if (getIpAddress().isEmpty()) {
			setIpMax(0l);
			setIpMin(0l);
		} else {
			// If the address fails convertIpToIpv4, getIpv4 returns null and both bounds stay 0.
			long max = 0;
			long min = 0;
			// pot is the bit position of the current octet, going 24, 16, 8, 0 across the four
			// octets.
			int pot = 24;
			// un ottetto 0 fa da jolly: in max vale 255, in min 0
			if (getIpv4() != null)
				for (Integer element : getIpv4()) {
					System.out.println(element);
					if(element==0) {
						max = max+255*(long)Math.pow(2, pot);
					}else {
					max = max+(element.longValue()*(long)Math.pow(2, pot));
					min = min+(element.longValue()*(long)Math.pow(2, pot));
					}
					pot = pot-8;
				}
			setIpMax(max);
			setIpMin(min);
			System.out.println(max+"  "+min);
		}

		// The start time is set only on the first save, so later saves keep it.
		if (getTmstStartBlacklist()==null)
			setTmstStartBlacklist(new Timestamp(getNow().getTime()));
		return super.save();
	}

	@Deprecated
	public ArrayList<Integer> convertIpToIpv4Gpt(String l_ip) {
		try {
			ArrayList<Integer> l_ipv4 = new ArrayList<>();
			StringTokenizer st = new StringTokenizer(l_ip, ".");
			if (st.hasMoreTokens())
				l_ipv4.add(Integer.valueOf(st.nextToken()));
			else
				l_ipv4.add(Integer.valueOf(0));
			if (st.hasMoreTokens())
				l_ipv4.add(Integer.valueOf(st.nextToken()));
			else
				l_ipv4.add(Integer.valueOf(0));
			if (st.hasMoreTokens())
				l_ipv4.add(Integer.valueOf(st.nextToken()));
			else
				l_ipv4.add(Integer.valueOf(0));
			if (st.hasMoreTokens())
				l_ipv4.add(Integer.valueOf(st.nextToken()));
			else
				l_ipv4.add(Integer.valueOf(0));
			return l_ipv4;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Converte una stringa di indirizzo IP nella lista dei suoi 4 ottetti.
	 * <p>
	 * Il metodo esegue un **parsing rigoroso** del formato IPv4 (X.Y.Z.W):
	 * <ul>
	 * <li>Verifica la presenza di esattamente 4 ottetti separati da punto.</li>
	 * <li>Verifica che ogni ottetto sia un numero intero compreso tra 0 e 255.</li>
	 * </ul>
	 *
	 * @param l_ip Stringa dell'indirizzo IP da convertire.
	 * @return La lista dei 4 ottetti, null se non valido (formato errato,
	 *         numero di ottetti sbagliato o input null).
	 */
	public ArrayList<Integer> convertIpToIpv4(String l_ip) {

		try {
			// split drops trailing empty strings, so "1.2.3." has three parts and is rejected;
			// "1..2.3" keeps an empty part that parseInt rejects, reaching the catch.
			String[] parts = l_ip.trim().split("\\.");

			if (parts.length != 4)
				return null;

			ArrayList<Integer> ipv4 = new ArrayList<>();
			for (String part : parts) {
				int val = Integer.parseInt(part);
				if (val < 0 || val > 255)
					return null;
				ipv4.add(val);
			}

			return ipv4;

		} catch (Exception e) {
			handleDebug("Errore in convertIpToIpv4 per input: " + l_ip, 3);
			return null;
		}

	}

	public long convertIpToLong(String l_ip) {
		// An unparsable address gives -1, because convertIpv4ToLong receives null.
		return convertIpv4ToLong(convertIpToIpv4(l_ip));
	}

	@Deprecated
	public long convertIpv4ToLongGPT(ArrayList<Integer> l_ipv4) {
		if (l_ipv4 != null) {
			long res = 0;
			int pot = 24;
			for (Integer element : l_ipv4) {
				res += element.longValue() * (long) Math.pow(2, pot);
				pot -= 8;
			}
			return res;
		} else {
			return -1;
		}
	}

	/**
	 * Returns -1 for null, a size other than four, or an octet outside 0..255. Example: [10, 0, 0,
	 * 1] gives (10 << 24) | 1 = 167772161. Each octet fits in 8 bits, so OR equals addition here.
	 */
	public long convertIpv4ToLong(ArrayList<Integer> l_ipv4) {
		if (l_ipv4 == null || l_ipv4.size() != 4)
			return -1;

		long res = 0;

		for (int i = 0; i < 4; i++) {
			int octet = l_ipv4.get(i);

			if (octet < 0 || octet > 255)
				return -1;

			// (24-bit shift, 16-bit shift, 8-bit shift, 0-bit shift)
			res |= ((long) octet << (8 * (3 - i)));
		}

		return res;
	}

	/**
	 * Zero octets stay zero here, unlike in save(); missing octets count as 0 and a parse failure
	 * returns 0. Example: "10.1" gives 167837696.
	 */
	public long getIpMax(String l_ip) {
		long a = 0;
		long b = 0;
		long c = 0;
		long d = 0;

		try {
			StringTokenizer st = new StringTokenizer(l_ip, ".");
			if (st.hasMoreTokens())
				a = Long.valueOf(st.nextToken());
			if (st.hasMoreTokens())
				b = Long.valueOf(st.nextToken());
			if (st.hasMoreTokens())
				c = Long.valueOf(st.nextToken());
			if (st.hasMoreTokens())
				d = Long.valueOf(st.nextToken());

		} catch (Exception e) {
			return 0;
		}
		// Octets are not range-checked, so a value above 255 carries into the next octet's bits.
		return d + (c << 8) + (b << 16) + (a << 24);
	}

	public long getIpMax() {
		return ipMax;
	}

	public void setIpMax(long ipMax) {
		this.ipMax = ipMax;
	}

	public long getIpMin() {
		return ipMin;
	}

	public void setIpMin(long ipMin) {
		this.ipMin = ipMin;
	}

	/**
	 * Holds the last result of getIpv4; getIpv4 rebuilds it from ipAddress on each call whenever
	 * ipAddress is not empty.
	 */
	private ArrayList<Integer> ipv4;

	@Override
	protected void initFields() {
		super.initFields();
		// Clears the parsed octets together with the inherited field reset.
		setIpv4(null);
	}

	public ArrayList<Integer> getIpv4() {
		// An empty address returns null without touching the field; otherwise the field is
		// overwritten, so a value given to setIpv4 lasts only until the next call.
		if (getIpAddress().isEmpty()) {
			return null;
		} else {
			ipv4 = convertIpToIpv4(getIpAddress());
			return ipv4;
		}
	}

	public void setIpv4(ArrayList<Integer> ipv4) {
		this.ipv4 = ipv4;
	}

	public void findByIpV4(String l_ip, boolean soloAttivo) {
		String s_Sql_Find = "select  A.* from BLACKLIST AS A";
		String s_Sql_Order = "";
		WcString wc = new WcString();
		DBAdapter.printDebug(false, "IP RICERCA:" + l_ip);
		// An invalid address gives -1; rows written by save() have ipMin of at least 0, so none of
		// them match.
		long ipLong = convertIpToLong(l_ip);

		wc.addWc("A.ipMax>=" + ipLong);
		wc.addWc("A.ipMin<=" + ipLong);

		if (soloAttivo)
			wc.addWc("A.flgAttivo=1");

		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			findFirstRecord(stmt);
		} catch (SQLException e) {
			handleDebug(e);
		}

	}

}
