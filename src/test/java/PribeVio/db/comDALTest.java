/*
 * Tests the raw data layer and the id source. execCommand returns the number of rows changed, or
 * -1 when the statement fails. DoSelect returns a ResultSet already on its first row, or null when
 * nothing matches. NewID gives positive ids that rise on each call for a table.
 */
package PribeVio.db;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.Test;

import PribeVio.tools.comIDManager;

public class comDALTest {

	@Test
	public void selectsAndUpdatesTheSchema() throws Exception {
		comDAL theDAL = new comDAL();
		int id = new comIDManager().NewID("keywordtype");
		assertEquals(1, theDAL.execCommand("INSERT INTO keywordtype (id,typename,siteid) VALUES (" + id + ",'类别',1)"));
		assertEquals(1, theDAL.execCommand("UPDATE keywordtype SET typename='新类别' WHERE id=" + id));
		ResultSet rs = theDAL.DoSelect("SELECT typename FROM keywordtype WHERE id=" + id);
		// getString works without next() because DoSelect has already moved to the first row.
		assertEquals("新类别", rs.getString("typename"));
		rs.close();
		assertNull(theDAL.DoSelect("SELECT * FROM keywordtype WHERE id=-1"));
		// An unknown column gives -1 instead of an exception.
		assertEquals(-1, theDAL.execCommand("UPDATE keywordtype SET nosuchcolumn=1 WHERE id=" + id));
		theDAL.close();
	}

	@Test
	public void newIdsIncreaseForTablesAndSequences() throws Exception {
		comIDManager ids = new comIDManager();
		for (String table : new String[] { "magazine", "cms_content", "cms_pages" }) {
			int first = ids.NewID(table);
			int second = ids.NewID(table);
			assertTrue(table, first > 0 && second > first);
		}
	}
}
