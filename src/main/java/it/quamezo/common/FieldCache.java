/*
 * Reads rows of FIELD_CACHE, each with a numeric id, a tag and a description, through DBAdapter
 * helpers. findByCR returns a paged list filtered by search words and by tag, findByTagValore
 * loads into this object the first row with an exact description and tag, and findTags lists the
 * distinct tags. The first two build SQL with placeholders and bind values in the same order they
 * add clauses; on SQLException they drop the pooled connection and pass the error to handleDebug.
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
import java.util.ArrayList;
import java.util.List;

public class FieldCache extends DBAdapter implements Serializable{

	private static final long serialVersionUID=1720535007805L;

	public FieldCache(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	public FieldCache() {
	}

	public void setId_fieldCache(long newId_fieldCache){
		id_fieldCache=newId_fieldCache;
	}

	public void setFieldTag(String newFieldTag){
		fieldTag=newFieldTag;
	}

	public void setDescrizione(String newDescrizione){
		descrizione=newDescrizione;
	}

	//-----getter
	public long getId_fieldCache(){
		return id_fieldCache;
	}

	public String getFieldTag(){
		return fieldTag==null?"":fieldTag.trim();
	}

	public String getDescrizione(){
		return descrizione==null?"":descrizione.trim();
	}

	protected ResParm checkDeleteCascade(){
		ResParm resp=new ResParm(true);
		return resp;
	}

	protected void deleteCascade(){

	}

	public Vectumerator<FieldCache> findByCR(FieldCacheCR CR,int pageNumber,int pageRows){
		java.lang.String s_Sql_Find="select A.* from FIELD_CACHE AS A";
		java.lang.String s_Sql_Order=" order by A.fieldTag, A.descrizione";

		WcString wc=new WcString();
		// parameter values, in the order of their placeholders
		List<String> params=new ArrayList<String>();

		// Each space-separated word adds a LIKE clause on descrizione joined with and, so every
		// word must appear: "red car" gives ((A.descrizione like ?) and (A.descrizione like ?))
		// bound to %red% and %car%.
		if(CR.getSearchTxt().trim().isEmpty()==false){
			StringTokenizer st=new StringTokenizer(CR.getSearchTxt().trim()," ");
			StringBuffer txt=new StringBuffer("(");
			while(st.hasMoreTokens()){
				String token=st.nextToken();
				txt.append("(A.descrizione like ?)");
				params.add("%"+token+"%");
				if(st.hasMoreTokens())
					txt.append(" and ");
			}
			txt.append(")");
			wc.addWc(txt.toString());
		}

		// getFieldTagS trims and maps null to empty, so only a non-blank tag adds the equality
		// filter.
		if(CR.getFieldTagS().isEmpty()==false){
			wc.addWc("A.fieldTag=?");
			params.add(CR.getFieldTagS());
		}

		try{
			PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
			// Placeholders are numbered from 1 in the order the clauses were added, which is the
			// order of params.
			for(int i=0;i<params.size();i++)
				stmt.setString(i+1,params.get(i));
			return (Vectumerator<FieldCache>)findRows(stmt,pageNumber,pageRows);
		}catch(SQLException e){
			removeCPConnection();
			handleDebug(e);
		}

		// Reached only after an SQLException, giving callers the shared empty result instead of
		// null.
		return (Vectumerator<FieldCache>)AB_EMPTY_VECTUMERATOR;
	}

	public void findByTagValore(String l_tag,String l_valore){
		String s_Sql_Find="select A.* from FIELD_CACHE AS A";
		String s_Sql_Order="";

		WcString wc=new WcString();
		wc.addWc("A.descrizione=?");
		wc.addWc("A.fieldTag=?");

		try{
			PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_Order);
			// Index 1 is the description and 2 the tag, matching the order of the addWc calls
			// above; swapping either side would compare against the wrong column.
			stmt.setString(1,l_valore);
			stmt.setString(2,l_tag);
			// The result is loaded into this object, not returned.
			findFirstRecord(stmt);
		}catch(SQLException e){
			removeCPConnection();
			handleDebug(e);
		}

	}

	//Caricare le etichette distinte che sono nella FieldCache
	public Vectumerator<FieldCache> findTags(){
		// Selects only fieldTag, with distinct dropping repeated tags, sorted by tag.
		java.lang.String s_Sql_Find="select distinct A.fieldTag from FIELD_CACHE AS A";
		java.lang.String s_Sql_OrderBy=" order by A.fieldTag";

		WcString wc=new WcString();

		try{
			PreparedStatement stmt=getConn().prepareStatement(s_Sql_Find+wc.toString()+s_Sql_OrderBy);
			return (Vectumerator<FieldCache>)findRows(stmt);
		}catch(Exception e){
			handleDebug(e);
			return (Vectumerator<FieldCache>)AB_EMPTY_VECTUMERATOR;
		}

	}

	private long id_fieldCache;
	private String fieldTag;
	private String descrizione;

}
