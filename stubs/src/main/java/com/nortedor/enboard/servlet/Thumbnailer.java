/* Stand-in for the Enboard board module's Thumbnailer (not the real product): writes a scaled copy of an image with javax.imageio. */
package com.nortedor.enboard.servlet;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.nortedor.enboard.exception.BaseException;

/**
 * The thumbnail keeps the source format, which is detected from the content (the cafe's file
 * masks have no dot extension), and fits into width x height with the aspect ratio kept.
 */
public class Thumbnailer {

	private static final Log log = LogFactory.getLog(Thumbnailer.class);

	private final String srcPath;
	private final String thumbPath;
	private final int width;
	private final int height;

	public Thumbnailer(String srcPath, String thumbPath, int width, int height) {
		this.srcPath = srcPath;
		this.thumbPath = thumbPath;
		this.width = width;
		this.height = height;
	}

	public void createThumbnail() throws BaseException {
		ImageInputStream in = null;
		try {
			File src = new File(srcPath);
			in = ImageIO.createImageInputStream(src);
			Iterator readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext()) throw new BaseException("eb.error.extension.prohibit");
			ImageReader reader = (ImageReader)readers.next();
			String format = reader.getFormatName().toLowerCase();
			BufferedImage image;
			try {
				reader.setInput(in);
				image = reader.read(0);
			} finally {
				reader.dispose();
			}

			double scale = Math.min((double)width / image.getWidth(), (double)height / image.getHeight());
			int w = Math.max(1, (int)Math.round(image.getWidth() * scale));
			int h = Math.max(1, (int)Math.round(image.getHeight() * scale));
			boolean alpha = ("png".equals(format) || "gif".equals(format)) && image.getColorModel().hasAlpha();
			BufferedImage thumb = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			try {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g.drawImage(image, 0, 0, w, h, null);
			} finally {
				g.dispose();
			}
			if (!ImageIO.write(thumb, format, new File(thumbPath))) {
				ImageIO.write(thumb, "png", new File(thumbPath));
			}
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			log.error("Thumbnailer.createThumbnail(" + srcPath + ")", e);
			throw new BaseException("eb.error.cant.write.file", e);
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
		}
	}
}
