package it.quamezo.util;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;

import java.security.SecureRandom;

public class PasswordPolicy {

	private ApplParmFull apFull;

	public PasswordPolicy() {

	}
	public PasswordPolicy(ApplParmFull apFull) {
		this.apFull = apFull;
	}

	public ApplParmFull getApFull() {
		return apFull;
	}

	public void setApFull(ApplParmFull apFull) {
		this.apFull = apFull;
	}

	/**
	 * Verifica della password passata secondo la policy di applicazione indicata dai 
	 * sigg. parametri: PWD_REUSE_LUNGHEZZA, PWD_COMPLESSA, PWD_REUSE_TIMES
	 * 
	 * @param password password nuova
	 * @param oldPasswords stringa fisica vecchie password 
	 * @param minLength lunghezza minima applicazione
	 * @param pwdComplessa true pwd deve contenere almeno maiuscola, nr. e car. speciale
	 * @param reuseTimes numero di volte in cui non posso riusare la stessa pwd
	 * @return ResParm(true,OK) se la password rispetta i vincoli policy
	 */
	public ResParm checkPasswordPolicy(String password, String oldPasswords, int minLength, 
				boolean pwdComplessa, int reuseTimes, String langCode) {
		// Returned only when every check passes.
		ResParm res = new ResParm(true, "OK");
		
	    // Parametri
	    boolean requireUppercase = pwdComplessa;
	    // All three requirements follow the single pwdComplessa flag.
	    boolean requireDigit = pwdComplessa;
	    boolean requireSpecialChar = pwdComplessa;

	    StringBuilder msgPwdComplessa = new StringBuilder();

	    // Lunghezza
	    if (password.length() < minLength) {
	    	// Messages accumulate so every unmet rule is reported at once. Each piece after the
	    	// first starts with a space, and the joined text is trimmed.
	    	msgPwdComplessa.append(apFull.translate("avere almeno", langCode) + " " + 
	    			minLength + " " + apFull.translate("caratteri.", langCode));
	    }
	    // Maiuscola obbligatoria  
	    if (requireUppercase && !password.matches(".*[A-Z].*")) {
	        msgPwdComplessa.append(" " + apFull.translate("contenere almeno una lettera maiuscola.", langCode));
	    }
	    // Cifra obbligatoria
	    if (requireDigit && !password.matches(".*\\d.*")) {
	    	msgPwdComplessa.append(" " + apFull.translate("contenere almeno un numero.", langCode));
	    }
	    // Carattere speciale obbligatorio
	    if (requireSpecialChar && !password.matches(".*[!@#$%^&*(),.?\":{}|<>].*")) {
	    	// Only the listed characters count, so a password whose only symbol is '-' or '_'
	    	// fails.
	    	msgPwdComplessa.append(" " + apFull.translate("contenere almeno un carattere speciale.", langCode));
	    }
	    
	    // Rule failures return before the reuse check, so history is compared only for passwords
	    // that meet the rules.
	    if (msgPwdComplessa.length() > 0) {
	        return new ResParm(false, apFull.translate("La password deve", langCode) + " " + 
	        		msgPwdComplessa.toString().trim());
	    }

	    // Vediamo se non uso una delle ultime password "n" (dove n=Parametro PWD_REUSE_TIMES)
	    if (reuseTimes > 0) {
	    	// History is compared in encrypted form, so the stored entries must come from
	    	// getEncryptedPassword. apFull must be set first, since the no-argument constructor
	    	// leaves it null.
	    	String newPwd = apFull.getEncryptedPassword(password);
	    	// A null or empty history always passes.
	    	if (oldPasswords != null && !oldPasswords.isEmpty()) {
		        String[] oldPwdArray = oldPasswords.split("\\|");
		        // Controllo solo le ultime reuseTimes
		        for (int i = 0; i < Math.min(reuseTimes, oldPwdArray.length); i++) {
		            if (newPwd.equals(oldPwdArray[i])) {
		                return new ResParm(false, apFull.translate("La password non puo' essere uguale alle ultime", 
		                		langCode) + " " + reuseTimes + " " + apFull.translate("utilizzate.", langCode));
		            }
		        }
	    	}
	    }
	   return res;
	}

