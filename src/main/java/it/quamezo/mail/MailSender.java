package it.quamezo.mail;

import it.quamezo.common.StatusMsg;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Classe per la gestione dell'invio asincrono di email, con una istanza per ogni codice applicazione.
 * Utilizza un pool di thread (consumers) per elaborare una coda di messaggi (producer-consumer).
 */
public class MailSender {
	/**
	 * Prefix of the StatusMsg tag. Each worker appends "_" and its index, so worker 0 posts under
	 * "Mail Sender_0" and an instance uses at most POOL_SIZE tags.
	 */
	private static final String TAG_THREAD_MSG = "Mail Sender";

	// Mappa thread-safe per le istanze, una per ogni codice applicazione.
	private static final Map<String, MailSender> instancesByApCode = new ConcurrentHashMap<>();

	private ApplParmFull apFull = new ApplParmFull();

	// Istanza Singleton
	private static MailSender instance;

	// Coda condivisa tra producer e consumer, thread-safe
	private final BlockingQueue<MailMessage> queue;

	// Pool di thread per i worker
	private volatile ExecutorService executorService;
	private final int POOL_SIZE = 3; // Numero di thread consumer fissato a 3

	// Flag di controllo per lo stato del servizio
	private final AtomicBoolean isShuttingDown = new AtomicBoolean(false);

	/**
	 * Costruttore: crea la coda e avvia i thread consumer.
	 */
	public MailSender(ApplParmFull apFull) {
		// apFull must be set before startConsumers, because workers read it through getApFull when
		// they post status messages.
		setApFull(apFull);
		queue = new LinkedBlockingQueue<>();
		executorService = Executors.newFixedThreadPool(POOL_SIZE);
		startConsumers();
	}

	/**
	 * There is one sender and one pool per application code, and a null apFull maps to "default".
	 * computeIfAbsent builds the sender at most once per key. ConcurrentHashMap rejects null keys,
	 * so an apFull whose code is null throws NullPointerException.
	 */
	public static synchronized MailSender getInstance(ApplParmFull apFull) {
		String apCode = (apFull != null) ? apFull.getApCode() : "default";
		return instancesByApCode.computeIfAbsent(apCode, k -> new MailSender(apFull));
	}

	/**
	 * Aggiunge un messaggio alla coda.
	 * 
	 * @param message Il messaggio da inviare.
	 */
	public void queueMailMessage(MailMessage message) {
			// This recreates the pool when an earlier shutdown stopped it, so messages queued
			// afterwards still have consumers.
			restart();
		try {
			// The queue has no capacity bound, so put does not wait for space.
			queue.put(message);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt(); // Ripristina lo stato di interruzione
		}
	}

