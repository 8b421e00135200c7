/*
 * Page event for the com.lowagie PDF writer that, at the start of each page, can draw a dashed
 * gray line across the middle and tile a watermark image over the page. Of the PdfPageEvent
 * callbacks only onStartPage has a body. Both features are driven by fields: printMiddleDash
 * enables the line, a non-empty wmFileName the image, and the page size, A4 when none is set,
 * fixes the geometry.
 */
package it.quamezo.common;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

public class PdfWatermarkEvent implements PdfPageEvent {

	public PdfWatermarkEvent(String wmFileName,boolean printMiddleDash,Rectangle pageSize){
		super();
		this.wmFileName=wmFileName;
		this.printMiddleDash=printMiddleDash;
		this.setPageSize(pageSize);
	}
	
	/**
	 * Without a page size, getPageSize falls back to A4.
	 */
	public PdfWatermarkEvent(String wmFileName,boolean printMiddleDash){
		super();
		this.wmFileName=wmFileName;
		this.printMiddleDash=printMiddleDash;
	}

	public void onChapter(PdfWriter writer,Document document,float position,Paragraph title){

	}

	public void onChapterEnd(PdfWriter writer,Document document,float position){

	}

	public void onCloseDocument(PdfWriter writer,Document document){

	}

	public void onEndPage(PdfWriter writer,Document document){

	}

	public void onGenericTag(PdfWriter writer,Document document,Rectangle rect,String text){

	}

	public void onOpenDocument(PdfWriter writer,Document document){

	}

	public void onParagraph(PdfWriter writer,Document document,float position){

	}

	public void onParagraphEnd(PdfWriter writer,Document document,float position){

	}

	public void onSection(PdfWriter writer,
			Document document,
			float position,
			int depth,
			Paragraph title){

	}

	public void onSectionEnd(PdfWriter writer,Document document,float position){

	}

	public void onStartPage(PdfWriter writer,Document document){
		if(isPrintMiddleDash()){
			// The line runs at half the page height from x 0 to the full width; for A4, 842 points
			// high, that is y 421.
			float middleY=getPageSize().getHeight()/2;
			PdfContentByte cb=writer.getDirectContent();

			cb.moveTo(0,middleY);
			cb.setLineDash(5,5,10);
			cb.setLineWidth(0.5f);
			cb.setColorStroke(Color.gray);
			cb.lineTo(getPageSize().getWidth(),middleY);

			cb.stroke();
		}

		// An empty or null file name skips the watermark.
		if(!getWmFileName().isEmpty()){
			PdfContentByte cb=writer.getDirectContent();

			Image wmImage;
			try{
				// The image is loaded from file on every page; any failure is printed and that
				// page gets no watermark, while the dashed line may already be drawn.
				wmImage=Image.getInstance(getWmFileName());
				wmImage.setRotationDegrees(45);
				// The width argument height*30/height equals 30, so the image is fitted into a 30
				// by 30 box.
				wmImage.scaleToFit(wmImage.getHeight()*30/wmImage.getHeight(),30);

				float newH=30;
				// newW works out to 30 as well, the same as newH.
				float newW=wmImage.getHeight()*newH/wmImage.getHeight();

				int nCol=3;
				int nRow=6;

				// A grid of 3 columns by 6 rows: for A4, 595 by 842, xStep=(595-60)/3≈178.3 and
				// yStep=(842-60)/6≈130.3, so the first image sits at about (89.2, 65.2).
				float xStep=(getPageSize().getWidth()-(2*newW))/nCol;
				float yStep=(getPageSize().getHeight()-(2*newH))/nRow;

				for(int i=0;i<nCol;i++)
					for(int j=0;j<nRow;j++){
						float x=(float)(i+.5)*xStep;
						float y=(float)(j+.5)*yStep;
						// The same Image is moved and added at each of the 18 positions.
						wmImage.setAbsolutePosition(x,y);
						cb.addImage(wmImage);
					}

				cb.stroke();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dashed line is off unless a constructor or setter turns it on.
	 */
	private boolean printMiddleDash=false;

	public String getWmFileName(){
		return wmFileName==null?"":wmFileName;
	}

	public void setWmFileName(String wmFileName){
		this.wmFileName=wmFileName;
	}

	public boolean isPrintMiddleDash(){
		return printMiddleDash;
	}

	public void setPrintMiddleDash(boolean printMiddleDash){
		this.printMiddleDash=printMiddleDash;
	}

	public Rectangle getPageSize(){
		return pageSize==null?PageSize.A4:pageSize;
	}

	public void setPageSize(Rectangle pageSize){
		this.pageSize=pageSize;
	}

	private String wmFileName;
	private Rectangle pageSize;
}
