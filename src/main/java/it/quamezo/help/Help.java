/*
 * Help pages are stored as a tree in table HELP through DBAdapter. Each row points to its parent
 * with id_helpPadre and keeps its ancestor path in indici, its depth in livello and its sibling
 * position in ordine. save rebuilds the path and refuses circular links, and prepareSave fills the
 * leaf flag, order and level just before the row is written. Titles and texts are read and written
 * through getDescTxtLang and setDescTxtLang, while keywords, attachments and related-page links
 * live in HelpKeyword, HelpAllegato and HelpRel rows keyed by id_help. exportHelp and importHelp
 * move all of these tables, plus the image and attachment folders, through XML files packed in one
 * zip in the temp path.
 */
package it.quamezo.help;

import it.quamezo.common.DescTxtLang;
import it.quamezo.db.AddImgInterface;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

// ----------------------------------------------------------------
/**
 * Valori estesi della tabella HELP.
 */

// ----------------------------------------------------------------
// ----------------------------------------------------------------
public class Help extends DBAdapter implements Serializable,AddImgInterface {
	/**
	 * Separates the ids in the indici path. The path holds the root id first and this page's id
	 * last, with a delimiter at both ends.
	 */
	private static final String INDICE_DELIM = ":";
	private long id_help = 0;
	private long id_helpPadre = 0;
	private String codice;
	private String descrizione_en;
	private long livello = 0;
	private String indici = null;
	private long flgFoglia ;
	private long flgVisibile ;
 
	private long ordine ;   
	private long flgTipoHelp ;   
	private String text_it = null;
	private String text_en = null;
	/**
	 * Cached parent, loaded on demand by getHelpPadre.
	 */
	private Help helpPadre = null;
	private String descrizione_it;
	
	private String titolo_en;
	private String titolo_it;
	
	private String imgTmst =null;
	public static final String COD_INTRO ="INTRO";
	public static final String COD_ALL ="*";
	
	public static final String P_HELP_IMG_PATH ="HELP_IMG_PATH";
	public static final String P_HELP_PUBLIC_CODES ="HELP_PUBLIC_CODES";
	public static final String P_HELP_ATTACH_PATH ="HELP_ATTACH_PATH";
	public static final String P_HELP_EXPORT_PATH ="HELP_EXPORT_PATH";
	
	public static final String  ATTR_COD ="cod";
	
	public Help(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}
	public Help() {}
	/**
	 * Imposta il valore per [id_help].
	 */
	public void setId_help(long newId_help) {
		id_help = newId_help;
	}
	/**
	 * Imposta il valore per [id_helpPadre].
	 */
	public void setId_helpPadre(long newId_helpPadre) {
		id_helpPadre = newId_helpPadre;
		// Drops the cached parent so that getHelpPadre loads the parent for the new id instead of
		// returning the old one.
		setHelpPadre(null);
	}
	/**
	 * Imposta il valore per [descrizione_it].
	 */
	public void setDescrizione_it(String newDescrizione_it) {
		descrizione_it = newDescrizione_it;
	}
	/**
	 * Imposta il valore per [descrizione_en].
	 */
	public void setDescrizione_en(String newDescrizione_en) {
		descrizione_en = newDescrizione_en;
	}
	/**
	 * Imposta il valore per [livello].
	 */
	public void setLivello(long newLivello) {
		livello = newLivello;
	}
	/**
	 * Imposta il valore per [indici].
	 */
	public void setIndici(String newIndici) {
		indici = newIndici;
	}
	/**
	 * Imposta il valore per [flgFoglia].
	 */
	public void setFlgFoglia(long newFlgFoglia) {
		flgFoglia = newFlgFoglia;
	}
	/**
	 * Imposta il valore per [flgVisibile].
	 */
	public void setFlgVisibile(long newFlgNascondi) {
		flgVisibile = newFlgNascondi;
	}
	/**
	 * Imposta il valore per [ordine].
	 */
	public void setOrdine(long newOrdine) {
		ordine = newOrdine;
	}
	/**
	 * Imposta il valore per [flgTipoHelp].
	 */
	public void setFlgTipoHelp(long newFlgTipoHelp) {
		flgTipoHelp = newFlgTipoHelp;
	}
	/**
	 * Imposta il valore per [text_it].
	 */
	public void setText_it(String newText_it) {
		text_it = newText_it;
	}
	/**
	 * Imposta il valore per [text_en].
	 */
	public void setText_en(String newText_en) {
		text_en = newText_en;
	}
 
