package it.quamezo.servlet;

/** Rappresenta l'elemento request contenente sia i parameters sia gli attributes */
public class RequestAttribute {
	// Classe semplice per memorizzare entrambi gli elementi attributes e parameters della request.
	// Questi saranno salvati in un Vector ed i loro attributi reimpostati nella request.
	private String name;
	private Object object;
	
	/** Crea un RequestAttribute con gli elementi name (Nome dell'elemento attributes) e object (valore dell'elemento attributes)
	 * @param attName Nome dell'elemnto che diventerà attributes
	 * @param attObject Valore dell'elemento che diventerà attributes */
	public RequestAttribute(String attName, Object attObject) {
		super();
		setName(attName);
		setObject(attObject);
	}
	/** @return Ritorna il nome dell'elemento attibutes */
	public String getName() {
		return name;
	}
	/** @return Ritorna il valore dell'elemento attibutes*/
	public Object getObject() {
		return object;
	}
	/** Imposta il nome dell'elemnto attributes
	 * @param newName Nome da impostare */
	public void setName(String newName) {
		name = newName;
	}
	/** Imposta l'oggetto attributes
	 * @param newObject Oggetto da impostare */
	public void setObject(Object newObject) {
		object = newObject;
	}
}
