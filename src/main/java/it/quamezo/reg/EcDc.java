package it.quamezo.reg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Codifiche e digest di stringhe e file.
 * <p>
 * La codifica reversibile (encodeIntKey/decodeIntKey, encodeDizionario) mette in XOR i byte UTF-8
 * del testo con la sequenza di java.util.Random inizializzata dalla chiave e rende il risultato in
 * Base64-URL senza padding: solo caratteri A-Z a-z 0-9 - _, quindi Latin-1 e sicuri in un URL.
 * java.util.Random ha un algoritmo fissato dalla specifica, quindi la stessa chiave da' sempre la
 * stessa sequenza su ogni JVM.
 * </p>
 */
public class EcDc {

	/** Valore di flgAlgoritmo (EncodedField) per AES */
	private static final long FLG_ALGORITMO_AES = 1;

	/** Chiave della sequenza usata per la codifica dei file */
	private static final long FILE_KEY = 0x3C6EF372L;

	private static final int AES_KEY_LEN = 16;
	private static final int GCM_IV_LEN = 12;
	private static final int GCM_TAG_BITS = 128;

	private String inFileName;
	private String outFileName;

	/**
	 * @param l_inFileName file in chiaro da leggere
	 * @param l_outFileName file codificato da scrivere (sovrascritto se esiste)
	 */
	public EcDc(String l_inFileName, String l_outFileName) {
		inFileName = l_inFileName;
		outFileName = l_outFileName;
	}

	/**
	 * Codifica il file in chiaro nel file di uscita, con la stessa miscelazione delle stringhe
	 * (senza Base64: il file resta binario).
	 */
	public void encodeFile() throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(inFileName));
		Files.write(Paths.get(outFileName), mix(data, FILE_KEY));
	}

	/**
	 * Codifica reversibile con chiave numerica; l'inverso e' {@link #decodeIntKey(String, int)}.
	 *
	 * @param plainTxt testo in chiaro
	 * @param key chiave
	 * @return testo codificato in Base64-URL
	 */
	public static String encodeIntKey(String plainTxt, int key) {
		return encode(plainTxt, key);
	}

	/**
	 * Inverso di {@link #encodeIntKey(String, int)} con la stessa chiave. Un testo che non e'
	 * Base64-URL lancia IllegalArgumentException.
	 *
	 * @param encodedTxt testo codificato
	 * @param key chiave
	 * @return testo in chiaro
	 */
	public static String decodeIntKey(String encodedTxt, int key) {
		byte[] data = Base64.getUrlDecoder().decode(encodedTxt);
		return new String(mix(data, key), StandardCharsets.UTF_8);
	}

	/**
	 * Codifica reversibile con chiave testuale: la sequenza e' inizializzata con hashCode() della
	 * chiave (definito dalla specifica di String).
	 *
	 * @param plainTxt testo in chiaro
	 * @param key chiave testuale
	 * @return testo codificato in Base64-URL
	 */
	public static String encodeDizionario(String plainTxt, String key) {
		return encode(plainTxt, key.hashCode());
	}

	/**
	 * @return digest MD5 del testo (UTF-8) in esadecimale minuscolo, 32 caratteri
	 */
	public static String cryptMD5(String plainTxt) {
		return cryptSHA(plainTxt, "MD5");
	}

	/**
	 * @param plainTxt testo in chiaro
	 * @param algoritmo nome MessageDigest, ad es. "SHA-256"
	 * @return digest del testo (UTF-8) in esadecimale minuscolo
	 */
	public static String cryptSHA(String plainTxt, String algoritmo) {
		try {
			MessageDigest md = MessageDigest.getInstance(algoritmo);
			return HexFormat.of().formatHex(md.digest(plainTxt.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Cifra con AES/GCM. La chiave AES sono i primi 16 byte dello SHA-256 della chiave passata; un
	 * IV casuale di 12 byte precede il testo cifrato e il tutto e' reso in Base64.
	 *
	 * @param plainTxt testo in chiaro
	 * @param key chiave da cui derivare la chiave AES
	 * @return IV + testo cifrato in Base64
	 */
	public static String encodeAES(String plainTxt, String key) throws GeneralSecurityException {
		byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), AES_KEY_LEN);
		byte[] iv = new byte[GCM_IV_LEN];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
		byte[] enc = cipher.doFinal(plainTxt.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/**
	 * Nome dell'algoritmo di codifica dei campi (vedi EncodedField.getFlgAlgoritmo).
	 * Un valore sconosciuto da' stringa vuota.
	 */
	public static String getEncodeAlgoritmo(long l_flgAlgoritmo) {
		if (l_flgAlgoritmo == FLG_ALGORITMO_AES)
			return "AES";
		return "";
	}

	private static String encode(String plainTxt, long key) {
		byte[] data = mix(plainTxt.getBytes(StandardCharsets.UTF_8), key);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	/**
	 * XOR con la sequenza di Random(key): applicato due volte con la stessa chiave restituisce i
	 * byte di partenza.
	 */
	private static byte[] mix(byte[] data, long key) {
		byte[] ks = new byte[data.length];
		new Random(key).nextBytes(ks);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ ks[i]);
		}
		return out;
	}
}
