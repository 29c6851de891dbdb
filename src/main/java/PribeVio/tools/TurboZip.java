/*
 * Compresses a file or a directory tree into one zip archive and builds an HTML-formatted progress
 * log in a static string. The public zip call opens the output stream, the recursive private zip
 * walks directories, and each file is copied byte by byte into its own entry.
 */
package PribeVio.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class TurboZip {
   
	/**
	 * Static, so log text from all instances and calls accumulates until the constructor resets
	 * it.
	 */
	public static String retV;
	
	public TurboZip() {
		retV = "";
	}
	
	public static void main(String[] args) {
		TurboZip objOne = new TurboZip();
		 
        //压缩文件
        try {
        	// 参数：要压缩的文件或文件夹 压缩文件
        	String tmp = objOne.zip(args[0], args[1]);
        	System.out.println(tmp);
		} catch (Exception e) {
			retV += e.getMessage();
			System.out.println(e.getMessage());
		}
		
	}
	
	 /**
     * 功能描述：文件压缩
     * @param inputFileName --压缩文件路径
     * @param zipFileName --压缩输出文件路径
     * @throws Exception
     */
   public String zip(String inputFileName,String zipFileName) throws Exception {
	   retV += "开始压缩...<br>";
       zip(zipFileName, new File(inputFileName));
       return retV;
   }

   private void zip(String zipFileName, File inputFile) throws Exception {
       ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
       zip(out, inputFile, "");
       retV += "压缩完成！<br>";
       out.close();
   }

   private void zip(ZipOutputStream out, File f, String base) throws Exception {
       if (f.isDirectory()) {
           File[] fl = f.listFiles();
           // For the top directory base is empty, so the first entry is "/" and its children are
           // stored without a folder prefix, e.g. "a.txt", while a subfolder "sub" yields "sub/"
           // and "sub/b.txt".
           out.putNextEntry(new ZipEntry(base + "/"));
           base = base.length() == 0 ? "" : base + "/";
           for (int i = 0; i < fl.length; i++) {
               zip(out, fl[i], base + fl[i].getName());
           }
       } else {
           out.putNextEntry(new ZipEntry(base));
           FileInputStream in = new FileInputStream(f);
           retV += "添加 " + base + "<br>";
           int b;
           
           // Reads and writes one byte at a time until read returns -1.
           while ((b = in.read()) != -1) {
               out.write(b);
           }
           in.close();
       }
   }
	
}
