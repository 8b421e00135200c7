package it.quamezo.util;

import it.quamezo.db.ResParm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Crea la copia ridimensionata di una immagine.
 * <p>
 * The copy of "dir/a.jpg" is "dir/" + scaledPrefix + "a.jpg", so a prefix such as "TH/" puts it in
 * the sub-folder TH, created when missing. With a factor above 0 the copy is that percentage of the
 * source size; otherwise it fits within scaledWidth x scaledHeight keeping the aspect ratio (a 0
 * dimension is not a limit) and is never enlarged. Rotations are clockwise degrees, applied before
 * scaling. jpg/jpeg files (and files with an extension ImageIO cannot write) are written as jpeg
 * with the quality and dpi set; other formats keep their own format.
 */
public class ScaleImage {

	private static final String JPEG = "jpeg";
	private static final String JPEG_METADATA_FORMAT = "javax_imageio_jpeg_image_1.0";

	private String theImage;
	private String scaledPrefix;
	private long scaledFactor;
	private int scaledWidth;
	private int scaledHeight;
	private int rotateDegree;
	private boolean checkScaled;
	private boolean useTimestamp;
	private boolean autoRotate = false;
	private String watermarkFileName;
	private String brandFileName;
	private int dpi;
	private float quality;
	private String tempDir;

	private String theScaledImageName;
	private int scaledWidthResult;
	private int scaledHeightResult;

	/**
	 * @param l_theImage
	 *            percorso completo dell'immagine originale
	 * @param l_scaledPrefix
	 *            prefisso (o sotto-directory, es. "TH/") della copia ridimensionata
	 * @param l_scaledFactor
	 *            percentuale della dimensione originale; 0 = usa larghezza e altezza
	 * @param l_scaledWidth
	 *            larghezza massima, 0 = nessun limite
	 * @param l_scaledHeight
	 *            altezza massima, 0 = nessun limite
	 * @param l_checkScaled
	 *            se true una copia gia' esistente non viene rifatta
	 * @param l_useTimestamp
	 *            con checkScaled: la copia esistente e' rifatta se piu' vecchia dell'originale
	 */
	public ScaleImage(String l_theImage, String l_scaledPrefix, long l_scaledFactor, int l_scaledWidth, int l_scaledHeight,
			boolean l_checkScaled, boolean l_useTimestamp) {
		this(l_theImage, l_scaledPrefix, l_scaledFactor, l_scaledWidth, l_scaledHeight, 0, l_checkScaled, l_useTimestamp);
	}

	/**
	 * As the other constructor, and the copy is also rotated clockwise by l_rotateDegree.
	 */
	public ScaleImage(String l_theImage, String l_scaledPrefix, long l_scaledFactor, int l_scaledWidth, int l_scaledHeight,
			int l_rotateDegree, boolean l_checkScaled, boolean l_useTimestamp) {
		this.theImage = l_theImage;
		this.scaledPrefix = l_scaledPrefix;
		this.scaledFactor = l_scaledFactor;
		this.scaledWidth = l_scaledWidth;
		this.scaledHeight = l_scaledHeight;
		this.rotateDegree = l_rotateDegree;
		this.checkScaled = l_checkScaled;
		this.useTimestamp = l_useTimestamp;
	}

	/**
	 * Scala l_theImage entro l_scaledWidth x l_scaledHeight e la scrive in l_scaledImageName. The
	 * file is first written in l_tempDir when that is not empty.
	 */
	public static ResParm scaleImageToFile(String l_theImage, String l_scaledImageName, String l_tempDir, int l_scaledWidth, int l_scaledHeight) {
		ScaleImage si = new ScaleImage(l_theImage, "", 0, l_scaledWidth, l_scaledHeight, false, false);
		si.setTempDir(l_tempDir);
		return si.scaleTo(l_scaledImageName);
	}

	/**
	 * Uses l_watermarkFileName as the watermark when it is not empty, then scales.
	 */
	public ResParm scaleIt(String l_watermarkFileName) {
		if (l_watermarkFileName != null && !l_watermarkFileName.trim().isEmpty())
			setWatermarkFileName(l_watermarkFileName.trim());
		return scaleIt();
	}

