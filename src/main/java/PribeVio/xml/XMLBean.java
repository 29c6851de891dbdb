/*
 * Moves channel content between the CMS data classes and XML files using JDOM. On import, LoadXML
 * reads a file into XmlBeans holders and importXML turns each holder into a saved Content record.
 * On export, OutputContent builds one content element from a stored record. exportXML collects a
 * column's records under a root made by CreateXML(int). The file form of OutputXML appends one
 * element to an existing file, which CreatXML first creates with an empty channel root.
 * genChannelTXT and genChannelXML list a site's channels from the database as text or as a
 * document.
 */
package PribeVio.xml;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Page;
import PribeVio.channel.Property;
import PribeVio.channel.Site;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.Schema;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLBean{
	public XMLBean(){
	}
	
	/**
	 * Each child of the root is read as one content with title, author, keyword, an optional
	 * status, a fieldlist and a pagelist. Fields and pages are flattened into vectors of
	 * alternating pairs, name then value and pgnum then text, so a fieldlist with two fields gives
	 * four entries. Any error is printed and rethrown, and the stream is closed in finally.
	 */
	public Vector LoadXML(String path) throws  Exception{
		Vector xmlVector=null;
		FileInputStream fi=null;
		try{
			fi= new FileInputStream(path);
			xmlVector=new Vector();
 			SAXBuilder sb=new SAXBuilder();
			// Entity and DTD loading from outside the file is disabled before the build.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc=sb.build(fi);
			Element root=doc.getRootElement();
			List contents=root.getChildren();
			Element content=null;
			XmlBeans xml=null;
			Vector vPage=null;
			Vector vField=null;    
			for(int i=0;i<contents.size();i++){
				xml=new XmlBeans();
				content=(Element)contents.get(i);
				// title, author, keyword, fieldlist and pagelist must all be present; a missing
				// one throws and the whole load fails.
				xml.settitle(content.getChild("title").getText());
		  	xml.setauthor(content.getChild("author").getText());
		  	if(content.getChild("status")!=null)
				xml.setstatus(content.getChild("status").getText());
		  xml.setkeyword(content.getChild("keyword").getText());
		  
    Element fieldall=content.getChild("fieldlist");
  	List fields=fieldall.getChildren();
  	Element field=null;
  	vField=new Vector();
    	for (int j=0;j<fields.size();j++){
				field=(Element)fields.get(j);
				System.out.println("\u5b57\u6bb5\u540d\u79f0\uff1a" +field.getAttributeValue("name"));
				System.out.println("\u5b57\u6bb5\u503c\uff1a" +field.getText());
				vField.add(field.getAttributeValue("name"));
				vField.add(field.getText());	
			} 
			xml.setfield(vField);

		  Element pageall=content.getChild("pagelist");
  		List pages=pageall.getChildren();
  		Element page=null;
  		vPage=new Vector();
			for(int j=0;j<pages.size();j++){
					page=(Element)pages.get(j);
					System.out.println("\u9875\u6570\uff1a"+page.getAttributeValue("pgnum"));
					System.out.println("\u5185\u5bb9\uff1a"+page.getText());	
					vPage.add(page.getAttributeValue("pgnum"));
					vPage.add(page.getText());	 
				}
				xml.setcontent(vPage);
			xmlVector.add(xml);
		}
		}catch (Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			try{
				fi.close();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		return xmlVector;
	}
	
	/**
	 * Loads the file through LoadXML and saves one Content per entry in the given column. Returns
	 * true when every entry was saved; on the first error it prints the message and returns false,
	 * leaving entries saved before it in place.
	 */
	public boolean importXML(String fname,int columnid)
	{
		XMLBean xml=new XMLBean();
		XmlBeans content=new XmlBeans();
		try{
				Vector xmls=xml.LoadXML(fname);
				
				Vector vi=null;
				for(int i=0;i<xmls.size();i++){
					content=(XmlBeans)xmls.elementAt(i);

					Content objdoc = new Content();
					objdoc.columnid=columnid;
			
					objdoc.Title=content.gettitle();
					objdoc.Author=content.getauthor();
					objdoc.IsImageNews="N";
					objdoc.PutInTopx="Y";
					objdoc.PSN=50;
					String status=content.getstatus();
					// A missing, empty or literal "null" status gives 1; otherwise the status must
					// parse as an integer.
					if (status==null || status.equals("") || status.equals("null"))
						{
						objdoc.Status=1;
						}
					else
						{
						objdoc.Status=Integer.parseInt(status);
						}

	  			// field vector holds name/value pairs
	  			vi=content.getfield();
					for (int j=0;j<vi.size();j++){
	  				String fieldname=(String)vi.get(j);
	  				// The inner j++ steps onto the value, so each pass consumes one name/value
	  				// pair; LoadXML adds two entries per field, keeping the count even.
	  				j++;
	  				String fieldvalue=(String)vi.get(j);
						objdoc.SetItem(fieldname,fieldvalue);
					}
	  			
					// page vector holds pgnum/content pairs; only the content is used
					vi=content.getcontent();
					// Starting at 1 with step 2 lands on each page text, e.g. entries [1, a, 2, b]
					// give indexes 1 and 3; every page is added with number -1 instead of its
					// pgnum.
					for (int j=1;j<vi.size();j+=2){
	  				String pcontent=(String)vi.get(j);
						objdoc.AddPage(-1,pcontent);
					}
					objdoc.Save();
					objdoc=null;
				} 
				return true;
		}catch (Exception e){
			System.out.println("\u51fa\u9519\uff1a"+e.getMessage());
			return false;
		}
	}

	/**
	 * Exports the column's contents with the default status list and writes them pretty-printed in
	 * the given encoding to d:/tt.xml, replacing that file; errors are only printed.
	 */
	public void genXML(int columnid,String code)
	{
		try
		{
  	Document doc=exportXML(code,columnid);
    	XMLOutputter outp=new XMLOutputter();
   	Format format=Format.getPrettyFormat();
    	format.setEncoding(code);
    	outp.setFormat(format);
   	FileOutputStream fo=new FileOutputStream("d:/tt.xml");
   
   	outp.output(doc,fo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String genChannelTXT(int siteid)
	{
 	return genChannelTXT("    ",siteid);
	}
	public String genChannelTXT(String s,int siteid)
	{
		StringBuffer content=new StringBuffer();
 		try
		{	
			comDAL theDAL = new comDAL();
 			// Only rows with parent above -1 are listed, in id order.
 			String strSql = "select id,name,parent from cms_channel where parent>-1 and siteid="+siteid+" order by id";
			ResultSet rsTable = theDAL.DoSelect(strSql);
			int i=0;
			if(rsTable != null)
			{
				// The do-while reads the current row before calling next(), so it expects DoSelect
				// to return a set already positioned on its first row.
				do
				{
					if (i>0) content.append("\r\n");
					
					// Each row is id, separator, parent, separator, name; with the default
					// four-space separator, id 7, parent 0 and name News become "7    0    News",
					// and each row after the first is preceded by CRLF.
					content.append(rsTable.getString("id")).append(s);
					content.append(rsTable.getString("parent")).append(s);
					content.append(rsTable.getString("name")); 
 					i++;
				}
	 			while(rsTable.next());
				rsTable.close(); 
			}
			theDAL.close();   
	  	theDAL=null;
     
   	}
   	catch (Exception e)
  	{      
    	   // On failure, the text built so far is returned.
    	   System.out.println(e.getMessage());
   	}
	return content.toString();
	}
	
	public Document genChannelXML(int siteid)
	{
		return genChannelXML("UTF-8",siteid);
	}
	/**
	 * Builds a document whose site root carries the site's id and name, with one channel child per
	 * channel row holding id, parent and name attributes. Returns null when the site cannot be
	 * loaded or when any later step fails.
	 */
	public Document genChannelXML(String code,int siteid)
	{
		Document doc=null;
		try
		{
			Element siteElement=new Element("site");

			Site objSite=new Site();
			try {
				objSite.Load(siteid);
				} catch (Exception ee) {
					System.out.println(ee.getMessage());
					return null;
			}
			Attribute att=new Attribute("id",objSite.ID+"");
			siteElement.setAttribute(att);
	 		att=new Attribute("name",objSite.SiteName);
	 		siteElement.setAttribute(att);

	 		objSite=null;	

			doc=new Document(siteElement);

			DocType   doctype  =   new   DocType("PribeVio_Channel");
			doc.setDocType(doctype);

 
			comDAL theDAL = new comDAL();
 			String strSql = "select id,name,parent from cms_channel where parent>-1 and siteid="+siteid+" order by id";
			ResultSet rsTable = theDAL.DoSelect(strSql);
			
			if(rsTable != null)
			{
				do
				{
					Element channel=new Element("channel");
			 		att=new Attribute("id",rsTable.getString("id"));
			  	channel.setAttribute(att);
					att=new Attribute("parent",rsTable.getString("parent")); 
			  	channel.setAttribute(att);
					att=new Attribute("name",rsTable.getString("name")); 
			  	channel.setAttribute(att);
			  	siteElement.addContent(channel);
 				}
	 			while(rsTable.next());
				rsTable.close(); 
			}
			theDAL.close();   
	  	theDAL=null;
     
		return doc;
   	}
   	catch (Exception e)
  	{      
    	   e.printStackTrace();
   	}
		return null;
	}
	
	/**
	 * Builds a document for one column: a root from CreateXML(int), DocType PribeVio_Content, then
	 * one content element per record that ListAllID returns under the status filter. An empty
	 * status is replaced with the full default list. On an exception, the document built so far is
	 * returned, or null if the failure came before CreateXML.
	 */
	public Document exportXML(String code,int columnid,String status)
	{
		Document doc=null;
		if (status.equals("")) status="1,2,3,4,5,101,102,103,104,105";
		try
			{
			  Content objDoc=new Content();
			
				Vector vc=objDoc.ListAllID(columnid,status);
				
				doc=CreateXML(columnid);
				DocType   doctype  =   new   DocType("PribeVio_Content");
				doc.setDocType(doctype);
	
				for (int i=0;i<vc.size();i++)
					{
						// The elements of the ListAllID vector are Content objects.
						objDoc=(PribeVio.channel.Content)vc.get(i);
						doc=OutputXML(doc,objDoc.ID);
					}				
				return doc;
			}
		catch(Exception e)
			{
			 	e.printStackTrace();
			}
			return doc;
	}

	/**
	 * Same as the three-argument form, with the default status list always applied.
	 */
	public Document exportXML(String code,int columnid)
	{
		Document doc=null;
		try
			{
			  Content objDoc=new Content();
			
				Vector vc=objDoc.ListAllID(columnid,"1,2,3,4,5,101,102,103,104,105");
				
				doc=CreateXML(columnid);
				DocType   doctype  =   new   DocType("PribeVio_Content");
				doc.setDocType(doctype);
	
				for (int i=0;i<vc.size();i++)
					{
						objDoc=(PribeVio.channel.Content)vc.get(i);
						doc=OutputXML(doc,objDoc.ID);
					}				
				return doc;
			}
		catch(Exception e)
			{
			 	e.printStackTrace();
			}
			return doc;
	}

	/**
	 * Writes a document holding only an empty channel root to standard output and to fname,
	 * replacing any existing file; OutputXML(fname, code, cid) later appends to that file.
	 */
	public void CreatXML(String fname){
			Element rootElement=new Element("channel");
			Document doc=new Document(rootElement);
			try{
				XMLOutputter outp=new XMLOutputter();
				outp.output(doc,System.out);
				FileWriter fw = new FileWriter(fname);
				outp.output(doc,fw);
				fw.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * Writes the empty channel document to out and then closes out, so the caller cannot write to
	 * that writer afterwards.
	 */
	public void CreateXML(FileWriter out){
			Element rootElement=new Element("channel");
			Document doc=new Document(rootElement);
			try{
				XMLOutputter outp=new XMLOutputter();
			outp.output(doc,out);
			out.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
	}
	
	/**
	 * The root gets id, name and alias attributes from the channel; if loading fails, the
	 * exception is swallowed and the root stays bare.
	 */
	public Document CreateXML(int columnid){
			Document doc=null;
			Element rootElement=new Element("channel");
			doc=new Document(rootElement);
			Channel objChannel=new Channel();
			try
			{
				objChannel.Load(columnid);
			 	Attribute att=new Attribute("id",objChannel.ID+"");
			 	rootElement.setAttribute(att);
		 		att=new Attribute("name",objChannel.Name);
			 	rootElement.setAttribute(att);
		 		att=new Attribute("alias",objChannel.Alias);
			 	rootElement.setAttribute(att);
			}
			catch (Exception e)
			{
			
			}

			return doc;
	}
	
	/**
	 * Returns a new document with an empty channel root, after printing it to standard output.
	 */
	public Document CreateXML(){
			Document doc=null;
			Element rootElement=new Element("channel");
			doc=new Document(rootElement);
			try{
				XMLOutputter outp=new XMLOutputter();
				outp.output(doc,System.out);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return doc;
	}

	/**
	 * Loads content cid and builds its element: an id attribute, one child per scalar property
	 * with dates formatted by Config.GetDateString, then fieldlist and pagelist. On an exception,
	 * it prints the message and returns what was built, or null if loading failed before the
	 * element was made.
	 */
	public Element OutputContent(int cid)
	{
			Element content=null;
			try
			{
				PribeVio.channel.Content objdoc=new PribeVio.channel.Content();
				objdoc.Load(cid);

			content=new Element("content");
		
			Attribute att=new Attribute("id",objdoc.ID+"");
		  content.setAttribute(att);
		 
		
		 	Element title=new Element("title");
			title.setText(objdoc.Title);
		 	content.addContent(title);
		
	
			Element author=new Element("author");
		 	author.setText(objdoc.Author);
			content.addContent(author);

			Element putintopx=new Element("putintopx");
		 	putintopx.setText(objdoc.PutInTopx);
			content.addContent(putintopx);

Element isimagenews=new Element("isimagenews");
			isimagenews.setText(objdoc.IsImageNews);
			content.addContent(isimagenews);

	Element keyword=new Element("keyword");
			keyword.setText(objdoc.Keyword);
			content.addContent(keyword);

	Element status=new Element("status");
			status.setText(objdoc.Status+"");
			content.addContent(status);

	Element publishdate=new Element("publishdate");
			publishdate.setText(Config.GetDateString(objdoc.PublishDate));
			content.addContent(publishdate);

	Element submitdate=new Element("submitdate");
			submitdate.setText(Config.GetDateString(objdoc.SubmitDate));
			content.addContent(submitdate);

	Element issueid=new Element("issueid");
			issueid.setText(objdoc.issueId+"");
			content.addContent(issueid);

	Element url=new Element("url");
			url.setText(objdoc.Url);
			content.addContent(url);

	  	Element  fieldlist=new  Element("fieldlist");
			PribeVio.tdl.Document odoc=objdoc.Fields();
			Channel objChannel=new Channel();
			objChannel.Load(objdoc.columnid);
			Schema fschema=objChannel.ChannelSchema();
			Vector fs=fschema.GetFields();

			// schema fields from index 5 on are written as custom fields
			for (int i=5;i<fs.size();i++)
			{
				Property fd=(Property)fs.get(i);
				String fieldname=fd.PropertyName;
				String fieldvalue=(String)odoc.Item(fieldname);
				// Only non-empty values get a field element, so an unset custom field does not
				// appear in the output.
				if (!fieldvalue.equals(""))
					{
					Element field=new Element("field");
					att=new Attribute("name",fieldname);
			  	field.setAttribute(att);
			  	field.setText(fieldvalue);
			  	fieldlist.addContent(field);
			  	}
			}
	  	content.addContent(fieldlist);

	   	Element  	pagelist=new  Element("pagelist");
			Vector vp=objdoc.Pages();
			for (int i=0;i<vp.size();i++)
				{
				Element page=new Element("page");
				PribeVio.channel.Page vpp=(PribeVio.channel.Page)vp.get(i);
				att=new Attribute("pgnum",vpp.PageNum+"");
			  page.setAttribute(att);
	  		// Page text is wrapped in CDATA, so markup inside it is written without escaping.
	  		CDATA data=new CDATA(vpp.Content);
				page.setContent(data);
			 		pagelist.addContent(page);
				}

  		content.addContent(pagelist);
			}
			catch (Exception e)
			{
			System.out.println("\u51fa\u9519\uff1a"+e.getMessage());
			}
			return content;
	}

		public Document OutputXML(Document doc,int cid)
		{
			try{	
				Element root=doc.getRootElement();
				List contents=root.getChildren();
				Element content=OutputContent(cid);
	 
				// getChildren returns the root's live child list, so adding to it appends the new
				// content element to the document itself.
				contents.add(content);
				
			}
			catch(Exception e)
			{
			 	e.printStackTrace();
			}
			return doc;
		}


		/**
		 * Appends one content element to an existing XML file and rewrites the file. The DocType
		 * system id depends on code: GBK in any letter case picks one DTD, and any other encoding
		 * picks the other.
		 */
		public void OutputXML(String fname,String code,int cid)
		{
			FileInputStream fi=null;
			FileOutputStream fo=null;
			try
			{
				fi = new FileInputStream(fname);
	
				SAXBuilder sb=new SAXBuilder();
				// The DTD named by the file's DOCTYPE is not fetched.
				sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The whole file is parsed here, before FileOutputStream opens it below; opening
				// it first would truncate the file before it is read.
				Document doc=sb.build(fi);

				Element root=doc.getRootElement();
			
				DocType   doctype  =   new   DocType("PribeVio_Content");
	
				if (code.equalsIgnoreCase("GBK"))
	  				doctype.setSystemID("http://localhost/car/sourceGBK.dtd");
				else
	  				doctype.setSystemID("http://localhost/car/sourceUTF8.dtd");

				doc.setDocType(doctype);
				List books=root.getChildren();

				Content objdoc=new Content();
				objdoc.Load(cid);

				Element content=OutputContent(cid);

				books.add(content);
				XMLOutputter outp=new XMLOutputter();
				Format format=Format.getPrettyFormat();
				// The given encoding is declared in the XML header and also used to write the
				// bytes.
				format.setEncoding(code);
				outp.setFormat(format);
				fo=new FileOutputStream(fname);
				
				outp.output(doc,fo);
			}
			catch(Exception e)
			{
			 	e.printStackTrace();
			}finally{
				try{
					if (fo!=null) fo.close();
					if (fi!=null) fi.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}	

		/**
		 * Appends one fixed sample content element, with title, author, two fields and keyword, to
		 * an existing file, using the same read-then-rewrite order as the other file form.
		 */
		public void OutputXML(String fname,String code)
		{
			FileInputStream fi=null;
			FileOutputStream fo=null;
			try
			{
				fi = new FileInputStream(fname);
	
				SAXBuilder sb=new SAXBuilder();
				Document doc=sb.build(fi);

				Element root=doc.getRootElement();
			
				DocType   doctype  =   new   DocType("PribeVio_Content");
	
				if (code.equalsIgnoreCase("GBK"))
	  				doctype.setSystemID("http://localhost/car/sourceGBK.dtd");
				else
	  				doctype.setSystemID("source.dtd");

				doc.setDocType(doctype);
				List books=root.getChildren();

				Element content=new Element("content");
		
		
			  	Element title=new Element("title");
				title.setText("\u8fd9\u662f\u4e00\u7bc7\u6587\u7ae0\u7684\u6807\u9898");
			  	content.addContent(title);
		
	
				Element author=new Element("author");
			  	author.setText("\u65e0\u540d\u6c0f");
				content.addContent(author);
	
	  	Element  fieldlist=new  Element("fieldlist");

	  	Element field=new Element("field");
			Attribute att=new Attribute("name","comefrom");
	  	field.setAttribute(att);
			field.setText("\u5317\u4eac\u9752\u5e74\u62a5");
	  	fieldlist.addContent(field);

	  	field=new Element("field");
			att=new Attribute("name","picimg");
	  	field.setAttribute(att);
			field.setText("/images/20094.gif");
	  	fieldlist.addContent(field);
	
	  	  		content.addContent(fieldlist);

	Element keyword=new Element("keyword");
			keyword.setText("\u9ad8\u8003");
			content.addContent(keyword);
	  	books.add(content);
				XMLOutputter outp=new XMLOutputter();
				Format format=Format.getPrettyFormat();
				format.setEncoding(code);
				outp.setFormat(format);
				fo=new FileOutputStream(fname);
				
				outp.output(doc,fo);
			}
			catch(Exception e)
			{
			 	e.printStackTrace();
			}finally{
				try{
					if (fo!=null) fo.close();
					if (fi!=null) fi.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}	

		/**
		 * Builds the channel document for site 2 and discards it.
		 */
		public static void main(String[] args){
		XMLBean xml=new XMLBean();
		
		xml.genChannelXML(2);
		}
}