	/**
	 * Ritorna il valore per [id_help].
	 */
	public long getId_help() {
		return id_help;
	}
	/**
	 * Ritorna il valore per [id_helpPadre].
	 */
	public long getId_helpPadre() {
		return id_helpPadre;
	}
	public String getTitolo (String lang){
		     // Titles come from the language description table under the key "titolo", not from
		     // the titolo_it or titolo_en fields.
		     return getDescTxtLang("titolo",lang);
	}
	public String getTitolo (){
	     return getTitolo("it") ;
	}
	public String getText (String lang){
	     return getDescTxtLang("text",lang);
	}
	public String getText (){
	     return getText("it") ;
     }
	 
	/**
	 * Ritorna il valore per [descrizione_en].
	 */
	public String getDescrizione_en() {
			            return descrizione_en == null? "" : descrizione_en.trim();
	}
	/**
	 * Ritorna il valore per [livello].
	 */
	public long getLivello() {
		return livello;
	}
	
  /**
   * Replaces this page's keywords: it deletes the old ones, then saves each word of the Italian
   * text that is not inside an HTML tag, not excluded and between 5 and 30 chars long. With id 0
   * it does nothing and returns a true status. If the delete fails, that failed result is returned
   * unchanged.
   */
  public  ResParm indicizzaKeyword(){
	    final int MINCHAR=4;
	    final int MAXCHAR=30;
	    final String START_TAG="<";
	    final String END_TAG=">";
		  int  contMaxMin=0;
		ResParm rp =new ResParm(true);
		if (getId_help()>0) {
			rp=  new HelpKeyword(getApFull()).deleteByHelp(getId_help()); 
				
			if (rp.getStatus()){
				String lang ="it";
				boolean foundTag=false;
				String temp = getText(lang);
				// Padding each angle bracket with spaces makes it a token of its own, which the
				// tag-depth count below relies on.
				temp =temp.replace(START_TAG, " "+START_TAG +" ");
				temp =temp.replace(END_TAG, " "+END_TAG +" ");
				temp =temp.replace("&nbsp;", " ");
				temp =temp.replace(".", " ");
				temp =temp.replace(",", " ");
				temp =temp.replace("'", " ");
				temp =temp.replace(":", " ");
				temp =temp.replace(";", " ");
				temp =temp.replace("!", " ");
				temp =temp.replace("#", " ");
				temp =temp.replace("@", " ");
				
				StringTokenizer st = new StringTokenizer(temp ," ");
				ExcludeKeywords ek= new ExcludeKeywords(getApFull());
				int numKeyw=0;
				// sc and scS are parallel arrays. Brackets are removed, and entity names are
				// turned into accented letters. The entity's ";" has already become a space, so
				// "&egrave;" reaches here as "&egrave".
				String[] sc = {"(",")","&egrave","&ugrave","&agrave","&igrave"};
				String[] scS = {"","","\u00e8","\u00f9","\u00e0","\u00ec"};
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					for (int i=0; i<sc.length;i++){
						if (token.indexOf(sc[i])>=0) {
							token =token.replace(sc[i] ,scS[i] );
						}
					}
												
				  foundTag=false;
				  // contMaxMin is the number of "<" seen minus the number of ">". In "<b> porta
				  // </b>" the word "porta" is at depth 0 and kept, while "href" in "<a href" is at
				  // depth 1 and skipped.
				  if (token.contains(START_TAG)) {
					  contMaxMin++;
					  foundTag=true;
				  }
				  if (token.contains(END_TAG)) {	  
					  contMaxMin--;
					  foundTag=true;
				  }
				  
				  // The length test is strictly greater than 4 and at most 30: "casa" (4) is
				  // skipped and "porta" (5) is kept.
				  if ( ! foundTag &&  contMaxMin==0 &&  (token.length()>MINCHAR &&  token.length()<=MAXCHAR)){
						ek.findByKeyLang(token, lang);
						// DBState 0 after findByKeyLang means no exclusion row matched this word
						// for this language.
						if(ek.getDBState() == 0){
							HelpKeyword hk=new HelpKeyword(getApFull());
							hk.setId_help(getId_help());
							hk.setLang(lang);
							hk.setTheKey(token);
							hk.save();
							numKeyw++;
							System.out.println(token);
						}
					}			    					
				}		
				 rp.setMsg("Creazione keyword per help con chiave "+getCodice()+". Create "+numKeyw+" chiavi.");
				
			 }
			}			
		return rp;
	}
	/**
	 * Ritorna il valore per [flgFoglia].
	 */
	public long getFlgFoglia() {
		return flgFoglia;
	}
	/**
	 * Ritorna il valore per [flgVisibile].
	 */
	public long getFlgVisibile() {
		return flgVisibile;
	}
	/**
	 * Ritorna il valore per [ordine].
	 */
	public long getOrdine() {
		return ordine;
	}
	/**
	 * Ritorna il valore per [flgTipoHelp].
	 */
	public long getFlgTipoHelp() {
		return flgTipoHelp;
	}
	/**
	 * Ritorna il valore per [text_it].
	 */
	public String getText_it() {
		return text_it == null? "" : text_it.trim();
	}
	/**
	 * Ritorna il valore per [text_en].
	 */
	public String getText_en() {
		return text_en == null? "" : text_en.trim();
	}
	
	public void setHelpPadre(Help newHelpPadre) {
		helpPadre = newHelpPadre;
	}
	public Help getHelpPadre() {
		// getSecondaryObject receives the cached parent and id_helpPadre, and its result replaces
		// the cache.
		helpPadre = (Help)getSecondaryObject(helpPadre , Help.class, getId_helpPadre());
		return helpPadre;
	}
	protected ResParm checkDeleteCascade() {
		return new ResParm(true);
	}

	/**
	 * Each word in the search text becomes a group of three LIKE tests joined by OR, and the
	 * groups are joined by AND. "menu stampa" gives two groups and six bound values: "%menu%"
	 * three times, then "%stampa%" three times, in placeholder order. distinct removes the
	 * duplicate page rows produced by the keyword join. A visibility of 0 also matches null, a
	 * positive value matches exactly, and a negative value adds no filter. An SQL error yields the
	 * empty result.
	 */
	public Vectumerator findByCR(HelpCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select distinct A.* from HELP AS A left join  HELP_KEYWORD AS B on A.id_help=B.id_help";
		String s_Sql_Order = "";
		WcString wc = new WcString(); 
		// valori dei parametri di ricerca testuale, nell'ordine dei segnaposto
		List<String> params = new ArrayList<>();
		
		if ( ! CR.getSearchTxt().trim().isEmpty()) {
			StringTokenizer st = new StringTokenizer(CR.getSearchTxt().trim()," ");
			StringBuffer txt = new StringBuffer("(");
			while(st.hasMoreTokens()){
				String token = st.nextToken();
				txt.append("(A.codice like ? or B.theKey like ? or A.titolo_it like ?)");
				for (int i = 0; i < 3; i++) params.add("%"+token+"%");
			             		
				if (st.hasMoreTokens()) txt.append(" and ") ;
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}
		if(CR.getId_helpPadre() != 0){
			wc.addWc( "A.id_helpPadre="+ CR.getId_helpPadre());
		}		
		if(CR.getFlgVisibile ()==0){
			wc.addWc("(A.flgVisibile is null or A.flgVisibile=" + CR.getFlgVisibile()+")" );
		}else if(CR.getFlgVisibile ()>0){
			wc.addWc("A.flgVisibile=" + CR.getFlgVisibile());
		}		
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			for (int i = 0; i < params.size(); i++) stmt.setString(i + 1, params.get(i));
			return 	findRows(stmt, pageNumber, pageRows);
			} catch (SQLException e) {
				handleDebug(e); 
				return AB_EMPTY_VECTUMERATOR;
			}
	}	
	
	public ResParm addNuovoSottoHelp(Help l_help) {
		Help sf = new  Help(getApFull());
		sf.setDescrizione_it(l_help.getDescrizione_it());
		sf.setId_helpPadre(getId_help());
		ResParm rp = new ResParm();
		rp=sf.save();
		return rp;
	}	
	public ResParm  addHelpFiglio(Help l_help){
		Help bean =new Help(getApFull());
		bean.findByPrimaryKey(l_help.getId_help());
		//Non permetto di aggiungere come figlio un antenato (legame circolare)
		if (bean.getId_help() ==0 | ! indiciContains(bean.getId_help())) {
			bean.setId_helpPadre(getId_help());
				// The level set here is recomputed from the parent in prepareSave before the row
				// is written.
				bean.setLivello(l_help.getLivello());	
			return bean.save();
		} else {
			return new ResParm(false,"Impossibile aggiungere figlio: legame circolare! ");
		}
	}
	
	
	/**
	 * Example: page 12 whose parent is 5, whose parent is 1 (a root), gives ":1:5:12:". The outer
	 * delimiters let a search for ":5:" match whole ids only.
	 */
	protected String calcolaIndici() {
		StringBuffer idx = new StringBuffer(INDICE_DELIM);

		idx.append(calcolaIndiciR());
		idx.append(INDICE_DELIM);
		return idx.toString();
	}

	/**
	 * Recurses up through getHelpPadre, loading one ancestor per level, and stops at the page
	 * whose id_helpPadre is 0.
	 */
	private StringBuffer calcolaIndiciR() {
		StringBuffer idx = new StringBuffer(String.valueOf(getId_help()));
		if(getId_helpPadre() != 0){
			idx.insert(0,INDICE_DELIM);
			idx.insert(0, getHelpPadre().calcolaIndiciR());
		}
		return idx;
	}

	   
	//ricalcola il massimo ettuplo di ordine del nodo di partenza
	private long calcolaOrdine(){
		// Takes the highest ordine among the siblings, excluding this row, adds 1 and rounds up to
		// the next multiple of 10. A maximum of 25 gives 26, then 2 tens, then 30. A maximum of 30
		// gives 31, then 40. On any exception it returns 0.
		try {
			String s_sqlFind= "select max(ordine) as _max from HELP WHERE id_help!="+getId_help(); 
			if (getId_helpPadre() !=0){
				s_sqlFind+= " and id_helpPadre="+getId_helpPadre();
			} else {
				// Root pages may hold either 0 or null as their parent, so both values are
				// matched.
				s_sqlFind+= " and (id_helpPadre=0 or id_helpPadre is null)";
			}
			PreparedStatement ps =getConn().prepareStatement(s_sqlFind);
			
			long res= (long) getMax(ps, true) +1;
			long decine =res/10;
			return (decine+1)*10;
		} catch (Exception e) {
			handleDebug(e) ;
			return 0;
		}		
	}
	@Override
	protected void deleteCascade(){
		// Children are chosen with a fresh HelpCR, so which children are deleted depends on that
		// object's default visibility value in findFigli.
		Vectumerator figli =findFigli(new HelpCR(), 0, 0);
		while (figli.hasMoreElements()) {
			((Help)figli.nextElement()).delete();
		}
	}
	/**
	 * Same query as findFigli, but it filters only on flgVisibile=1 when asked to and sorts by
	 * descrizione_it.
	 */
	private Vectumerator xfindFigli(boolean soloVisibili,int pageNumber, int pageRows){
		String s_Sql_Find = "select  A.* from HELP AS A";
		String s_Sql_Order = " order by A.ordine, A.descrizione_it" ;
		WcString wc = new WcString(); 
		if(getId_help() == 0){
						wc.addWc( "(A.id_helpPadre=0 or A.id_helpPadre is null)");
		} else {
						wc.addWc( "A.id_helpPadre="+ getId_help());
		}
		if(soloVisibili){
			wc.addWc( "(A.flgVisibile=1)");
		}
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return 	findRows(stmt, pageNumber, pageRows);
			} catch (SQLException e) {
				handleDebug(e); 
				return AB_EMPTY_VECTUMERATOR;
			}
	}
	public  Vectumerator findFigliVisibili(int pageNumber, int pageRows){
			HelpCR CR= new HelpCR(getApFull());
			CR.setFlgVisibile((long) 1);
			return findFigli(CR, pageNumber, pageRows);
		 
	}	
	/**
	 * Collects the ancestors from the nearest parent up to the row with id 0, then calls
	 * setOrderBackward on the vector. The loop relies on getHelpPadre for a root page returning an
	 * object with id 0.
	 */
	public  Vectumerator findPadri(){
		Vectumerator vec = new Vectumerator<Help>();
		Help currentPadre = getHelpPadre();
		while (currentPadre.getId_help() !=0 ){
			vec.add(currentPadre);
			currentPadre = currentPadre.getHelpPadre();
		}
		vec.setOrderBackward();
		return vec;
	}
	/**
	 * Compares whole tokens, so key 5 does not match "15". An empty path returns false.
	 */
	protected boolean indiciContains(long l_key) {
		StringTokenizer st = new StringTokenizer(getIndici(), INDICE_DELIM);
		String s_key = String.valueOf(l_key);
		while(st.hasMoreTokens()){
			if(st.nextToken().equals(s_key))
			return true;
		}
		return false;
	}
	
	
	 
	public boolean isFoglia(){
		// A page of a single row is enough to tell whether at least one child exists under the
		// default HelpCR filter.
		Vectumerator vec = findFigli(1, 1);
		if (vec.hasMoreElements()) return false;
		else return true;
	}
	
	
	@Override
	protected void prepareSave(PreparedStatement ps) throws SQLException {
		// These derived fields must be set before super.prepareSave so that they are part of the
		// written row. ordine is computed only when it is 0, so an order set by the caller is
		// kept. A root page gets level 0 and every other page gets its parent's level plus 1.
		setFlgFoglia(isFoglia() ?1:0);
		if (getOrdine() ==0){
			setOrdine(calcolaOrdine());
		}
		if (getId_helpPadre() !=0){
			setLivello(getHelpPadre().getLivello() +1) ;
		} else {
			setLivello(0);
		}
		
		super.prepareSave(ps);
	}
	@Override
	public ResParm save(){
		 // For a new page the id is still 0, so the path ends in ":0:", for example ":1:5:0:". The
		 // second save below rewrites it with the id the first save produced.
		 setIndici(calcolaIndici());
		 boolean newRecord= (getId_help()==0);
		 String idxPadre= getHelpPadre().getIndici();
		 // Example: saving page 5 under a parent whose path is ":1:5:12:" finds ":5:" in that path
		 // and is refused.
		 String temp= INDICE_DELIM + getId_help() + INDICE_DELIM;
		 // The save is refused when the id is nonzero and the parent is the page itself or ":id:"
		 // appears in the parent's path (the parent lies below the page).
		 if ((getId_help()!=0) && ((idxPadre.indexOf(temp)>=0) ||
				 	  (getId_help()==getId_helpPadre())) ) {
			    ResParm rp = new ResParm(false, "Impossibile salvare!. Legame circolare.");
				return rp ;
		}   
		 
		 ResParm rp= super.save();
		 // Runs only when the first save succeeded and the row started with id 0.
		 if (rp.getStatus() && newRecord) {
			 	 setIndici(calcolaIndici());
			 	 rp= super.save();
		 }
		 return rp;
	}
	protected boolean useNullFor0(){
		return false;
	}
	
		public String getCodice() {
		 return codice == null ? "" : codice.trim();
	}
	
	public void setCodice(String codice) {
		this.codice = codice;
	}
	
	
	/**
	 * An unsaved page (id 0) has no description. Note that this uses the titolo_it field, not
	 * getTitolo.
	 */
	public String getDescrizioneCompleta(){
		if (getId_help() ==0) {
			return "";
		} else {
		   return getCodice() + " - "+getTitolo_it();
		}
	}
	
	public String getTitolo_en() {
		return titolo_en ==null? "":titolo_en;
	}
	public void setTitolo_en(String titoloEn) {
		this.titolo_en = titoloEn;
	}
	public String getTitolo_it() {
		return titolo_it ==null? "":titolo_it;
	}
	public void setTitolo_it(String titoloIt) {
		this.titolo_it = titoloIt;
	}
	public String getDescrizioneCompleta(String lang){
		// Any language other than "en", including null, gives the Italian title field.
		return getCodice() + " - "+("en".equalsIgnoreCase(lang) ? getTitolo_en() : getTitolo_it());
	}
	
	public Vectumerator findFigli(int pageNumber, int pageRows) {
		HelpCR CR =new HelpCR(getApFull());
		return findFigli(CR , pageNumber,pageRows);	
	}
	/**
	 * Lists the direct children of this page, or the root pages when the id is 0, sorted by ordine
	 * and then by titolo_it. A visibility of 0 also matches null, 1 matches exactly, and any other
	 * value adds no filter. That last rule differs from findByCR, where every positive value
	 * filters.
	 */
	public Vectumerator findFigli(HelpCR CR, int pageNumber, int pageRows) {
		String s_Sql_Find = "select  A.* from HELP AS A";
		String s_Sql_Order = " order by A.ordine,  A.titolo_it" ;
		WcString wc = new WcString(); 
		
		if(getId_help() == 0){
			wc.addWc( "(A.id_helpPadre=0 or A.id_helpPadre is null)");
		} else {
			wc.addWc( "A.id_helpPadre="+ getId_help());
		}
		
		if(CR.getFlgVisibile()==0){
			wc.addWc("(A.flgVisibile=0 or A.flgVisibile is null)" );
		}else if(CR.getFlgVisibile()==1){
			wc.addWc("A.flgVisibile=1" );
		}
		
		try {
			PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
			return 	findRows(stmt, pageNumber, pageRows);
			} catch (SQLException e) {
			handleDebug(e); 
			return AB_EMPTY_VECTUMERATOR;
		}
	}
	
	
	
	public String getDescrizione4Script(){
	    return  prepareScriptString(getTitolo());
	}
	public String getDescrizione4Script(String lang){
	    return  prepareScriptString(getTitolo(lang));
	}
	/**
	 * Joins the ancestor codes with "-", for example "A-B-C".
	 */
	public String getDescrizionePadri()	{
		Vectumerator vec =  findPadri();
		StringBuffer temp = new StringBuffer();
		while (vec.hasMoreElements()) {
			Help row= (Help)vec.nextElement();
			temp.append(row.getCodice());
			if (vec.hasMoreElements()) {
				temp.append("-");
			}
		}
		return temp.toString();
	}
	 public String getDescrizione_it() {
		 return descrizione_it == null? "" : descrizione_it.trim();
	 }	 
	/**
	 * The code is bound as a parameter. findFirstRecord loads the first matching row into this
	 * object.
	 */
	public void findByCodice(String l_codice) {
	   
			String s_Sql_Find = "select  A.* from HELP AS A";
			String s_Sql_Order = "" ;
			WcString wc = new WcString(); 
			wc.addWc(  "A.codice=?");
			try {
				PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
				stmt.setString(1, l_codice);
				findFirstRecord(stmt);
			} catch (SQLException e) {
				handleDebug(e); 
			}	
	}
	
	
	
	
	
	/**
	 * Refuses an attachment whose file name already exists on the same page; DBState 1 means the
	 * lookup found one. The row's state is then set to 0, the value this class treats as no row
	 * found, before it is saved.
	 */
	public   ResParm addAllegato(HelpAllegato row){
		HelpAllegato bean = new  HelpAllegato(getApFull());
		//Controllo univocita.. nome file sull'help
		bean.findByHelpNomeFile(row.getId_help(),row.getNomeFile());
		if (bean. getDBState()==1) {
			
			return new ResParm(false,"Nome File Duplicato");
		} 
		row.setDBState(0);
		ResParm rp = row.save();
		return rp;
	}
	
	public   ResParm delAllegato(HelpAllegato row){
		HelpAllegato bean = new  HelpAllegato(getApFull());
		bean.findByPrimaryKey(row.getId_helpAllegato());
		return bean.delete();
	}
	
	public  Vectumerator getHelpAllegati() {
	    return new  HelpAllegato(getApFull()).findById_help(getId_help(), 0, 0);

	}
	/**
	 * The link is looked up by its own id when it has one, and otherwise by the page pair. When
	 * one is found, its state and id are copied into row so that save works on the existing link
	 * instead of adding a second one.
	 */
	public   ResParm addHelp(HelpRel row){
		HelpRel bean= new HelpRel(getApFull());
		if (row.getId_helpRel()!=0)
				 bean.findByPrimaryKey( row.getId_helpRel());
		else 
			bean.findById_helpId_help1(row.getId_help(), row.getId_help1());
		
		if (bean.getDBState()==1) {
			row.setDBState(bean.getDBState());
			row.setId_helpRel(bean.getId_helpRel());
		}
		   
		ResParm rp = row.save();
		return rp;
	}
	
	private String prepareTextHtml(String l_text, HttpServletRequest req) {
		  String res=l_text;
		  // "v/_img" contains no regex metacharacters, so it is replaced literally: "v/_img/3.jpg"
		  // becomes "_img/3.jpg".
		  res=l_text.replaceAll("v/_img", "_img");
		  return res;
	}
	public  Vectumerator getHelpRel() {
		
			return new  HelpRel(getApFull()).findById_help(getId_help(), 0, 0);
 
	}
	public String getTextHelpHtml_it(HttpServletRequest req) {
		return prepareTextHtml(getText_it(), req);
	}
	public   ResParm delHelp(HelpRel row){
		HelpRel bean = new  HelpRel(getApFull());
		bean.findByPrimaryKey(row.getId_helpRel());
		return bean.delete();
	}
	public String getTextHelpHtml_en(HttpServletRequest req) {
		return prepareTextHtml(getText_en(), req);
	}
	public String getImgTmst() {
		return imgTmst;
	}
	public void setImgTmst(String imgTmst) {
		this.imgTmst = imgTmst;
	}
	public String getImgFileName(int imgNumber) {
		return getImgFileName(imgNumber ,getImgTmst());
	}
	/**
	 * Example: id 12, stamp "t1" and image 2 give "12_t1_2.jpg". A null stamp gives "12__2.jpg".
	 */
	public String getImgFileName(int imgNumber, String oldTmst) {
		if (oldTmst == null)	oldTmst = "";
		return getId_help() + "_"+oldTmst+"_" + imgNumber + ".jpg";
	}
	public String getPathAllegato() {
		   return getParm(P_HELP_ATTACH_PATH).getTesto();
	   } 
	public String getPathAssolutoExport(){
		return getPathTmpFull()+getParm(P_HELP_EXPORT_PATH).getTesto();
	}
	
	
	 public String getIndici() {
		 return indici == null? "" : indici.trim();
	 }	
	 
	 /**
	  * Texts longer than 200 chars are cut to 200 and followed by "....". Note that getText is
	  * called up to three times.
	  */
	 public String  getTextBreve(){
		 final int LEN = 200;
		 if (getText().length()<=LEN)
			 return getText();
		 else			 
			 return getText().substring(0 ,LEN)+"....";
	 }
	 
	 
	   public String getPathImg() {
		   return getParm(P_HELP_IMG_PATH).getTesto();
	   }
	   public boolean useDescLangTables() {
			return true;
		}
	    public void setText(String newText) {
			// Only the Italian text is written.
			setDescTxtLang("text", "it" , newText);
			
		}
	    /**
	     * Copies the attachment and image folders into the _atch/ and _img/ subfolders of the
	     * export path, writes five XML files there, and zips the folder into helpExp.zip in the
	     * temp path. A failed folder copy sets the status to false but the export still continues.
	     * A zip failure replaces the message, and the success message is set only while the status
	     * is still true.
	     */
	    public ResParm exportHelp() {
		    ResParm rp = new ResParm(true);
			HelpAllegato ha = new HelpAllegato(getApFull());
			HelpRel hr = new HelpRel(getApFull());
			HelpKeyword hkw = new HelpKeyword(getApFull());
			
			try {
				copyDir(getDocBase()+getPathAllegato(), getPathAssolutoExport() + "_atch/");
				copyDir(getDocBase()+getPathImg(), getPathAssolutoExport() + "_img/");
			} catch (IOException e) {
				rp.setMsg("Errore nella copia delle directory _atch / _img.");
				rp.setStatus(false);
				e.printStackTrace();
			}
			
			DescTxtLang dtl =  new DescTxtLang(getApFull());
			// the tables, in the files importHelp reads
			checkAndMakeDir(getPathAssolutoExport());
			rp.append(xmlExport(getPathAssolutoExport()+"help.xml", false, true));
			rp.append(ha.xmlExport(getPathAssolutoExport()+"helpAll.xml", false, true));
			rp.append(hr.xmlExport(getPathAssolutoExport()+"helpRel.xml", false, true));
			rp.append(hkw.xmlExport(getPathAssolutoExport()+"helpKey.xml", false, true));
			rp.append(dtl.xmlExport(getPathAssolutoExport()+"desc_txt_lang.xml", false, true));
			boolean ok =  zipDir(new File  (getPathAssolutoExport()), getPathTmpFull()+"helpExp.zip", false);
			if (! ok )	  {
				rp.setMsg("Errore nella preparazione dello zip.");
				rp.setStatus(false);
			} else if (rp.getStatus()) {
				rp.setMsg("Esportazione eseguita con successo.");
			}
		 
			return rp;		}

		public ResParm importHelp() {
			ResParm rp = new ResParm(true);
			// The previous export folder is deleted first so that stale files are not read
			// alongside the unzipped ones.
			File dir= new File (getPathAssolutoExport());
			if (dir.exists()) {
				deleteDir(dir);
			} 
			unzipAndrea(getPathTmpFull()+"helpExp.zip");
			// The help rows are imported first, and rp takes their result. Keyword, attachment,
			// link and language tables follow, and the folders are copied back last.
			rp = xmlImport(getPathAssolutoExport()+"help.xml");
			
			HelpAllegato ha = new HelpAllegato(getApFull()); 
			  rp.append(ha.xmlImport(getPathAssolutoExport()+"helpAll.xml"));
			HelpRel hr = new HelpRel(getApFull());
			rp.append( hr.xmlImport(getPathAssolutoExport()+"helpRel.xml"));
			HelpKeyword hkw =new HelpKeyword(getApFull());
			rp.append( hkw.xmlImport(getPathAssolutoExport()+"helpKey.xml"));
			
			DescTxtLang dtl =  new DescTxtLang(getApFull());
			rp.append(dtl.xmlImport(getPathAssolutoExport()+"desc_txt_lang.xml"));
			
			try {
				
				copyDir(getPathAssolutoExport()+"_atch/",  getDocBase()+getPathAllegato());
				copyDir(getPathAssolutoExport()+"_img/",  getDocBase()+getPathImg());
			} catch (IOException e) {
				rp.setMsg("Errore nella copia delle directory _atch / _img.");
				rp.setStatus(false);
				
				e.printStackTrace();
			}
			return rp;
		}
		
}// fine classe
// ----------------------------------------------------------------
