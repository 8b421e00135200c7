/*
 * Produces a shrunk JPEG copy of an image in a subdirectory named by a prefix, sized either to a
 * target width or to a percentage. Both public entry points go to scaleImage. It first reuses an
 * existing copy whose size already matches, and otherwise scales with area averaging, converts the
 * result through toBufferedImage and writes it.
 */
package it.quamezo.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageTool {

    public final static boolean scaleImageW(String fullImageName, String scaledPrefix, int scaledWidth) {
        return scaleImage(fullImageName, scaledPrefix, scaledWidth, 0);
    }

    private static final boolean isFileExist(String fileName) {
        return new File(fileName).exists();    
    }

    public boolean scaleImageFactor(String fullImageName, String scaledPrefix, int scaledFactor) {
        return scaleImage(fullImageName, scaledPrefix, 0, scaledFactor);
    }

    private final static boolean scaleImage(String fullImageName, String scaledPrefix, int scaledWidth, int scaledFactor) {
        try {
            //verifico se versione scalata esiste
            int imgIdx = fullImageName.lastIndexOf('/')+1;
            String fullImageNameScaled = fullImageName.substring(0, imgIdx) + scaledPrefix + fullImageName.substring(imgIdx, fullImageName.length());
            if (isFileExist(fullImageNameScaled)) {
                BufferedImage srcImage = ImageIO.read(new File(fullImageName));
                BufferedImage scaledImage = ImageIO.read(new File(fullImageNameScaled));
                int w = srcImage.getWidth(); int h = srcImage.getHeight();
                int sw = scaledImage.getWidth(); int sh = scaledImage.getHeight();
                if (scaledWidth == 0) {
                    // The factor is a percentage turned into an integer divisor: 25 gives 4 and 30
                    // gives 3, and the existing copy is kept when the width ratio equals it. A
                    // factor of 0 throws here; above 100 the divisor becomes 0 and dividing by it
                    // throws; both end as false in the catch.
                    int sf = 100 / scaledFactor;
                    if (w/sw == sf) {
                        return true;
                    }
                }
                else {                
                    // A target width not smaller than the original is refused with false and no
                    // copy is made.
                    if (scaledWidth >= w) {
                        return false;
                    }
                    else if (scaledWidth == sw) {
                        return true;
                    }
                }
            }        
            
            BufferedImage srcImage = ImageIO.read(new File(fullImageName)); 
            int w = srcImage.getWidth(); int h = srcImage.getHeight();
            int sw, sh;
            if (scaledWidth == 0) {
                int sf = 100 / scaledFactor;
                sw = w / sf;
                sh = h / sf;
            }
            else {
                if (scaledWidth >= w) {
                    return false;
                }
                sw = scaledWidth;
                // Height keeps the aspect ratio: 800x600 scaled to width 200 gives height 150.
                sh = (scaledWidth * h) / w;
            }
            
            Image rescaled = srcImage.getScaledInstance(sw, sh, Image.SCALE_AREA_AVERAGING);
            BufferedImage biRescaled = toBufferedImage(rescaled, BufferedImage.TYPE_INT_RGB);
            
            File fullImageNameScaledDir = new File(fullImageName.substring(0, imgIdx) + scaledPrefix); 
            boolean dirOk = true;
            if (!fullImageNameScaledDir.exists()) {
                dirOk = fullImageNameScaledDir.mkdirs();
            }
            if (dirOk) {
                // Always encoded as JPEG whatever the file's extension; the earlier conversion to
                // TYPE_INT_RGB drops any alpha channel.
                ImageIO.write(biRescaled,"jpeg", new File(fullImageNameScaled));
                System.out.println("If_IMG immagine scalata creata: w=" + sw + " h=" + sh + " imgname=" + fullImageNameScaled);
            }
            return true;
        } catch (Exception e) {
            System.out.println("If_IMG ECCEZIONE " + e.getMessage());
            e.printStackTrace(System.out);
            return false;
        }        
    }


    /**
     * Draws the image at the origin onto a new buffer of the requested type, sized to the image's
     * reported width and height.
     */
    public static BufferedImage toBufferedImage(Image image, int type) {
        int w = image.getWidth(null), h = image.getHeight(null);
        BufferedImage result = new BufferedImage(w, h, type);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }

}
