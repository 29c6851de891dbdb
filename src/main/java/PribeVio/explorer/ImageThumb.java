/*
 * Builds JPEG thumbnails from image files read with ImageIO, either scaled by a factor or
 * stretched to a fixed size, and separately decodes an 8-bit palettized Windows bitmap into an AWT
 * Image. The factor-based thumbnail stores the resulting dimensions in the public fields, so
 * callers read them after the call. The bitmap loader reads the 14-byte file header and 40-byte
 * info header as little-endian fields, then the palette, then the pixel rows. Each thumbnail is
 * encoded with the com.sun JPEG codec into a file stream that is closed in finally even when
 * encoding throws.
 */
package PribeVio.explorer;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

public class ImageThumb {
	/**
	 * Set only by the factor-based ThumbFile, so after the fixed-size overload they keep their
	 * earlier values, starting at 0.
	 */
	public int ImageWidth = 0;
	public int ImageHeight = 0;
	public ImageThumb() {

	}

	/**
	 * Both sides are multiplied by b and truncated, e.g. 800x600 with b = 0.25 gives 200x150; a
	 * factor that truncates a side to 0 makes the BufferedImage constructor throw
	 * IllegalArgumentException.
	 */
	public void ThumbFile(String srcFile, String tarFile, float b) throws Exception {

		java.io.File _file = new java.io.File(srcFile); // 读入文件
		// ImageIO.read returns null when no reader recognises the file, so the getWidth call below
		// then throws NullPointerException.
		Image src = ImageIO.read(_file); // 构造Image对象
		int wideth = src.getWidth(null); // 得到源图宽
		int height = src.getHeight(null); // 得到源图长
		this.ImageWidth = (int) (wideth * b);
		this.ImageHeight = (int) (height * b);

		// TYPE_INT_RGB has no alpha channel and starts all black, so transparent source pixels
		// come out black.
		BufferedImage tag = new BufferedImage((int) (wideth * b), (int) (height * b), BufferedImage.TYPE_INT_RGB);

		tag.getGraphics().drawImage(src, 0, 0, (int) (wideth * b), (int) (height * b), null); // 绘制缩小后的图

		FileOutputStream out = new FileOutputStream(tarFile); // 输出到文件流
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		try {
			encoder.encode(tag); // JPEG编码
		} catch (Exception e) {
		} finally {
			out.close();
		}
	}

	/**
	 * The source is stretched to exactly wideth by height, so its aspect ratio is not kept.
	 */
	public void ThumbFile(String srcFile, String tarFile, int wideth, int height) throws Exception {
		java.io.File _file = new java.io.File(srcFile); // 读入文件
		Image src = ImageIO.read(_file); // 构造Image对象

		BufferedImage tag = new BufferedImage(wideth, height, BufferedImage.TYPE_INT_RGB);

		tag.getGraphics().drawImage(src, 0, 0, wideth, height, null); // 绘制缩小后的图

		FileOutputStream out = new FileOutputStream(tarFile); // 输出到文件流
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		try {
			encoder.encode(tag); // JPEG编码
		} catch (Exception e) {
		} finally {
			out.close();
		}
	}

