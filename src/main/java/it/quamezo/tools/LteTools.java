/*
 * Turns HTML table markup into div-based grid markup by plain indexOf and substring scanning. The
 * getContenuto helpers return the inner text of the n-th tr, td or th, counting from 1, and the
 * converters raise n until a helper reports nothing left. convertiTabRicerca and
 * convertiTabDettaglio share one routine that turns each cell into a labelled column.
 * convertiTabellaListe builds a header row and a row-loop tag, and each converter ends with
 * replace passes that add classes or strip attributes.
 */
package it.quamezo.tools;

import it.quamezo.util.DbConsole;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class LteTools extends DbConsole { 

	
	/***************************************************
	 *                  MAIN
	 * ***************************************************
	 */
		  public static void main(String[] args) {
			
			  
			  LteTools bean = new LteTools();
			  
			  String path = args.length > 0 ? args[0] : "/Users/demo/Downloads/aa.txt";

			  String content =  readFile(path, StandardCharsets.UTF_8);
			
			  String result = bean.convertiTabRicerca(content);
			  
			  System.out.println (result);
			  System.exit(0);
		  }

	  /**
	   * Any read failure is printed and returns an empty string, which then converts to just the
	   * outer wrapper markup.
	   */
	  static String readFile(String path, Charset encoding) {
			try {
				byte[] encoded = Files.readAllBytes(Paths.get(path));
				return new String(encoded, encoding);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return "";
		  }
	  
	  
	  
	  private String convertiTabRicercaDettaglio(String txtDaConvertire, String tipo) {
			String temp = txtDaConvertire;
			
			try {
				String head = "<div class=\"row  hidden-print\"><div class=\"col-lg-12\"><div class=\"box box-" + tipo + "\"><div class=\"box-body\">";
				String foot = " </div></div></div></div>";
				String startRiga = " <div class=\"row\">";
				
				String fineDiv = "</div>";
				
				String startColonna = "<div class=\"col-lg-3 col-xs-6\">";
				String startLabel = "<label for=\"txtRicerca\">";
				String endLabel = "</label>";
				String classInputText = "class=\"form-control  input-sm\"";
				String classCheckBox = "class=\"minimal\"";
				String classSelect = " class=\"form-control input-sm select2\" style=\"width: 100%;\"";
				String result = head;
				

				for (int i=1;i< 999; i++) {
					String riga = getContenutoTr(temp,i);
					if (riga.isEmpty())
						break;

					result = result + startRiga;
                    int j = 1;
					
					while (true) {
						String colonna =  getContenutoTd(riga, j);
						if (colonna.isEmpty()) {
							break;	
						}
						
						// Text before the first < becomes the label, and the rest follows it
						// inside the same column div. For example, Name <input type="text"> gives
						// the label Name with the input after it. A cell with no < ends the row.
						int idx = colonna.indexOf("<");
						 if (idx < 0)
							 break;
						
						result = result + startColonna + startLabel + colonna.substring(0,idx) + endLabel + colonna.substring(idx) + fineDiv;
					
						j++;
					
					}
					
					
					result = result + fineDiv;
				}

				result = result + foot;

				result = result.replace("type=\"text\"", "type=\"text\" " + classInputText);
				result = result.replace("<select", "<select " + classSelect);
				result = result.replace("type=\"checkbox\"", "type=\"checkbox\" " + classCheckBox);
				result = result.replace("class=\"mandatoryField\"", "");
				result = result.replace("Â", "");
				result = result.replace("</acx:optionvec>", "&nbsp;</acx:optionvec>");
				
				// Each pass cuts one size attribute through its closing quote. For size="20" at
				// index 0, the quote search starts at 7 and finds the quote at relative index 1,
				// giving idxfine 1+0+8=9, all nine characters. replace also removes every
				// identical copy.
				while ( result.contains("size=")) {
					int idxSize = result.indexOf("size=");
					int idxfine = result.substring(	idxSize + 7).indexOf("\"") + idxSize + 8; 
					if (idxfine >= idxSize && idxSize >= 0) {
						String size = result.substring(idxSize,idxfine);
						result = result.replace(size, " ");
					} else {
						System.out.println("ERRORE! TAG NON CHIUSO: " + 	result.substring(idxSize + 7));
						break;
					}
				
				}
				
				// Each scriptlet starting with this prefix is cut through its closing %>. That %>
				// sits at idxSize+7+r, so idxSize+9+r includes both of its characters.
				while ( result.contains("<%=Ab.jsCr")) {
					int idxSize = result.indexOf("<%=Ab.jsCr");
					int idxfine = result.substring(	idxSize + 7).indexOf("%>") + idxSize + 9; 
					if (idxfine >= idxSize && idxSize >= 0) {
						String size = result.substring(idxSize,idxfine);
						result = result.replace(size, "");
					} else {
						System.out.println("ERRORE! TAG NON CHIUSO: " + 	result.substring(idxSize + 7));
						break;
					}
				
				}
				
				
				
				
				
				
				return result;
			}
			catch(Exception e) {
				e.printStackTrace();
				return e.getMessage();
			}
				
			
	  }

	    // contenuto della riga <tr> n-esima (da 1), stringa vuota se non esiste
	    public String getContenutoTr(String txt, int n ) {
	   	 
	   	 int startIdx=0,endIdx=0;
	   	 
	   	 
	   	 // Each pass searches from one past the previous hit, so the n-th pass lands on the n-th
	   	 // opening tag found after the first character.
	   	 for (int i=0;i < n; i++ )
	   		 startIdx = txt.indexOf("<tr",startIdx+1);
	   	 
	   	 if (startIdx < 0) {
	   		 return "";
	   	 }
	   	 
	   	 startIdx= txt.indexOf(">",startIdx+1) +1;
	   	 
	   	 endIdx = txt.indexOf("</tr>",startIdx);
	   	 // This also catches a missing </tr>, where indexOf gives -1. The error text then comes
	   	 // back as non-empty row content.
	   	 if (endIdx < startIdx)
	   		 return "ERRORE! non trovo chiusura tr n." + n + ": " + txt;
	   	
	   	 return txt.substring(startIdx,endIdx);
	   	 
	    }
		  
	    
	    /**
	     * As in getContenutoTr, counting starts at 1, absence gives empty, and a missing </td> is
	     * printed and returned as a message; unlike getContenutoTr, a <td at index 0 is counted.
	     */
	    public String getContenutoTd(String txt, int n ) {
		   	 
		   	 int startIdx=-1,endIdx=0;
		   	 
		   	 
		   	 for (int i=0;i < n; i++ )
		   		 startIdx = txt.indexOf("<td",startIdx+1);
		   	 
		   	 if (startIdx < 0) {
		   		 return "";
		   	 }
		   	 
		   	 startIdx= txt.indexOf(">",startIdx+1) +1;
		   	 
		   	 endIdx = txt.indexOf("</td>",startIdx);
		   	 if (endIdx == -1) {
		   		System.out.println("ERRORE! non trovo chiusura td n." + n + ": " + txt);
		   		return "ERRORE! non trovo chiusura td n." + n + ": " + txt; 
		   	 }
		   	 
		   	 return txt.substring(startIdx,endIdx);
		   	 
		    }
		  
	
	public String convertiTabellaListe(String txtDaConvertire) {
		String temp = txtDaConvertire;
		
		try {
			String head = "<div class=\"box-body \" id=\"no-more-tables\" > <table class=\"table table-bordered table-hover table-striped dataTable table-condensed\">";
			
			String foot = " </table></div>";
			String tdComandi = "<td class=\"comandi text-center\"><div class=\"inline text-center hidden-print\"> " + 
                    "<a href=\"javascript:modifyCommand('<%=rowBean.getId_xxx()%>');\"><i class=\"fa fa-edit\" title=\"Modifica Record\"></i></a> " +
                    "<a href=\"javascript:deleteCommandCR('<%=rowBean.getId_xxx()%>','<%= rowBean.getLastUpdTmstString() %>');\"><i class=\"fa fa-trash-o\" title=\"Cancella Record\"></i></a></td> ";

			String startTd = "<td data-title=\" ";
			String endTd = "</td>";
			String endTr = "</tr>";				
			String inizioWhile = "<acx:whilevec  rowbeanclass=\"xxx\" vectumerator=\"list\">";
			String fineWhile = "</acx:whilevec> ";
			String result = head; 
		    ArrayList<String> colonneTh = new ArrayList<String>();
		    
		    // The first <tr> is the header. Its th texts become header cells and are kept in
		    // colonneTh to label data cells by column position.
		    result = result + "<tr>";
		    String rigaTH = getContenutoTr(temp, 1);
		    
			for (int i=1;i< 999; i++) {
				String riga = getContenutoTH(rigaTH,i);
				if (riga.equals("XX_FINE_XX"))
					break;
				
				colonneTh.add(riga);
				System.out.println(i + " " + riga );
				result = result + "<th>" + riga + "</th>";	
			}
			
			result = result + endTr;
			
			// sostituisci while in while di acx
			
			String rbc = "xxx";
			// The class name is taken from the input's rowbeanclass attribute by skipping the 14
			// characters of rowbeanclass=" itself. For rowbeanclass="Foo" at 0, the quote lands at
			// 17 and substring(14,17) gives Foo. If no attribute is found, the loop tag keeps the
			// xxx placeholder.
			int idxRbc = txtDaConvertire.indexOf("rowbeanclass="); 
			int idxfineRbc = txtDaConvertire.substring(idxRbc + 14).indexOf("\"") + idxRbc + 14; 
			if (idxfineRbc >= idxRbc && idxRbc >= 0) {
				rbc = txtDaConvertire.substring(idxRbc + 14, idxfineRbc);
			} else {
				System.out.println("ERRORE! ROWBEANCLASS NON TROVATO: " + 	txtDaConvertire.substring(idxRbc + 9));
			}
			
			result = result + inizioWhile.replace("xxx", rbc);
			
			for (int i=2;i< 999; i++) {
				String riga = getContenutoTr(temp,i);
				if (riga.isEmpty())
					break;
				
				result = result + "<tr>";
	             int j = 1;
				String colonna;
				
				do {
	        
					colonna =  getContenutoTd(riga, j);
					
						System.out.println(colonna);
					
					// An empty first cell is still processed because column 1 becomes the command
					// cell; an empty later cell ends the row.
					if (colonna.isEmpty() && j > 1)
						break;
				
					  // The first cell supplies only the record id. rowBean.getId_ is 14
					  // characters long, and the end index lands 2 past the (. So for
					  // rowBean.getId_cliente(), id_comandi becomes cliente(), which replaces
					  // xxx() in both links. A cell without that call after index 0 gets no
					  // command cell.
					  if (j==1) {
						  
						  String id_comandi = "xxx";
						  int idxGet = colonna.indexOf("rowBean.getId_");
						  int idxfine = 0;
						  if (idxGet > 0) {
							  idxfine = colonna.substring(idxGet + 7).indexOf("(") + idxGet + 9; 
							  if (idxfine >= idxGet && idxGet >= 0) {
								  id_comandi = colonna.substring(idxGet + 14,idxfine);
								  
							  } else {
								  System.out.println("ERRORE! TAG NON CHIUSO: " + 	colonna.substring(idxGet + 9));
							  }
							  result = result + tdComandi.replace("xxx()", id_comandi);
						  }
					  } else
						result = result + startTd + colonneTh.get(j-1)  + "\">" + colonna + endTd;
					
				
					j++;
					
				} while (!colonna.isEmpty());
				result = result + endTr;
			}
			
			result = result + fineWhile;
			
			result = result + foot;
			
			result = result.replace("Â", "");
			// This is the same cut as the size pass, with width=" also 7 characters long:
			// width="100" at 0 gives idxfine 3+0+8=11.
			while (result.contains("width=") )  {
				int idxSize = result.indexOf("width=");
				int idxfine = result.substring(idxSize+7).indexOf("\"") + idxSize + 8; 
				if (idxfine >= idxSize && idxSize >= 0) {
					String size = result.substring(idxSize,idxfine);
					result = result.replace(size, " ");
				} else {
					System.out.println("ERRORE! width NON CHIUSO: " + result.substring(idxSize+7));
					break;
				}
			
			}
			
			
			return result;
		}
		catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
	}

	public String convertiTabRicerca(String txtDaConvertire) {
		return convertiTabRicercaDettaglio(txtDaConvertire, "ricerca");
	}
	
	public String getLinkFromHtml(String htmlPage, String baseLink, String textTosearch, String textLimit) {
		// The marker must appear after index 0. The link target is baseLink plus the text from the
		// marker up to, but not including, textLimit; any other case returns errore.
		int idx = htmlPage.indexOf(textTosearch);
		if (idx > 0) {
			String result = htmlPage.substring(idx);
			idx = result.indexOf(textLimit);
			if (idx > 0) {
				result = result.substring(0,idx);
				result = "<a href='" + baseLink + result + "' target='_blank'> link download </a>"; 
				return result;
			}
			
		}
		
		
		
		return "errore";
		
		
		
		
	}

	
	public String convertiTabDettaglio(String txtDaConvertire) {
		return convertiTabRicercaDettaglio(txtDaConvertire, "dettaglio");
	}
	
	 public String getContenutoTH(String txt, int n ) {
	   	 
	   	 int startIdx=-1,endIdx=0;
	   	 
	   	 
	   	 // A missed th returns at once. The sentinel XX_FINE_XX stands in for an empty string so
	   	 // that an empty <th></th> still counts as a column for convertiTabellaListe.
	   	 for (int i=0;i < n; i++ ) { 
	   		 
	   		 startIdx = txt.indexOf("<th",startIdx+1);
	   		
	   		 if (startIdx < 0) {
			    	 return "XX_FINE_XX";
		     }
	   		 
	   	 }
	   	 
	   	 if (startIdx < 0) {
	   		 return "XX_FINE_XX";
	   	 }
	   	 
	   	 startIdx= txt.indexOf(">",startIdx+1) +1;
	   	 
	   	 endIdx = txt.indexOf("</th>",startIdx);
	   	 if (endIdx < startIdx)
	   		 return "ERRORE! non trovo chiusura th n." + n + ": " + txt;
	   	
	   	 return txt.substring(startIdx,endIdx);
	   	 
	    }
	  

}
