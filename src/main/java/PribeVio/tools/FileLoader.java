/*
 * Caches whole text files in memory, keyed by path, and rereads a file only when its modification
 * time is newer than the one stored. A single lazily created instance is shared, and both lookups
 * hold its lock while they check and update the two maps.
 */
package PribeVio.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class FileLoader {
	/**
	 * Cache maps each path to its text, and Cache2 maps the same path to its last-modified time in
	 * milliseconds, stored as a decimal string.
	 */
	private HashMap Cache=new HashMap();
	private HashMap Cache2=new HashMap();
	private static FileLoader thisInstance=null;
	
	public static FileLoader getInstance() throws Exception{
		if (thisInstance==null) thisInstance=new FileLoader();
		return thisInstance;
	}
	
	
	/**
	 * A null CharSet reads with the platform default. The key is the path alone, so a later call
	 * with a different charset gets the cached text until the file's time advances.
	 */
	public String getContent(String url,String CharSet) throws Exception{
		//get content of file

		File f1=new File(url);
		synchronized(this){
		if (!Cache.containsKey(url)){
			String strContent=(CharSet==null)?getContent2(url):getContent2(url,CharSet);
			Cache.put(url, strContent);
			Cache2.put(url, Long.toString(f1.lastModified()));
			return strContent;
		}
		else{
		long lm=Long.parseLong((String)Cache2.get(url), 10);

		// Suppose the time stored was 1000 and the file now reports 2000: the file is reread and
		// both maps are updated. If the time is equal or older, the cached text is returned.
		if (lm<f1.lastModified()){
			String strContent=(CharSet==null)?getContent2(url):getContent2(url,CharSet);
			Cache.put(url, strContent);
			Cache2.put(url, Long.toString(f1.lastModified()));
			return strContent;
		}else{
		return (String)(Cache.get(url));}

		}	}	
	}
	
	
	public String getContent(String url) throws Exception{
		File f1=new File(url);
		synchronized(this){
		if (!Cache.containsKey(url)){
			String strContent=getContent2(url);
			Cache.put(url, strContent);
			Cache2.put(url, Long.toString(f1.lastModified()));
			return strContent;
		}
		else{
		long lm=Long.parseLong((String)Cache2.get(url), 10);

		if (lm<f1.lastModified()){
			String strContent=getContent2(url);
			Cache.put(url, strContent);
			Cache2.put(url, Long.toString(f1.lastModified()));
			return strContent;
		}else{
		return (String)(Cache.get(url));}

		}	}
	}
	
	/**
	 * Each line read is followed by "\r\n", so "a\nb" comes back as "a\r\nb\r\n". The original
	 * line endings are not kept, and a final line always gets one.
	 */
	private String getContent2(String url) throws Exception{
		String sCont="";
		StringBuffer cCont=new StringBuffer();
		
		FileInputStream fn=new FileInputStream(url);
        InputStreamReader isRead=new InputStreamReader(fn);
        BufferedReader br=new BufferedReader(isRead);
		String Line=br.readLine();
		while (Line!=null){
			cCont.append(Line);
			cCont.append("\r\n");
			Line=br.readLine();
		}
		
		fn.close();
		isRead.close();
		br.close();
		
		sCont=cCont.toString();
		
		return sCont;
	}
	private String getContent2(String url,String charset) throws Exception{
		String sCont="";
		StringBuffer cCont=new StringBuffer();
		
		FileInputStream fn=new FileInputStream(url);
        // Uses the named charset; an unknown name makes the InputStreamReader constructor throw
        // before any line is read.
        InputStreamReader isRead=new InputStreamReader(fn,charset);
        BufferedReader br=new BufferedReader(isRead);
		String Line=br.readLine();
		while (Line!=null){
			cCont.append(Line);
			cCont.append("\r\n");
			Line=br.readLine();
		}
		
		fn.close();
		isRead.close();
		br.close();
		
		sCont=cCont.toString();
		
		return sCont;
	}
}
