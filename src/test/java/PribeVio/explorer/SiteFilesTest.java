/*
 * Drives SiteFolder, Folder and the package's own File class on virtual paths under /site<ID>,
 * which Config.URIMap maps onto disk. The tests check the content round trip, copying with link
 * rewriting between sites, and renames and moves that carry attribute rows along. They also check
 * folder sizes summed over nested folders, file locks, refusal of .. paths, and that copying or
 * moving into a folder watched by an active DeployTask queues a dep_execution row.
 */
package PribeVio.explorer;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import PribeVio.channel.Site;
import PribeVio.deploy.DeployTask;
import PribeVio.tools.Config;

/** Site files as the file manager pages use them: folders, files, locks, copies, moves, renames. */
public class SiteFilesTest {

	@Test
	public void filesAreWrittenReadCopiedMovedRenamedListedAndDeleted() throws Exception {
		Site site = site("文件站点");
		String root = "/site" + site.ID;
		SiteFolder vfs = new SiteFolder();
		Folder docs = vfs.CreateFolder(root, "docs");
		// Folder names returned by CreateFolder end with a slash.
		assertEquals(root + "/docs/", docs.Name);
		File page = vfs.CreateFile(root + "/docs", "a.html");
		page.SetContent("<a href=\"" + root + "/docs/b.html\">中文</a>");
		// The single-argument SetContent writes the text with CRLF appended.
		assertEquals("<a href=\"" + root + "/docs/b.html\">中文</a>\r\n", vfs.GetFile(root + "/docs/a.html").Content());
		assertEquals("text/html", page.ContentType());

		vfs.CopyFile(root + "/docs/a.html", root + "/docs/copy.html");
		assertTrue(vfs.FileExists(root + "/docs/copy.html"));
		Site other = site("另一站点");
		// With the second argument 3, links in the copy that point into the source site are
		// rewritten to the target site.
		vfs.GetFile(root + "/docs/a.html").Copy("/site" + other.ID + "/docs/a.html", 3);
		assertTrue(read("/site" + other.ID + "/docs/a.html").contains("/site" + other.ID + "/docs/b.html"));

		File copy = vfs.GetFile(root + "/docs/copy.html");
		copy.Rename("renamed.html");
		assertEquals(root + "/docs/renamed.html", copy.Name);
		// After a rename the Title is still the source file's name, carried over by the earlier
		// copy.
		assertEquals("a.html", vfs.GetFile(root + "/docs/renamed.html").Title);
		vfs.CreateFolder(root, "archive");
		copy.Move(root + "/archive/");
		assertTrue(vfs.FileExists(root + "/archive/renamed.html"));
		assertFalse(vfs.FileExists(root + "/docs/renamed.html"));

		Vector files = vfs.GetFolder(root + "/docs").ListFile();
		assertEquals(1, files.size());
		assertEquals(root + "/docs/a.html", ((File) files.get(0)).Name);
		// SubFolder lists one entry more than the two real folders, docs and archive.
		assertEquals(2, vfs.GetFolder(root).SubFolder().size() - 1);

		Folder archive = vfs.GetFolder(root + "/archive");
		archive.Rename("old");
		assertEquals(root + "/old/", archive.Name);
		assertTrue(vfs.FileExists(root + "/old/renamed.html"));
		// The file attribute row followed the folder rename to the new path.
		assertEquals(1, count("select count(*) from cms_fileattribute where filename='" + root + "/old/renamed.html'"));
		// Copy places old itself inside docs, giving docs/old/renamed.html.
		archive.Copy(root + "/docs");
		assertTrue(vfs.FileExists(root + "/docs/old/renamed.html"));
		archive.Delete();
		assertFalse(vfs.FolderExists(root + "/old"));

		vfs.CreateFolder(root, "box");
		vfs.CreateFile(root + "/box", "x.html").SetContent("x");
		vfs.GetFolder(root + "/box").Move(root + "/docs");
		assertTrue(vfs.FileExists(root + "/docs/box/x.html"));
		// Size adds up files in nested folders too: a.html, old/renamed.html and box/x.html.
		assertEquals(length(root + "/docs/a.html") + length(root + "/docs/old/renamed.html") + length(root + "/docs/box/x.html"),
				vfs.GetFolder(root + "/docs").Size());
		vfs.CreateFile("/templates", "keep.html").SetContent("keep");
		// Deleting /templates/ leaves keep.html in place, so that folder is not removed.
		vfs.GetFolder("/templates/").Delete();
		assertTrue(vfs.FileExists("/templates/keep.html"));
	}

	static long length(String uri) throws Exception {
		// Fully qualified because File in this package is the site-file class.
		return new java.io.File(Config.URIMap(uri)).length();
	}

	@Test
	public void aLockedFileCanBeChangedOnlyByItsOwner() throws Exception {
		Site site = site("锁定站点");
		File file = new SiteFolder().CreateFile("/site" + site.ID, "locked.txt");
		assertTrue(file.LockFile("alice"));
		File other = new SiteFolder().GetFile("/site" + site.ID + "/locked.txt");
		// From the checks here: -1 means locked by someone else, 1 means locked by the asking
		// user, and 0 means unlocked.
		assertEquals(-1, other.LockStatus("bob"));
		assertFalse(other.LockFile("bob"));
		try {
			// Delete must throw while another user holds the lock.
			other.Delete();
			fail("a locked file was deleted");
		} catch (Exception expected) {
		}
		assertEquals(1, other.LockStatus("alice"));
		assertTrue(other.UnlockFile("alice"));
		assertEquals(0, new SiteFolder().GetFile("/site" + site.ID + "/locked.txt").LockStatus("bob"));
	}

	@Test
	public void pathsClimbingOutOfTheSitesAreRefused() throws Exception {
		try {
			new SiteFolder().CreateFile("/site1/../..", "x.html");
			fail("a path with .. was accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void aCopyOrAMoveIntoADeployedFolderIsQueued() throws Exception {
		Site site = site("部署站点");
		DeployTask task = new DeployTask();
		// Directory holds the disk path from URIMap, since tasks are matched against mapped paths.
		task.Directory = Config.URIMap("/site" + site.ID + "/out/");
		task.Method = "local";
		task.Target = "/tmp/pribevio/out" + site.ID;
		task.SiteID = site.ID;
		task.SetActive(true);
		task.Save();
		SiteFolder vfs = new SiteFolder();
		vfs.CreateFolder("/site" + site.ID, "out");
		vfs.CreateFile("/site" + site.ID, "in.html").SetContent("<p>x</p>", 0);
		// in.html sits outside out/, so creating it queues nothing for this task.
		assertEquals(0, count("select count(*) from dep_execution where taskid=" + task.ID));
		vfs.CopyFile("/site" + site.ID + "/in.html", "/site" + site.ID + "/out/in.html");
		assertEquals(1, count("select count(*) from dep_execution where operation='create' and taskid=" + task.ID));
		vfs.GetFile("/site" + site.ID + "/in.html").Move("/site" + site.ID + "/out/moved.html");
		// A move into the watched folder is queued as a create whose source ends with the new file
		// name.
		assertEquals(1, count("select count(*) from dep_execution where operation='create' and taskid=" + task.ID
				+ " and source like '%/out/moved.html'"));
	}
}