	/**
	 * Verifica della password passata secondo la policy di applicazione indicata dai 
	 * sigg. parametri: PWD_REUSE_LUNGHEZZA, PWD_COMPLESSA, PWD_REUSE_TIMES
	 * 
	 * @param password password nuova
	 * @param oldPasswords stringa fisica vecchie password 
	 * @return ResParm(true,OK) se la password rispetta i vincoli policy
	 */
	public ResParm checkPasswordPolicy(String password, String oldPasswords, String langCode) {
		
		// Parametri
    	int minLength = apFull.getParmValue("PWD_REUSE_LUNGHEZZA", 4);
	    boolean pwdComplessa = apFull.getParmValue("PWD_COMPLESSA", false);
    	// Defaults: length 4, no complexity, reuse 0, which skips the history check.
    	int reuseTimes = apFull.getParmValue("PWD_REUSE_TIMES", 0);
	    
	    return checkPasswordPolicy(password, oldPasswords, minLength, pwdComplessa, reuseTimes, langCode);
	}
	
    /**
     * Genera una password casuale di un certo tipo come indicato nel parametro pwdComplessa
	 * @param minLength lunghezza minima (e quindi in questa routine) della password dev'essere almeno 4
	 * @param pwdComplessa true pwd deve contenere almeno maiuscola, nr. e car. speciale
     * @return
     */
    public static String getRandomPassword(int minLength, boolean pwdComplessa) {
        // The complex generator places four required characters first, so anything shorter could
        // not hold them. The same floor applies to the simple variant.
        if (minLength < 4) {
            throw new IllegalArgumentException("minLength deve essere almeno 4");
        }
        // The result is exactly minLength characters long.
        int length = minLength;
        if (!pwdComplessa) {
        	return generaPasswordSemplice(length);
        }
        else {
        	return generaPasswordComplessa(length);
        }
    }

    /**
     * Genera una password casuale con solo caratteri alfanumerici (A-Z, a-z, 0-9)
     * @param length
     * @return
     */
    private static String generaPasswordSemplice(int length) {
        // 62 symbols: letters in both cases and digits.
        String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder password = new StringBuilder();
        java.security.SecureRandom random = new java.security.SecureRandom();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(charSet.length());
            password.append(charSet.charAt(index));
        }
        return password.toString();
    }

    /**
     * Genera una password complessa che contiene almeno una maiuscola, una cifra e un carattere speciale
     * @param length
     * @return
     */
    private static String generaPasswordComplessa(int length) {
        String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String lower = "abcdefghijklmnopqrstuvwxyz";
        String digits = "0123456789";
        // Every one of these is in the set checkPasswordPolicy accepts, so generated complex
        // passwords pass that check.
        String specials = "!@#$%^&*()";
        String all = upper + lower + digits + specials;

        StringBuilder password = new StringBuilder();
        java.security.SecureRandom random = new java.security.SecureRandom();
        // Aggiungi almeno una maiuscola, una minuscola, una cifra e un carattere speciale
        password.append(upper.charAt(random.nextInt(upper.length())));
        password.append(lower.charAt(random.nextInt(lower.length())));
        password.append(digits.charAt(random.nextInt(digits.length())));
        password.append(specials.charAt(random.nextInt(specials.length())));
        // Riempi il resto con caratteri casuali
        for (int i = 4; i < length; i++) {
            int idx = random.nextInt(all.length());
            password.append(all.charAt(idx));
        }
        // Mescola i caratteri 
        char[] chars = password.toString().toCharArray();
        // Moves the four guaranteed characters away from the fixed front positions.
        for (int i = 0; i < chars.length; i++) {
            int j = random.nextInt(chars.length);
            char tmp = chars[i];
            chars[i] = chars[j];
            chars[j] = tmp;
        }
        String result = new String(chars);
        return result;
    }

}
