package it.quamezo.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up message text by key in the "messages" resource bundle. Loaded bundles are cached here,
 * keyed by language code only.
 */
public class AbMessages {
    /**
     * The resources.
     */
    private static Hashtable propertyResources;
    // chiavi per il recupero delle stringhe di sistema nei properties "file language"
    public static final String ERROR = "ERROR";
    /**
     * Chiave: Errore grave: impossibile proseguire e/o grave errore di sistema
     */
    public static final String LOG_ERROR = "LOG_ERROR";
    /**
     * Chiave: Attenzione: opreazione da non completare
     */
    public static final String WARNING = "WARNING";
    /**
     * Chiave: wav YES di sistema
     */
    public static final String YES = "YES";
    /**
     * Chiave: wav NO di sistema
     */
    public static final String NO = "NO";
    /**
     * Chiave: wav CANCEL di sistema
     */
    public static final String CANCEL = "CANCEL";
    /**
     * Chiave: wav ATTENTION di sistema
     */
    public static final String ATTENTION = "ATTENTION";
    /**
     * Chiave: wav OK di sistema
     */
    public static final String OK = "OK";
    /**
     * Chiave: wav Lettura avvenuta con sucesso
     */
    public static final String READ_OK = "READ_OK";
    /**
     * Chiave: wav Nessun record trovato
     */
    public static final String NO_RECORDS_FOUND = "NO_RECORDS_FOUND";
    /**
     * Chiave: dati correttamente scritti su database
     */
    public static final String SAVE_OK = "SAVE_OK";
    /**
     * Chiave: dati correttamente cercati su database
     */
    public static final String SEARCH_OK = "SEARCH_OK";
    /**
     * Chiave: dati correttamente cancellati su database
     */
    public static final String DELETE_OK = "DELETE_OK";
    /**
     * Chiave: fallimento lettura dati su database: rilanciare la SELECT
     */
    public static final String READ_FAIL = "READ_FAIL";
    /**
     * Chiave: fallimento scrittura dati su database: azione interrotta
     */
    public static final String SAVE_FAIL = "SAVE_FAIL";
    /**
     * Chiave: fallimento cancellazione dati dal database
     */
    public static final String DELETE_FAIL = "DELETE_FAIL";
    /**
     * Chiave: conferma della rischiesta di cancellazione record
     */
    public static final String CONFIRM_DELETE = "CONFIRM_DELETE";
    /**
     * Chiave: conferma della rischiesta di scrittura record
     */
    public static final String CONFIRM_SAVE = "CONFIRM_SAVE";
    /**
     * Chiave: messaggio di avvertimento sottomissione carrello vuoto
     */
    public static final String CART_SUBMIT_EMPTY = "CART_SUBMIT_EMPTY";
    /**
     * Chiave: avvertimento record già presente sul DB
     */
    public static final String ALREADY_SAVED = "ALREADY_SAVED";
    /**
     * Chiave: record cancellato, all'atto dell'aggiornamento
     */
    public static final String RECORD_DELETED_ON_SAVE = "RECORD_DELETED_ON_SAVE";
    /**
     * Chiave: record cancellato, all'atto della lettura del record da modificare
     */
    public static final String RECORD_DELETED_ON_READ = "RECORD_DELETED_ON_READ";
    /**
     * Chiave: record cancellato in risposta alla richiesta di cancellazione
     */
    public static final String RECORD_DELETED_ON_DELETE = "RECORD_DELETED_ON_DELETE";
    /**
     * Chiave: fare Login per poter sottomettere il carrello: attendere che la sessione sia propagata tra i vari server
     */
    public static final String CART_NEED_LOGIN = "CART_NEED_LOGIN";
    /**
     * Chiave: Refresh del bean dati/beanFind fallito
     */
    public static final String REFRESH_BEAN_FAILED = "REFRESH_BEAN_FAILED";
    /**
     * Chiave: mancanza di modifica dati: non si può archiviare il record
     */
    public static final String UNCHANGED_DATA = "UNCHANGED_DATA";
    /**
     * Chiave: inizio inserimento nuovo codice
     */
    public static final String NEW = "NEW";
    /**
     * Chiave: mancata compilazione dati necessari per archiviazione
     */
    public static final String NEED_FIELDS = "NEED_FIELDS";
    /**
     * Chiave: richiesta di riga da cancellare senza aver selezionato alcuna riga
     */
    public static final String NO_ROW_SELECTED = "NO_ROW_SELECTED";
    /**
     * Chiave: record in aggiornamento da parte di altro attore
     */
    public static final String RECORD_LOCKED = "RECORD_LOCKED";
    /**
     * Chiave: tabella in lettura da parte di altro attore
     */
    public static final String READ_LOCKED = "READ_LOCKED";
    /**
     * Chiave: errore di inserimento record con chiave duplicata
     */
    public static final String DUPLICATE_KEY = "DUPLICATE_KEY";
    /**
     * Chiave: cancellazione per soddisfare l'integrità referenziale fallita
     */
    public static final String REF_INTEGRITY_FAIL = "REF_INTEGRITY_FAIL";
    /**
     * Chiave: select max fallita perchè ci sono uno o più record presenti sulla tabella
     */
    public static final String SEL_MAX_FAIL = "SEL_MAX_FAIL";
    /**
     * Chiave: select count(*) fallita perchè ci sono uno o più record presenti sulla tabella
     */
    public static final String SEL_SUM_FAIL = "SEL_SUM_FAIL";
    /**
     * Chiave: accesso al sistema consentito
     */
    public static final String LOGIN_OK = "LOGIN_OK";
    /**
     * Chiave: accesso al sistema negato
     */
    public static final String LOGIN_FAIL = "LOGIN_FAIL";
    /**
     * Chiave: Primo accesso al sistema - serve codice aggiuntivo
     */
    public static final String LOGIN_FIRST_ACCESS = "LOGIN_FIRST_ACCESS";
    /**
     * Chiave: Codice di controllo correttamente validato - si può proseguire con l'accesso al sistema
     */
    public static final String CONTROL_CODE_OK = "CONTROL_CODE_OK";
    /**
     * Chiave: Codice di controllo errato o scaduto - non si può proseguire con l'accesso al sistema
     */
    public static final String CONTROL_CODE_FAIL = "CONTROL_CODE_FAIL";
    /**
     * Chiave: riprovare: problema di communicazione
     */
    public static final String COMMUNICATION_ERROR = "COMMUNICATION_ERROR";
    /**
     * Chiave: item inserito correttamente in BookMark
     */
    public static final String BM_ITEM_ADDED = "BM_ITEM_ADDED";
    /**
     * Chiave: item già presente in BookMark
     */
    public static final String BM_ITEM_PRESENT = "BM_ITEM_PRESENT";
    /**
     * Chiave: item correttamente cancellato da BooKMark
     */
    public static final String BM_ITEM_DELETED = "BM_ITEM_DELETED";
    /**
     * Chiave: item non presente in BooKMark
     */
    public static final String BM_ITEM_NOT_PRESENT = "BM_ITEM_NOT_PRESENT";
    /**
     * Chiave: verificare il file inviato per le operazioni di importazione dati
     */
    public static final String MR_FILE_ERROR = "MR_FILE_ERROR";
    /**
     * Chiave: verificare la lunghezza del tracciato per le operazioni di importazione dati
     */
    public static final String MR_FILE_LENGTH_ERROR = "MR_FILE_LENGTH_ERROR";
    /**
     * Chiave: utente non autorizzato in ritura per la visualizzazione della pagina jsp - fare il login
     */
    public static final String GRANT_NO_RW = "GRANT_NO_RW";
    /**
     * Chiave: utente non autorizzato in ritura per la visualizzazione della pagina jsp - fare il login
     */
    public static final String GRANT_NO_RWD = "GRANT_NO_RWD";
    /**
     * Chiave: utente non autorizzato in ritura sù eventuali links per la visualizzazione della pagina jsp - fare il login
     */
    public static final String GRANT_NO_RM = "GRANT_NO_RM";
    /**
     * Chiave: utente non autorizzato in lettura per la visualizzazione della pagina jsp - fare il login
     */
    public static final String GRANT_NO_R = "GRANT_NO_R";
    /**
     * Chiave: codice operazione non consentita a questo operatore
     */
    public static final String UPDATE_0 = "UPDATE_0";
    /**
     * Chiave: la primary key è vuota: impossibile archiviare il movimento
     */
    public static final String PK_NULL_ERROR = "PK_NULL_ERROR";
    /**
     * Chiave: accesso in chiaro non consentito
     */
    public static final String LOGIN_SESSION_CLOSED = "LOGIN_SESSION_CLOSED";

