/*
 * Adds a real 400x200 PNG to a site's image library twice under two titles, and checks that a
 * single entry remains. That entry carries the later title with the pixel size appended, and its
 * thumbnail is scaled down under a date folder. Deleting the entry removes its row and the
 * uploaded file.
 */
package PribeVio.channel;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;

/** The image library: an uploaded picture gets a thumbnail and its size in the title, is listed, paged and deleted. */
public class ImageLibraryTest {

	@Test
	public void anImageIsAddedWithItsThumbnailListedAndDeleted() throws Exception {
		Site site = site("图库站点");
		// The upload folder must exist before ImageIO writes into its mapped path.
		new SiteFolder().MakeFolderSure("/site" + site.ID + "/upload");
		File picture = new File(Config.URIMap("/site" + site.ID + "/upload/photo.png"));
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
		ImageLibrary library = new ImageLibrary();
		library.AddImageToLibrary("/upload/photo.png", "风景", site.ID);
		// The same path added again does not make a second entry. The surviving entry carries the
		// later title.
		library.AddImageToLibrary("/upload/photo.png", "风景图", site.ID);

		assertEquals(1, library.Total(site.ID, ""));
		assertEquals(1, library.TotalPage(site.ID, 20, "风景"));
		Image image = (Image) library.ListImage(site.ID, 1, 20, "").get(0);
		assertEquals("风景图(400x200)", image.title);
		// The thumbnail folder is the first 10 characters of the current date string, with -
		// turned into /.
		assertTrue(image.thumbfile.startsWith("/imagelib/" + Config.GetDateString(Config.Now()).substring(0, 10).replace('-', '/') + "/"));
		BufferedImage thumb = ImageIO.read(new File(Config.URIMap("/site" + site.ID + image.thumbfile)));
		// 400x200 becomes 100x50, keeping the 2:1 ratio.
		assertEquals(100, thumb.getWidth());
		assertEquals(50, thumb.getHeight());

		library.DeleteImage("" + image.id);
		assertEquals(0, library.Total(site.ID, ""));
		// DeleteImage also removes the uploaded source file.
		assertFalse(picture.exists());
	}

}
