/*
 * Admin handling for Help records on top of AblServletSvlt: the base class drives detail and
 * search, while these overrides add child lists to the detail view, extra commands for keyword
 * indexing, export and import, and child-row actions. An upload arrives as a multipart request:
 * xmanageMultipartRequest checks the grant and stores the file under the PATH_TMP directory, then
 * ordinary handling continues. addRows with act addAllegato then moves that file beside the record
 * through creaFileAllegato. afterImgFileSave keeps image names inside the Help text in step with
 * the new image timestamp.
 */
package it.quamezo.help.servlet;

import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.help.Help;
import it.quamezo.help.HelpAllegato;
import it.quamezo.help.HelpCR;
import it.quamezo.help.HelpRel;
import it.quamezo.servlet.AblServletSvlt;
import it.quamezo.util.AbMessages;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelpASvlt extends AblServletSvlt{
	public HelpASvlt() {
		super();
	}
	protected DBAdapter getBean (HttpServletRequest req){
		return new Help(this.getApFull(req));
	}
	protected void fillComboAfterDetail(DBAdapter dba, HttpServletRequest req, HttpServletResponse res){
		Help bean=(Help)dba;
		
		// Exposes the record's attachments and related helps as request attributes for the detail
		// view.
		req.setAttribute("listaAllegati", bean.getHelpAllegati());
		req.setAttribute("listaHelpRel", bean.getHelpRel());
	}
	
	protected void fillComboAfterSearch(CRAdapter bCR, HttpServletRequest req, HttpServletResponse res){
	}
	
	protected CRAdapter getBeanCR(HttpServletRequest req){
		return new HelpCR(this.getApFull(req));		
	}
	protected void prepareNewRecord (HttpServletRequest req, HttpServletResponse res){
	}
	protected boolean isSimpleServlet(HttpServletRequest req){
		return false;
	}
	protected boolean isLoadImageServlet(){
		return true;
	} 
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res){
		// idx re-indexes the keywords of the single Help named by id_help, shows the returned
		// message and redisplays that record.
		if (getCmd(req).equals("idx")){
			Help bean = new Help(this.getApFull(req));
			long l_id_help = this.getRequestLongParameter(req, "id_help");
			bean.findByPrimaryKey(l_id_help);
			ResParm rp= bean.indicizzaKeyword();
			sendMessage(req,rp.getMsg());
			
			this.showBean(req, res);
		} else if (getCmd(req).equals("idxAll")){
			Help bean = new Help(this.getApFull(req));
			HelpCR CR = new HelpCR(this.getApFull(req));
			this.fillObject(req, CR);
			Vectumerator vec = bean.findByCR(CR,0,0);
			int numHelpIdx = 0;
			while(vec.hasMoreElements()){
				Help row = (Help)vec.nextElement();
				// Counts only rows whose indexing status is true, so a failure lowers the count
				// without stopping the loop; for example, 10 matched rows with 2 failures report
				// 8.
				ResParm rp = row.indicizzaKeyword();
				if (rp.getStatus()){
					numHelpIdx++;
				}
			}
			sendMessage(req,"Numero record indicizzati: "+numHelpIdx);
			this.search(req, res);
		}else if (getCmd(req).equals("exporta")) {
			Help hlp = new Help(this.getApFull(req));
			ResParm rp = hlp.exportHelp();
			// The download path is set whether or not the export reported success.
			req.setAttribute("strPathExport", this.getPathTmp()+"helpExp.zip");
			sendMessage(req,rp.getMsg());
			this.search(req, res);
		}else if (getCmd(req).equals("importa")) {
			Help hlp = new Help(this.getApFull(req));
			ResParm rp = hlp.importHelp();
			sendMessage(req,rp.getMsg());
			this.search(req, res);
		}
		// The base otherCommands runs after every branch, including the ones handled above, so the
		// base class still sees each command.
		super.otherCommands(req, res);
	}
	protected void xmanageMultipartRequest(HttpServletRequest req, HttpServletResponse res){
		String targetDir = this.getParm("PATH_TMP").getTesto();
		String[] fileNameParameters = {"nomeFile"};
		try{
			// A grant below 3 on the Help table is refused before any file is read; the refusal
			// and the upload error both redisplay the record and stop.
			if (this.getLoginUserGrant(req,new Help().getTableBeanName()) < 3){
				this.sendGrantMessage(req,AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
				this.showBean(req, res);
				return;
			}
			// Only the file field nomeFile is accepted, with 2000 passed as the limit, and the
			// file is written into targetDir.
			if (!this.manageMultipartRequestParameters(req, 2000, fileNameParameters, null, null, targetDir)){
				this.sendGrantMessage(req,AbMessages.getMessage(getLocale(req), "MR_FILE_ERROR"));
				this.showBean(req, res);
				return;
			}
			this.processNoEncTypeRequest(req, res);
		}catch(Exception e){
			// Any exception is only passed to handleDebug; no message or page is sent in that
			// case.
			this.handleDebug(e);
		}
	}
	protected void addRows(HttpServletRequest req, HttpServletResponse res){ 
		long l_id=0;
		ResParm rp = new ResParm(true,""); 
		// id_help names the parent Help; each act loads it first and then changes one of its child
		// lists.
		l_id=this.getRequestLongParameter(req, "id_help");//il bean padre: HELP
		Help bean = new Help(this.getApFull(req));
		try {
			bean.findByPrimaryKey(l_id);
			if (this.getAct(req).equals("addAllegato")){
				HelpAllegato row = new HelpAllegato(this.getApFull(req)); 
				this.fillObject(req, row);
				rp = bean.addAllegato(row);
				// The uploaded file is moved only after the attachment row is added, and both
				// results are merged into one message.
				rp.append(creaFileAllegato(bean,req,res));
				
				sendMessage(req,rp.getMsg()); 
				
				this.showBean(req, res);
			}else if (this.getAct(req).equals("delAllegato")){
				HelpAllegato row = new HelpAllegato(this.getApFull(req));
				this.fillObject(req, row);
				rp = bean.delAllegato(row);
				sendMessage(req,rp.getStatus() ? AbMessages.getMessage(getLocale(req), "SAVE_OK")+": Allegato Cancellato" : rp.getMsg());
				this.showBean(req, res);
			}else if (this.getAct(req).equals("addHelp")){
				HelpRel row = new HelpRel(this.getApFull(req));
				// An id_help of 0 means no parent was given, so READ_FAIL is shown instead of
				// adding.
				if (this.getRequestLongParameter(req,"id_help")!=0){
					this.fillObject(req, row);
					rp = bean.addHelp(row);
					sendMessage(req,rp.getMsg());
				}else{
					sendMessage(req,AbMessages.getMessage(getLocale(req), "READ_FAIL"));
				}
				this.showBean(req, res);
			}else if (this.getAct(req).equals("delHelp")){
				HelpRel row = new HelpRel(this.getApFull(req));
				if (this.getRequestLongParameter(req,"id_help")!=0){
					this.fillObject(req, row);
					bean.delHelp(row);
					sendMessage(req,AbMessages.getMessage(getLocale(req), "DELETE_OK"));
				}else{
					sendMessage(req,AbMessages.getMessage(getLocale(req), "READ_FAIL"));
				}
				this.showBean(req, res);
			} 
		} catch (Exception e) {
			// An exception in any act shows SAVE_FAIL and still redisplays the record.
			forceMessage(req,AbMessages.getMessage(getLocale(req), "SAVE_FAIL"));
			this.showBean(req, res);
		}
	}
	protected ResParm creaFileAllegato(DBAdapter dba,HttpServletRequest req, HttpServletResponse res){
		/*per farlo funzionare la pagina deve avere obbligatoriamente:
		 * <form enctype="multipart/form-data"
		 * 
		 * */
		synchronized(this) {
			ResParm rp = new ResParm(true,"");
			Help bean=(Help)dba;
			String targetDir=this.getDocBase()+bean.getPathAllegato();
			File pathDir=new File(targetDir);
			if (!pathDir.exists()){
				pathDir.mkdirs();
			}
			// The target name is the record id, an underscore and the uploaded name; for example,
			// id 42 and manual.pdf give targetDir plus 42_manual.pdf.
			String targetFile=targetDir+bean.getId_help()+"_";
			// These attributes come from the multipart parsing; only the first uploaded file is
			// used.
			Vectumerator completeFileNames=(Vectumerator)req.getAttribute("completeAttachName");
			Vectumerator fileNames=(Vectumerator)req.getAttribute("attachName");
			if (completeFileNames.hasMoreElements()){
				String sourceFile=(String)completeFileNames.nextElement();
				String fileName=(String)fileNames.elementAt(0);
				targetFile = targetFile + fileName;
				// The move happens only if the temp file exists and the target resolves inside
				// pathDir; otherwise nothing moves and rp still reports success.
				if (this.isFileExist(sourceFile) && isInsideDir(pathDir, new File(targetFile))){
					// An existing file with the same name is deleted first so the rename can take
					// its place.
					new File(targetFile).delete();
					new File(sourceFile).renameTo(new File(targetFile));
				}
			} 
			return rp;
		}
	}
	/**
	 * Compares canonical paths, so dot-dot segments and links are resolved before the prefix test.
	 * The added separator keeps base /a/docs from matching /a/docs2, and any IOException counts as
	 * outside.
	 */
	private boolean isInsideDir(File dir, File file){
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)){
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	protected ResParm afterImgFileSave(DBAdapter dba, HttpServletRequest req, HttpServletResponse res){
		ResParm rp = null;
		Help bean=(Help)dba;
		// The old timestamp must be read before the base save runs, because that save changes it.
		String oldImgTmst = bean.getImgTmst();
		rp = super.afterImgFileSave(bean, req, res);
		// al salvataggio il tmst delle immagini cambia: per allineare
		// i nomi in text si cicla sulle immagini sostituendo i nomi
		String temp = bean.getText();
		long l_totImgNumber = this.getRequestLongParameter(req, "totImgNumber");
		// With no totImgNumber, which reads as 0, four image slots are assumed.
		if (l_totImgNumber == 0) l_totImgNumber=4;
		for (int i=1;i<=l_totImgNumber;i++){
			
			// Each slot's name under the old timestamp is replaced by its name under the current
			// one; with 4 slots, names 1 to 4 are rewritten before the text is saved.
			temp = temp.replace(bean.getImgFileName(i, oldImgTmst), bean.getImgFileName(i));
		}
		bean.setText(temp);
		rp.append(bean.save());
		return rp;
	}
}
