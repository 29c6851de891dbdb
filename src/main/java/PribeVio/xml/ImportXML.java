/*
 * Parses an XML file into a DOM in the constructor, then turns each content element into a Content
 * record for a given column and saves it. The constructor must finish before importXML runs,
 * because importXML reads the document field that the constructor fills. For each content,
 * getValue pulls the text of named child tags, field elements become named items and page elements
 * become numbered pages. main imports the file named by its first argument into column 51.
 */
package PribeVio.xml;

import PribeVio.channel.Content;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ImportXML
{
Document document;
public ImportXML(String fname) throws IOException, SAXException, ParserConfigurationException {
	File file = new File(fname);

	DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
	dbf.setValidating(false);
	// External general and parameter entities and the external DTD are switched off, so parsing
	// reads only the named file.
	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	DocumentBuilder parser = dbf.newDocumentBuilder();
	parser.setErrorHandler(new ErrorHandler() {
		public void warning(SAXParseException e) {
			System.err.println("WARNING: " + e.getMessage());
		}

		public void error(SAXParseException e) {
			System.err.println("ERROR: " + e.getMessage());
		}

		// Warnings and errors are only printed; a fatal error is rethrown, which makes parse
		// throw.
		public void fatalError(SAXParseException e) throws SAXException {
			System.err.println("FATAL: " + e.getMessage());
			throw(e);
		}
	});

	document = parser.parse(file);
}


public String getValue(Element contentTag, String cName)
	{
	String s = null;
	// getElementsByTagName searches all descendants, so the first match at any depth is used; with
	// no match, item(0) is null and the method returns null.
	Element cTag = (Element) contentTag.getElementsByTagName(cName).item(0);
	if (cTag != null)
		{
		// The element's text, CDATA included; an empty element gives "".
		s = cTag.getTextContent().trim();
		}
	return s;
	}

public void importXML(int columnid) throws Exception
{
	try{
		NodeList contentnodes = document.getElementsByTagName("content");
		int numcontent = contentnodes.getLength();

		for (int i=0; i<numcontent;i++)
			{
				Content objdoc = new Content();
				objdoc.columnid=columnid;
				Element contentTag=(Element)contentnodes.item(i);
				objdoc.Title=getValue(contentTag,"title");
				objdoc.Author=getValue(contentTag,"author");
				objdoc.IsImageNews="N";
				objdoc.PutInTopx="Y";
				objdoc.PSN=50;
				objdoc.Keyword=getValue(contentTag,"keyword");
				String status=getValue(contentTag,"status");
				// A missing, empty or literal "null" status gives 1; any other value must parse as
				// an integer, or NumberFormatException ends the import.
				if (status==null || status.equals("") || status.equals("null"))
				{
					objdoc.Status=1;
				}
				else
				{
					objdoc.Status=Integer.parseInt(status);
				}
				
				NodeList fieldnodes = contentTag.getElementsByTagName("field");
				int numfield = fieldnodes.getLength();
				for (int j = 0; j < numfield; ++j)
				{
					Element fieldTag = (Element)fieldnodes.item(j);
					objdoc.SetItem(fieldTag.getAttribute("name"),fieldTag.getTextContent().trim());
				}
				
				NodeList pagenodes = contentTag.getElementsByTagName("page");
				int numpage = pagenodes.getLength();
				for (int j = 0; j < numpage; ++j)
				{
					Element pageTag = (Element)pagenodes.item(j);
					String pagenum=pageTag.getAttribute("pgnum");
					String pcontent=pageTag.getTextContent().trim();
					// A pgnum that is absent gives "" and, like any non-number, makes parseInt
					// throw; contents saved before it stay saved.
					objdoc.AddPage(Integer.parseInt(pagenum),pcontent);
				}
				objdoc.Save();
				objdoc=null;
			}
	}
	catch(Exception e)
	{
		throw e;
	}
}

public static void main(String[] args) throws Exception
{
	
	ImportXML t = new ImportXML(args[0]);
	try{
		t.importXML(51);
		System.out.println("ok!");
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}
}
