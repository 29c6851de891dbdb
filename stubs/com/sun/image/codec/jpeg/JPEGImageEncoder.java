/*
 * Stand-in for the JDK 6 internal JPEG encoder (com.sun.image.codec.jpeg), removed in JDK 7 and
 * served by no registry. Only what explorer/ImageThumb calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {
	private final OutputStream dest;

	JPEGImageEncoder(OutputStream dest) {
		this.dest = dest;
	}

	public void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "jpeg", dest)) {
			throw new IOException("no JPEG writer");
		}
	}
}