	/**
	 * Crea la copia ridimensionata in dir + scaledPrefix + nome. With checkScaled an existing copy
	 * is kept (if useTimestamp, only when not older than the original) and only its size is read.
	 */
	public ResParm scaleIt() {
		File src = new File(theImage == null ? "" : theImage);
		String parent = src.getParent() == null ? "" : src.getParent() + File.separator;
		String l_scaledImageName = parent + getScaledPrefix() + src.getName();

		File scaled = new File(l_scaledImageName);
		if (isCheckScaled() && src.exists() && scaled.exists()
				&& (!isUseTimestamp() || scaled.lastModified() >= src.lastModified())) {
			ResParm rp = new ResParm(true, "Immagine " + l_scaledImageName + " gia' scalata");
			try {
				BufferedImage img = ImageIO.read(scaled);
				if (img != null) {
					theScaledImageName = l_scaledImageName;
					scaledWidthResult = img.getWidth();
					scaledHeightResult = img.getHeight();
					return rp;
				}
			} catch (IOException e) {
			}
			// copia esistente non leggibile: viene rifatta
		}
		return scaleTo(l_scaledImageName);
	}

	private ResParm scaleTo(String l_scaledImageName) {
		ResParm rp = new ResParm(true, "");
		File src = new File(theImage == null ? "" : theImage);
		if (!src.exists()) {
			rp.setStatus(false);
			rp.setMsg("Immagine " + theImage + " non esiste");
			return rp;
		}
		try {
			BufferedImage srcImage = ImageIO.read(src);
			if (srcImage == null)
				throw new IOException("formato immagine non supportato: " + theImage);

			int degree = rotateDegree;
			if (isAutoRotate())
				degree += getExifRotation(src);
			if (degree % 360 != 0)
				srcImage = rotate(srcImage, degree);

			int w = srcImage.getWidth();
			int h = srcImage.getHeight();
			int sw;
			int sh;
			if (scaledFactor > 0) {
				sw = (int) Math.max(1, w * scaledFactor / 100);
				sh = (int) Math.max(1, h * scaledFactor / 100);
			} else {
				double ratio = 1;
				if (scaledWidth > 0)
					ratio = Math.min(ratio, (double) scaledWidth / w);
				if (scaledHeight > 0)
					ratio = Math.min(ratio, (double) scaledHeight / h);
				sw = (int) Math.max(1, Math.round(w * ratio));
				sh = (int) Math.max(1, Math.round(h * ratio));
			}

			String format = getFormat(src.getName());
			int type = JPEG.equals(format) || "bmp".equals(format) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
			Image rescaled = srcImage.getScaledInstance(sw, sh, Image.SCALE_AREA_AVERAGING);
			BufferedImage biRescaled = ImageTool.toBufferedImage(rescaled, type);

			Graphics2D g = biRescaled.createGraphics();
			if (!getWatermarkFileName().isEmpty()) {
				BufferedImage wm = readImage(getWatermarkFileName());
				drawFitted(g, wm, sw, sh, true);
			}
			if (!getBrandFileName().isEmpty()) {
				BufferedImage brand = readImage(getBrandFileName());
				drawFitted(g, brand, sw, sh, false);
			}
			g.dispose();

			File target = new File(l_scaledImageName);
			if (target.getParentFile() != null && !target.getParentFile().exists())
				target.getParentFile().mkdirs();

			if (getTempDir().isEmpty()) {
				write(biRescaled, format, target);
			} else {
				File tmp = File.createTempFile("scale_", "_" + target.getName(), new File(getTempDir()));
				write(biRescaled, format, tmp);
				Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

			theScaledImageName = l_scaledImageName;
			scaledWidthResult = sw;
			scaledHeightResult = sh;
			rp.setMsg("Immagine scalata creata: w=" + sw + " h=" + sh + " imgname=" + l_scaledImageName);
		} catch (Exception e) {
			rp.setStatus(false);
			rp.setException(e);
			rp.setMsg("Errore scalatura " + theImage + ": " + e.getMessage());
		}
		return rp;
	}

	/**
	 * Formato di scrittura dall'estensione: jpg/jpeg, and any extension without an ImageIO writer,
	 * give jpeg.
	 */
	private static String getFormat(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
		if (ext.isEmpty() || ext.equals("jpg") || ext.equals(JPEG) || !ImageIO.getImageWritersBySuffix(ext).hasNext())
			return JPEG;
		return ext;
	}

	private void write(BufferedImage img, String format, File file) throws IOException {
		if (!JPEG.equals(format)) {
			if (!ImageIO.write(img, format, file))
				throw new IOException("nessun writer per il formato " + format);
			return;
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName(JPEG).next();
		try (OutputStream os = new FileOutputStream(file); ImageOutputStream ios = ImageIO.createImageOutputStream(os)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (getQuality() > 0) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(getQuality());
			}
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param);
			if (getDpi() > 0) {
				IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(JPEG_METADATA_FORMAT);
				IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
				jfif.setAttribute("resUnits", "1"); // dots per inch
				jfif.setAttribute("Xdensity", String.valueOf(getDpi()));
				jfif.setAttribute("Ydensity", String.valueOf(getDpi()));
				metadata.setFromTree(JPEG_METADATA_FORMAT, root);
			}
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, metadata), param);
		} finally {
			writer.dispose();
		}
	}

	private static BufferedImage readImage(String fileName) throws IOException {
		BufferedImage img = ImageIO.read(new File(fileName));
		if (img == null)
			throw new IOException("immagine non leggibile: " + fileName);
		return img;
	}

	/**
	 * Draws img, reduced to fit when larger than w x h, centred (watermark) or in the bottom-right
	 * corner (brand).
	 */
	private static void drawFitted(Graphics2D g, BufferedImage img, int w, int h, boolean centred) {
		double ratio = Math.min(1, Math.min((double) w / img.getWidth(), (double) h / img.getHeight()));
		int iw = (int) Math.max(1, Math.round(img.getWidth() * ratio));
		int ih = (int) Math.max(1, Math.round(img.getHeight() * ratio));
		int x = centred ? (w - iw) / 2 : w - iw;
		int y = centred ? (h - ih) / 2 : h - ih;
		g.drawImage(img, x, y, iw, ih, null);
	}

	/**
	 * Ruota l'immagine in senso orario; the canvas grows to hold the rotated image, and the
	 * uncovered corners of non-right angles are white.
	 */
	private static BufferedImage rotate(BufferedImage img, int degree) {
		double rad = Math.toRadians(degree);
		double sin = Math.abs(Math.sin(rad));
		double cos = Math.abs(Math.cos(rad));
		int w = img.getWidth();
		int h = img.getHeight();
		int nw = (int) Math.round(w * cos + h * sin);
		int nh = (int) Math.round(h * cos + w * sin);
		BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, nw, nh);
		g.translate((nw - w) / 2.0, (nh - h) / 2.0);
		g.rotate(rad, w / 2.0, h / 2.0);
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * Rotazione oraria indicata dal tag EXIF Orientation di un jpeg: 3 gives 180, 6 gives 90, 8
	 * gives 270, anything else (no EXIF, not a jpeg, mirrored orientations, unreadable data) 0.
	 */
	private static int getExifRotation(File f) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			if (in.readUnsignedShort() != 0xFFD8)
				return 0;
			while (true) {
				int marker = in.readUnsignedShort();
				// fine degli header (start of scan / end of image) o stream non valido
				if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9)
					return 0;
				int len = in.readUnsignedShort() - 2;
				byte[] seg = new byte[len];
				in.readFully(seg);
				if (marker != 0xFFE1 || len < 14 || seg[0] != 'E' || seg[1] != 'x' || seg[2] != 'i' || seg[3] != 'f')
					continue;
				// header TIFF dopo "Exif\0\0": byte order, 42, offset del primo IFD
				ByteBuffer tiff = ByteBuffer.wrap(seg, 6, len - 6).slice();
				tiff.order(seg[6] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
				int ifd = tiff.getInt(4);
				int entries = tiff.getShort(ifd) & 0xFFFF;
				for (int i = 0; i < entries; i++) {
					int entry = ifd + 2 + i * 12;
					if ((tiff.getShort(entry) & 0xFFFF) == 0x0112) {
						switch (tiff.getShort(entry + 8)) {
							case 3:
								return 180;
							case 6:
								return 90;
							case 8:
								return 270;
							default:
								return 0;
						}
					}
				}
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public String getTheScaledImageName() {
		return theScaledImageName;
	}

	public String getScaledPrefix() {
		return scaledPrefix == null ? "" : scaledPrefix;
	}

	public int getScaledWidthResult() {
		return scaledWidthResult;
	}

	public int getScaledHeightResult() {
		return scaledHeightResult;
	}

	private boolean isCheckScaled() {
		return checkScaled;
	}

	private boolean isUseTimestamp() {
		return useTimestamp;
	}

	private boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	private String getWatermarkFileName() {
		return watermarkFileName == null ? "" : watermarkFileName.trim();
	}

	public void setWatermarkFileName(String watermarkFileName) {
		this.watermarkFileName = watermarkFileName;
	}

	private String getBrandFileName() {
		return brandFileName == null ? "" : brandFileName.trim();
	}

	public void setBrandFileName(String brandFileName) {
		this.brandFileName = brandFileName;
	}

	private int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	private float getQuality() {
		return quality;
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}

	private String getTempDir() {
		return tempDir == null ? "" : tempDir.trim();
	}

	public void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}

}