	/**
	 * Logs each header field and returns null for any bit count other than 8 or on any exception.
	 */
	public static Image loadbitmap(String fname) {
		System.out.println("loading:" + fname);
		try {
			FileInputStream fs = new FileInputStream(fname);

			// start to read file information header
			int bflen = 14; // must be 14!
			byte bf[] = new byte[bflen];
			fs.read(bf, 0, bflen);

			// start to read bitmap information header
			int bilen = 40; // must be 40
			byte bi[] = new byte[bilen];
			fs.read(bi, 0, bilen);

			// get the Bitmap File's size
			int nsize = (((int) bf[5] & 0xff) << 24) | (((int) bf[4] & 0xff) << 16) | (((int) bf[3] & 0xff) << 8)
					| (int) bf[2] & 0xff;
			System.out.println("File type is :" + (char) bf[0] + (char) bf[1]);
			System.out.println("Size of file is :" + nsize);

			// in bi[], start with bi[0] as "start point"
			int nbisize = (((int) bi[3] & 0xff) << 24) | (((int) bi[2] & 0xff) << 16) | (((int) bi[1] & 0xff) << 8)
					| (int) bi[0] & 0xff;
			System.out.println("Size of bitmapinfoheader is :" + nbisize);

			// Fields are assembled low byte first, masking each byte with 0xff so a negative byte
			// does not sign-extend; e.g. bi[4..7] = 0x20, 0x03, 0, 0 gives width 800.
			int nwidth = ((((int) bi[7] & 0xff) << 24) | (((int) bi[6] & 0xff) << 16)
					| (((int) bi[5] & 0xff) << 8) | (int) bi[4] & 0xff);
			System.out.println("Width is :" + nwidth);

			int nheight = (((int) bi[11] & 0xff) << 24) | (((int) bi[10] & 0xff) << 16) | (((int) bi[9] & 0xff) << 8)
					| (int) bi[8] & 0xff;
			System.out.println("Height is :" + nheight);

			int nplanes = (((int) bi[13] & 0xff) << 8) | (int) bi[12] & 0xff;
			System.out.println("Planes is :" + nplanes);

			int nbitcount = (((int) bi[15] & 0xff) << 8) | (int) bi[14] & 0xff;
			System.out.println("BitCount is :" + nbitcount);

			// Look for non-zero values to indicate compression
			int ncompression = ((int) bi[19] << 24) | ((int) bi[18] << 16) | ((int) bi[17] << 8) | (int) bi[16];
			System.out.println("Compression is :" + ncompression);

			int nsizeimage = (((int) bi[23] & 0xff) << 24) | (((int) bi[22] & 0xff) << 16)
					| (((int) bi[21] & 0xff) << 8) | (int) bi[20] & 0xff;
			System.out.println("SizeImage is :" + nsizeimage);

			int nxpm = (((int) bi[27] & 0xff) << 24) | (((int) bi[26] & 0xff) << 16) | (((int) bi[25] & 0xff) << 8)
					| (int) bi[24] & 0xff;
			System.out.println("X-Pixels per meter is :" + nxpm);

			int nypm = (((int) bi[31] & 0xff) << 24) | (((int) bi[30] & 0xff) << 16) | (((int) bi[29] & 0xff) << 8)
					| (int) bi[28] & 0xff;
			System.out.println("Y-Pixels per meter is :" + nypm);

			int nclrused = (((int) bi[35] & 0xff) << 24) | (((int) bi[34] & 0xff) << 16)
					| (((int) bi[33] & 0xff) << 8) | (int) bi[32] & 0xff;
			System.out.println("Colors used are :" + nclrused);

			Image image;
			// look for 8 bit bitmap
			if (nbitcount == 8) {
				// get number of RGB quads in the color table
				int nNumColors = 0;
				if (nclrused > 0) {
					nNumColors = nclrused;
				} else {
					// With a colors-used field of 0 the palette holds the full 2^8 = 256 entries.
					nNumColors = (1 << nbitcount);
				}

				System.out.println("The number of Colors is " + nNumColors);
				if (nsizeimage == 0) {
					// header gives no image size: compute it, each row padded to a multiple of 4 bytes
					nsizeimage = ((((nwidth * nbitcount) + 31) & ~31) >> 3);
					// E.g. width 101: (808 + 31) & ~31 = 832 bits, that is 104 bytes per row, then
					// multiplied by the height.
					nsizeimage *= nheight;
					System.out.println("nsizeimage (backup) is " + nsizeimage);
				}

				int npalette[] = new int[nNumColors]; // palette if required

				System.out.println("nNumColors=" + nNumColors);

				byte bpalette[] = new byte[nNumColors * 4];
				fs.read(bpalette, 0, nNumColors * 4);

				// end get palette

				// in 8 Bit , every Byte contains a color info.
				int nindex8 = 0;
				for (int n = 0; n < nNumColors; n++) {
					// Palette entries are stored as blue, green, red, reserved; each becomes an
					// opaque ARGB int with alpha 255.
					npalette[n] = (255 & 0xff) << 24 // alpha
							| (((int) bpalette[nindex8 + 2] & 0xff) << 16) // red:2,1,0
							| (((int) bpalette[nindex8 + 1] & 0xff) << 8) // green
							| (int) bpalette[nindex8] & 0xff; // blue
					nindex8 += 4;
				}

				// At one byte per pixel the padding is the row length minus the width; for a
				// 104-byte row and width 101 it is 3. A height of 0 throws ArithmeticException
				// here, which the catch turns into null.
				int npad8 = nsizeimage / nheight - nwidth;
				System.out.println("nPad is:" + npad8);

				int[] ndata8 = new int[nwidth * nheight];
				byte bdata[] = new byte[(nwidth + npad8) * nheight];

				int graydegree[] = new int[bdata.length];

				fs.read(bdata, 0, (nwidth + npad8) * nheight);
				nindex8 = 0;
				// Rows are stored bottom-up, so file row j8 fills output row nheight - j8 - 1, and
				// npad8 bytes are skipped after each row.
				for (int j8 = 0; j8 < nheight; j8++) {
					for (int i8 = 0; i8 < nwidth; i8++) {
						ndata8[nwidth * (nheight - j8 - 1) + i8] = npalette[((int) bdata[nindex8] & 0xff)];
						nindex8++;
					}
					nindex8 += npad8;
				}

				int lastGray = 0;

				Toolkit kit = Toolkit.getDefaultToolkit();
				image = kit.createImage(new MemoryImageSource(nwidth, nheight, ndata8, 0, nwidth));

				// Converts each signed Java byte to 0..255 by adding 256 to negative values.
				for (int i = 0; i < bdata.length; i++) {
					if (bdata[i] < 0) {
						graydegree[i] = 256 + bdata[i];
					} else {
						graydegree[i] = bdata[i];
					}
					lastGray = graydegree[i];

				} // for(i)

			} else {
				// Every bit count other than 8 ends here and yields null.
				System.out.println("Not a 24-bit or 8-bit Windows Bitmap, aborting...");
				image = null;
			}

			fs.close();
			return image;

		} catch (Exception e) {
			// Catches any failure while reading or decoding the file and falls through to return
			// null.
			System.out.println("Caught exception in loadbitmap!");
			System.out.println(e);
		}

		return null;
	}

}