    /**
     * Restituisce il nome del file esterno contenente la traduzione delle chiavi dei messaggi
     *
     * @return String nome del file esterno para il testo dei messaggi
     */
    protected static String getFileName() {
        // Base name of the bundle. getMessage calls this static method directly, so a subclass
        // declaring its own getFileName does not change which bundle this class loads.
        return "messages";
    }

    /**
     * Trova la stringa corrispondente alle chiave nel file esterno in funzione del locale di default
     *
     * @param key String chiave da tradurre
     * @return String stringa relativa al messaggio
     */
    public static String getMessage(String key) {
        // The result depends on the JVM default locale, so the same key can read differently on
        // differently configured servers.
        Locale locale = Locale.getDefault();
        return getMessage(locale, key);
    }

    /**
     * Trova la stringa corrispondente alle chiave nel file esterno in funzione del locale
     *
     * @param locale Locale local con la quale recuperare il messaggio
     * @param key    String chiave da tradurre
     * @return String stringa relativa al messaggio
     */
    public static String getMessage(Locale locale, String key) {
        try {
            // The cache key holds the language only. Once "it" is cached, any other Locale with
            // language "it" gets that bundle whatever its country.
            String prKey = locale.getLanguage();
            // The text is returned as read: since Java 9 a properties bundle is read as UTF-8
            // (Latin-1 only when it is not valid UTF-8), so "è" already comes back as "è".
            if (getPropertyResources().containsKey(prKey))
                return getPropertyResources().get(prKey).getString(key);

            ResourceBundle pr = ResourceBundle.getBundle(getFileName(), locale);
            getPropertyResources().put(prKey, pr);
            return pr.getString(key);
        } catch (Exception e) {
            // A missing bundle, a missing key or a null argument all give "". Callers cannot tell
            // an absent key from an empty message.
            return "";
        }
    }

