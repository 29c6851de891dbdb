/*
 * Reads an image file with ImageIO and stores its width and height in the inherited fields.
 */
package PribeVio.explorer;

import java.awt.Image;

import javax.imageio.ImageIO;

/**
 * 图片水印，打开图片并取得其宽高
 */
public class WaterMark extends ImageThumb {

	public void OpenFile(String srcFile) throws Exception {
		Image src = ImageIO.read(new java.io.File(srcFile));
		this.ImageWidth = src.getWidth(null);
		this.ImageHeight = src.getHeight(null);
	}
}