	/**
	 * Avvia i thread consumer che processano i messaggi dalla coda.
	 */
	private void startConsumers() {
		for (int i = 0; i < POOL_SIZE; i++) {
			final int threadId = i;
			executorService.submit(() -> {
				DBAdapter.printDebug("Thread " + threadId + " STARTED.");
				// The loop ends only on interrupt, or when shutdown is flagged and the queue is
				// empty.
				while (true) {
					try {
						// Preleva un messaggio con timeout per non bloccarsi all'infinito
						MailMessage message = queue.poll(1, TimeUnit.SECONDS);
						// Null means the one-second poll timed out. The loop still reaches the
						// shutdown check, so idle workers exit within about a second.
						if (message != null) {
							StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG + "_" + threadId, "to " + message.getRealMailTo() + " subj.:" + message.getMailSubject());
							ResParm rp = message.sendMailMessage();
							if (rp.getStatus()) {
								StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG + "_" + threadId);
							} else {
								StatusMsg.updateMsgByTag(getApFull(), TAG_THREAD_MSG + "_" + threadId, "to " + message.getRealMailTo() + " subj.:" + message.getMailSubject() + " ERRORE!! " + rp.getMsg());
								// On failure the error text stays visible for 10 seconds (10*1000
								// ms) before the tag is removed. This worker takes no messages
								// meanwhile, and the failed message is not queued again.
								try {
									Thread.sleep(10*1000);
									StatusMsg.deleteMsgByTag(getApFull(), TAG_THREAD_MSG + "_" + threadId);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
									break;
								} catch (Exception e) {
									// IGNORE
								}
							}
						}

						// Controlla se è tempo di spegnersi
						if (isShuttingDown.get() && queue.isEmpty()) {
							// With the flag set, workers keep draining until the queue is empty,
							// so messages already queued are still sent.
							break;
						}
					} catch (InterruptedException e) {
						// shutdownNow interrupts the workers, which lands here and ends the loop
						// even if messages remain.
						Thread.currentThread().interrupt();
						break;
					} catch (RuntimeException e) {
						DBAdapter.printDebug("Thread " + threadId + " error: " + e);
					}
				}
				System.out.println("Thread " + threadId + " FINISHED.");
			});
		}
	}

	/**
	 * Inizia il processo di spegnimento controllato.
	 * Attende che i messaggi in coda vengano processati.
	 */
	public void shutdownWhenQueueIsEmpty() {

		// Imposta il flag per far sì che i thread sappiano che devono terminare
		// quando la coda sarà vuota.
		isShuttingDown.set(true);

		// Impedisce l'invio di nuovi task all'executor.
		executorService.shutdown();

		// awaitTermination waits at most 60 s. After that, shutdownNow interrupts the workers, and
		// any messages still queued stay in the queue for a later restart.
		try {
			// Attende un tempo ragionevole affinché i thread finiscano di processare
			// la coda esistente.
			if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
				// Se dopo il timeout l'executor non è ancora terminato, forza l'arresto.
				executorService.shutdownNow();
			}
			System.out.println("MailSender è stato chiuso.");
		} catch (InterruptedException e) {
			// Se l'attesa viene interrotta, forza l'arresto immediato.
			executorService.shutdownNow();
		} finally {
			// Resettiamo il flag per permettere il riavvio.
			isShuttingDown.set(false);
		}
	}

	/**
	 * Riavvia il servizio di invio mail dopo uno shutdown.
	 */
	public synchronized void restart() {
		// Controlla se il servizio è effettivamente spento
		if (executorService.isShutdown()) {
			// Crea un nuovo pool di thread e riavvia i consumer
			// La coda non viene toccata, quindi contiene ancora i messaggi in sospeso
			executorService = Executors.newFixedThreadPool(POOL_SIZE);
			// startConsumers submits to the executorService field, so the new workers run on the
			// pool just created.
			startConsumers();
			System.out.println("MailSender è stato riavviato.");
		}
	}

	/**
	 * Metodo di esempio per illustrare il funzionamento.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage: MailSender to   (SMTP, SMTP_PORT from the PARM table of the f3 bundle's database)");
			return;
		}
		ResourceBundle f3 = ResourceBundle.getBundle(ApplParm.DB_PROPERTIES_FILE);
		ApplParmFull apFull = new ApplParmFull(new ApplParm(Integer.parseInt(f3.getString("dbDriver")), f3.getString("database"),
				f3.getString("catalog"), f3.getString("user"), f3.getString("password"), 1, 10, 300));
		// Ottieni l'istanza del servizio
		MailSender mailSender = MailSender.getInstance(apFull);

		for (int i = 1; i <= 20; i++) {
			MailProperties mp = new MailProperties();
			mp.setProperty(MailProperties.MAIL_TO, args[0]);
			mp.setProperty(MailProperties.MAIL_FROM, args[0]);
			mp.setProperty(MailProperties.MAIL_SUBJECT, "MailSender " + i);
			new MailMessage(apFull).sendMailMessage(mp, false);
		}

		// Attendi un po' e poi spegni
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Spegni il servizio in modo controllato
		mailSender.shutdownWhenQueueIsEmpty();
	}

	// --- Getters e Setters ---

	public ApplParmFull getApFull() {
		return apFull;
	}

	public void setApFull(ApplParmFull apFull) {
		this.apFull = apFull;
	}
}