    /**
     * Trova la stringa corrispondente alle chiave nel file esterno in funzione della stringa che identifica il locale
     *
     * @param s_locale String local con la quale recuperare il messaggio
     * @param key      String chiave da tradurre
     * @return String stringa relativa al messaggio
     */
    public static String getMessage(String s_locale, String key) {
        try {
            // The whole string becomes the language, so pass a bare language code. "it_IT" would
            // give language "it_it" and a separate cache entry.
            Locale locale = new Locale(s_locale);
            String prKey = locale.getLanguage();
            // This overload shares the cache with the Locale overload and returns the same text.
            if (getPropertyResources().containsKey(prKey))
                return getPropertyResources().get(prKey).getString(key);

            ResourceBundle pr = ResourceBundle.getBundle(getFileName(), locale);
            getPropertyResources().put(prKey, pr);
            return pr.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The table is created on first use. Hashtable synchronizes each single call, not the
     * containsKey-then-get sequences in getMessage.
     */
    public static Hashtable<String, ResourceBundle> getPropertyResources() {
        if (propertyResources == null) {
            propertyResources = new Hashtable<String, ResourceBundle>();
        }
        return propertyResources;
    }

    /**
     * Svuota la cache dei ResourceBundle caricati per lingua.
     */
    public static void resetMessages() {
        // The next lookup calls ResourceBundle.getBundle again. That method keeps its own cache,
        // so a changed file may still not be reread.
        if (propertyResources != null) {
            propertyResources.clear();
        }
    }
}
