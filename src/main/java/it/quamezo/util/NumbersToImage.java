/*
 * Renders a phone-style number string as one PNG by placing fixed-size glyph images side by side.
 * The constructor loads twelve glyphs from a directory into a static array: digits at indexes 0 to
 * 9, plus at 10 and space at 11. Because the array is static, every instance draws with whichever
 * directory was loaded last. getImage sizes the output from glyph 0 and draws each character's
 * glyph from left to right.
 */
package it.quamezo.util;

import it.quamezo.db.DBAdapter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Data una stringa di numeri, restituisce un'immagine 
 * 
 */
public class NumbersToImage {

    private String imageDir;
    private static final String N_FILE[] = {"0.png","1.png","2.png","3.png","4.png","5.png","6.png","7.png","8.png","9.png","piu.png","spazio.png"};
    private static final String PLUS_10 = "+";
    private static final String SPACE_11 = " ";
    /**
     * Shared by all instances; indexes match N_FILE, and a failed load leaves the later slots as
     * they were.
     */
    private static BufferedImage img[] = new BufferedImage[N_FILE.length]; 

    
    /**
     * Takes the glyph directory and output path from the arguments or from built-in defaults, and
     * renders a fixed sample number.
     */
    public static void main(String[] args) {
        String imageDir = args.length > 0 ? args[0] : "/Users/demo/Downloads/numbers/";
        String resultImg = args.length > 1 ? args[1] : "/Users/demo/Downloads/numbers/risultato.png";
        NumbersToImage in = new NumbersToImage(imageDir);
        in.getImage("+39 3232 23232323", resultImg);
    }


    public NumbersToImage(String imageNumberDir) {
        setImageDir(imageNumberDir);
    }

    
    public boolean getImage(String theNumber, String imgFileName) {
        try {
            
            int width = img[0].getWidth(null);
            int height = img[0].getHeight(null);
            
            StringBuilder sb = new StringBuilder();
            
            theNumber = theNumber.trim();
            
            // Copies every character of the trimmed input unchanged into sb.
            for (int i = 0; i < theNumber.length(); i++) {
                String theChar = theNumber.substring(i,i+1);
                if (DBAdapter.isNumeric(theChar)) {
                    
                }
                else if (theChar.equals(PLUS_10)) {
                    
                }                
                else if (theChar.equals(SPACE_11)) {

                }
                sb.append(theChar);
            }
            String sNumber = sb.toString(); 
            
            // create a image that contains the combination of all images
            int imgWidth = (width*sNumber.length());
            // Each character takes one slot the width of glyph 0: "+39" with 20-pixel glyphs gives
            // 60 pixels.
            BufferedImage targetImage = new BufferedImage(imgWidth, height, img[0].getType());

            // write text and images into the combined image
            Graphics2D g = targetImage.createGraphics();
            int currentNumber, currentXPosition = 0;            
            for (int i = 0; i < sNumber.length(); i++) {
                String theChar = sNumber.substring(i,i+1);
                if (theChar.equals(PLUS_10)) {
                    currentNumber = 10;
                }
                else if (theChar.equals(SPACE_11)) {
                    currentNumber = 11;
                }    
                else {
                    // Any character other than a digit, plus or space fails to parse here, and the
                    // method returns false without writing a file.
                    currentNumber = Integer.valueOf(sNumber.substring(i,i+1));
                }
                g.drawImage(img[currentNumber], currentXPosition, 0, null);
                currentXPosition += width;
            }
            g.dispose();
            g = null;
            // write image to file system
            
            File resultFile = new File(imgFileName);
            // Any earlier file at that path is removed before the PNG is written.
            resultFile.delete();
            ImageIO.write(targetImage, "png", resultFile);
            return true;
        
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } 
    }

    
    
    private String getImageDir() {
        return imageDir;
    }

    /**
     * Loading stops at the first unreadable file. The trace is printed and the constructor still
     * completes; if glyph 0 is absent, getImage then fails with false.
     */
    private void setImageDir(String imageDir) {
        this.imageDir = imageDir;
        try {
            for (int i = 0; i < N_FILE.length; i++) {
                img[i] = ImageIO.read(new File(getImageDir()+N_FILE[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
