/*
 * Stand-in for the JDK 6 internal JPEG codec (com.sun.image.codec.jpeg), removed in JDK 7 and
 * served by no registry. Only what explorer/ImageThumb calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
