/*
 * Reads a command file of pipe-separated lines, each holding a mode, a comma list of extensions, a
 * search string and a replacement. It then walks the start directory tree and checks each
 * non-hidden file whose extension appears in any command. Every line is tested against each pair
 * whose extensions fit the file, and a file is written back only if some replacement happened.
 * doIt returns a ResParm whose message lists each file with hits, its count and whether it was
 * rewritten.
 */
package it.quamezo.tools;

import it.quamezo.db.ResParm;
import it.quamezo.util.DbConsole;
import it.quamezo.util.FileWr;
import it.quamezo.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class FindReplace extends DbConsole {

	
	private String commandFileName;
	private String dirIniziale;
	
	/**
	 * True prints one line per checked file: the path, the hit count, then R if it was rewritten
	 * or S if not. False prints a multi-line report per file. main sets this from the optional
	 * third argument, and any value other than short or long keeps the default.
	 */
	private boolean shorOutput = true;
 

	public FindReplace (String dirIniziale, String commandFileName) {
		this.dirIniziale = dirIniziale;
		this.commandFileName = commandFileName;
	}
	public FindReplace (String commandFileName) {
		this.commandFileName = commandFileName;
	}
	public FindReplace () {
		
	}
 

	public static void main(String[] args) {
   
		if (args.length < 2) {
			System.out.println("Sintassi:");
			System.out.println(" java FindRepalce dirIniziale fileComandi [short/long output]");
			System.out.println(" dove fileComandi è del tipo");
			System.out.println(" s/r|estensionifile(js,css,..)|stringadcercare|stringadasostituire");
			System.out.println(" s/r --> search o replace. se vuoto solo search");
			System.out.println(" se estensionifile vuoto --> tutti i file");
			System.out.println(" short/long --> tipo output (defaut short)");
			return ;
		}
		
		FindReplace bean = new FindReplace(args[0],args[1]);
		
		if 	(args.length > 2) {
			
			if (args[2].equals("short") )
				bean.shorOutput = true;
				else if (args[2].equals("long") )
					bean.shorOutput = false;
		}
			
		
		ResParm result = bean.doIt();
		
		System.out.println("******************************************************\n" + result.getMsg());
		System.exit(0);
	}

	public String getCommandFileName() {
		return commandFileName;
	}

	public void setCommandFileName(String commandFileName) {
		this.commandFileName = commandFileName;
	}

	public ResParm doIt() {

		boolean debug = false;
		
		int i=0;
		ResParm rp = new ResParm();
		
		
		File f = new File(this.getCommandFileName());
		
		// A missing command file is the only case that sets the status to false, and the message
		// then names that file.
		if (! (f.exists())) {
			rp.setStatus(false);
			rp.setMsg("Errore! " + this.getCommandFileName() + " non  trovato");
			return rp;
		}
		BufferedReader reader = null;
		
		FileWr fw=null;
		
		StringBuilder recordCambiati = new StringBuilder();
		
		// Pairs are applied to each line in the set's iteration order, not in file order, so a
		// later pair can match text that an earlier replace pair produced on the same line.
		HashSet<SearchReplaceStrings> hsSR = new HashSet<SearchReplaceStrings>();
		// This is the union of all commands' extensions and only decides which files are read at
		// all. The per-pair extension test runs again for every line.
		HashSet<String> hsExt = new HashSet<String>();


		try {

			reader = new BufferedReader(new FileReader(this.getCommandFileName()));

			if(reader != null) {

				String currentLine = "";

				while( (currentLine = reader.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(currentLine,"|");
					
					SearchReplaceStrings srs = new SearchReplaceStrings() ;
					
					// A missing first field, or one other than s or r in any case, means search
					// only.
					if (st.getToken(0) == null )
						srs.isReplace = false;
					else if (st.getToken(0).toLowerCase().equals("s") )
						srs.isReplace = false;
					else if (st.getToken(0).toLowerCase().equals("r") )
						srs.isReplace = true;
					else
						srs.isReplace = false;
					
					if(st.getToken(1) == null)
						srs.estensioni = "";
					else
						srs.estensioni = st.getToken(1).trim();
					
					
					srs.search = st.getToken(2).trim();

					if(st.getToken(3) == null)
						srs.replace = "";
					else
						srs.replace = st.getToken(3);
											
				
					hsSR.add(srs);
					
					StringTokenizer stExt = new StringTokenizer(srs.estensioni,",");

					while ( stExt.hasMoreTokens()) {
						String currentExt = stExt.nextToken();
						hsExt.add(currentExt);
					}
			
				}
			}

		}
		catch(Exception e) {
			// A failure while reading commands is printed, and the directory walk still runs with
			// the pairs gathered so far.
			e.printStackTrace();
		}

		
		File directory = new File(this.getDirIniziale());

		if(directory.isDirectory()) {

			URI base = directory.toURI();

			// push and pop use this list as a stack, so the tree is walked depth first and each
			// directory is listed when it is popped.
			Deque<File> queue = new LinkedList<File>();

			queue.push(directory);

			try {

				while(!queue.isEmpty()) {

					directory = queue.pop();

					for(File kid : directory.listFiles()) {

						String name = base.relativize(kid.toURI()).getPath();


						// Directories are tested before the leading-dot rule, so hidden
						// directories are still descended into; only hidden plain files are
						// skipped.
						if(kid.isDirectory()) {

							queue.push(kid);

							name = name.endsWith("/") ? name : name + "/";

						} else if (kid.getName().startsWith(".")) {

							// niente		
						} else {		
							
							boolean extOk = false;
							
							for (Iterator iterator = hsExt.iterator(); iterator.hasNext();) {
								String ext = (String) iterator.next();
								
								// An empty entry in the union accepts any file here. The per-pair
								// check below instead requires the name to end with a dot plus the
								// extension.
								if (ext.isEmpty() )
									extOk =true;
								else 
									if (kid.getName().endsWith("."+ext))
										extOk =true;
								
								if (extOk)
									break;
								
							}
							
							
							if (extOk) {

								i++;

								
								// This counts line-and-pair hits, not occurrences: a line holding
								// the same search twice adds one, while a line matched by two
								// pairs adds two.
								int countTrovato = 0;
								
								LinkedList<String> result = new LinkedList<String>();
								
								
								if (this.shorOutput)
									System.out.print(kid.getCanonicalPath());
								else
									System.out.println("------------------------------------------------------\nchecking " + 	kid.getCanonicalPath());
								
								reader = new BufferedReader(new FileReader(kid.getCanonicalPath()));

								boolean writeFile = false; 
								
								if(reader != null) {

									String currentLine = "";
									String resultLine = "";

									while( (currentLine = reader.readLine()) != null) {
									
										resultLine = currentLine;
										
										if (debug)
											System.out.println( i+ " prima-->" + resultLine);
										
										for (Iterator it = hsSR.iterator(); it.hasNext();) {
											
											SearchReplaceStrings ele = (SearchReplaceStrings) it.next();
											boolean extOkCurrentFile = false;
										
											StringTokenizer stExt = new StringTokenizer(ele.estensioni,",");
								
											while ( stExt.hasMoreTokens() ) {
												
												String currentExt = stExt.nextToken();
												
												// ".ext" must end the name, so "js" does not match "app.json".
												if (kid.getName().endsWith("."+currentExt))
													extOkCurrentFile =true;
												
												if (extOkCurrentFile)
													break;
											}
										
											if (extOkCurrentFile && 
													resultLine.indexOf(ele.search) >= 0) {
												if (ele.isReplace) {
													// String.replace is literal and replaces every
													// occurrence on the line, so search text is never
													// read as a regular expression.
													resultLine = resultLine.replace(ele.search, ele.replace);
													writeFile = true;
												}
												countTrovato++;
											}
										}
										
										result.add(resultLine);
										
										if (debug)		
											System.out.println( i+ " dopo -->" + resultLine);
									}

									reader.close();
									
									if (this.shorOutput)	
										System.out.print(" --> " + countTrovato);
									else
										System.out.println( "Trovato " + countTrovato + " volte");
									
									
									if (countTrovato > 0) {
										recordCambiati.append(kid.getCanonicalPath() + ": " + countTrovato + " volte");
										if (writeFile)
											recordCambiati.append( " FILE MODIFICATO");
										else
											recordCambiati.append( " FILE NON MODIFICATO");
										recordCambiati.append("\n");
									}
									
									if (writeFile) {
									
										if (this.shorOutput)
											System.out.println( " R");
										else
											System.out.println( "FILE FINALE MODIFICATO");
										
										// The collected lines are written out only after the file
										// has been read in full and its reader closed above.
										fw = new FileWr(kid.getCanonicalPath(),false);
											
										for (Iterator iterator = result.iterator(); iterator.hasNext();) {
										 String line = (String) iterator.next();
											fw.writeLine(line);
								
											if (debug)		
												System.out.println(i +" "+line);
										}
							
										
										fw.closeFile();
									}
									else {
										if (this.shorOutput)
											System.out.println( " S");
										else
											System.out.println( "FILE FINALE NON MODIFICATO");
									}
							
									
									
								}
							}
						}

					}

				}
				
			}

			catch(Exception e) {
				e.printStackTrace();
			}

			finally {
				try {
					if(reader != null) {
						reader.close();
					}
					if (fw != null)
						fw.closeFile();
				}
				catch(Exception e) {
					e.printStackTrace();
				}

			}

		}
		rp.setMsg(recordCambiati.toString());
		
		return rp;
	}





	public String getDirIniziale() {
		return dirIniziale;
	}

	public void setDirIniziale(String dirIniziale) {
		this.dirIniziale = dirIniziale;
	}
}
