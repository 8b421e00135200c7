/*
 * Concatenates PDF files from the console. mergePdf asks whether to take files named one by one or
 * every PDF in a directory in sorted order. It then passes the input paths, followed by the output
 * name, to ConcatPdf.main. Input and output names are cached in fields, so each is prompted once
 * per instance. concatenatePdfs is a separate static path that merges a list of files with PDFBox
 * and reports the outcome in a ResParm.
 */
package it.quamezo.tools;

import com.lowagie.tools.ConcatPdf;

import it.quamezo.db.ResParm;
import it.quamezo.util.ConsoleInput;
import it.quamezo.util.FileWr;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class PDFMerger extends ConsoleInput {
	/**
	 * Filled by whichever of getInputFileNames and getDirFileNames runs first; the other then
	 * returns the same list.
	 */
	private Vectumerator inputFileNames;
	private String outputFileName;
	private FileWr outFile;

    public class PdfFilter implements FileFilter 
    { 
       /**
        * Subdirectories are left out. The suffix test is case-insensitive and checks "pdf"
        * without the dot.
        */
       @Override
       public boolean accept(File pathname) 
       { 
             if (pathname.isDirectory()) 
          	   return false; 
             String name = pathname.getName().toLowerCase(); 
             return name.toLowerCase().endsWith("pdf"); 
       } 
    } 
	public static void main(String[] args) {
		PDFMerger p = new PDFMerger();
		p.mergePdf();
	}

	public String getOutputFileName() {
		if (this.outputFileName == null) {
			this.outputFileName = this.readLine("Nome file output?: ");
			// The suffix check is case-sensitive, so out.PDF becomes out.PDF.pdf.
			if (! this.outputFileName.endsWith(".pdf"))
				this.outputFileName = this.outputFileName + ".pdf";
		}
		return outputFileName;
	}

	public void mergePdf() {
		System.out.println("Merge pdf V. 1.0");
		String temp = "";
		try {
	        System.out.println("Premi D per unire in ordine alfabetico i file PDF di una directori:");
	        System.out.println("Premi F per unire i singoli file PDF:");
	        for (temp = this.readLine("Scegli D o F ?: "); ! (temp.toLowerCase().equals("d") || temp.toLowerCase().equals("f")); temp = this.readLine("Scegli D o F ?: ")) ;
			Vectumerator vec;
	        if (temp.toLowerCase().equals("f"))
	        	vec = this.getInputFileNames();
	        else
	        	vec = this.getDirFileNames();
	        // The array has one slot more than the inputs, for the output name placed last.
	        String[] args = new String[vec.getTotNumberOfRecords() + 1];
			int i = 0;
			while(vec.hasMoreElements()) {
				String currentInputFile = (String)vec.nextElement();
				args[i] = currentInputFile;
				i++;
			}
			args[i] = this.getOutputFileName();
			ConcatPdf.main(args);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			System.out.println(temp);
		}
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public Vectumerator getDirFileNames() {
		if (inputFileNames == null) {
			inputFileNames = new Vectumerator();
			String temp = this.readLine("Dammi la directori contentente tutti i file pdf: ");
        	File dirTargetDir = new File(temp);
        	while (! dirTargetDir.isDirectory() || ! dirTargetDir.exists()) {
        		System.out.println("Directori non trovata!!!");
        		temp = this.readLine("Dammi la directori contentente tutti i file pdf: ");
        		dirTargetDir = new File(temp);
        	}
	        try { 
	            // Arrays.sort orders File objects by path name, so 10.pdf comes before 2.pdf. A
	            // null listing throws into the catch and leaves the list empty.
	            File[] pdfFiles = dirTargetDir.listFiles(new PdfFilter()); 
	            Arrays.sort(pdfFiles);
	            for (int j=0; j < pdfFiles.length; j++) { 
	                System.out.println("File n. " + (j+1) + ": " + pdfFiles[j].getCanonicalPath()); 
	                inputFileNames.addElement(pdfFiles[j].getCanonicalPath());
	            } 
	        } 
	        catch (Exception e) {e.printStackTrace();}
		}

        return inputFileNames;
     }	

	public void setInputFileNames(Vectumerator inputFileNames) {
		this.inputFileNames = inputFileNames;
	}

	public FileWr getOutFile() {
		if (outFile == null)
			outFile = new FileWr(this.getOutputFileName(), false);
		return outFile;
	}

	public void setOutFile(FileWr outFile) {
		this.outFile = outFile;
	}

	public Vectumerator getInputFileNames() {
		if (inputFileNames == null) {
			inputFileNames = new Vectumerator();
			int i = 0;
			String temp;
			// An empty answer ends the list. Names are numbered from 0 and get .pdf appended when
			// missing, with a case-sensitive check.
			while (! (temp = this.readLine("Dammi il file pdf n. " + i + ": ")).equals("")) {
				if (! temp.endsWith(".pdf"))
					temp = temp + ".pdf";
				inputFileNames.add(i, temp);
				i++;
			}
		}
		return inputFileNames;
	}
	
	/**
	 * Files are merged in list order, and setupTempFileOnly buffers in temporary files rather than
	 * main memory. Any exception returns ResParm(false, e) instead of propagating.
	 */
	public static ResParm concatenatePdfs(List<File> listOfPdfFiles, File outputFile) {
		ResParm rp = new ResParm(true);
		try {			
			PDFMergerUtility ut = new PDFMergerUtility();
			String[] args = new String[listOfPdfFiles.size() + 1];
			int i = 0;
			for( File inFile : listOfPdfFiles ) {
				ut.addSource(inFile);
				args[i] = inFile.getAbsolutePath();
				i++;
			}		
			
			ut.setDestinationFileName( outputFile.getAbsolutePath());
			ut.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());			
			return rp;
		} catch(Exception e) {
			return new ResParm(false, e);
		}

	}
}
