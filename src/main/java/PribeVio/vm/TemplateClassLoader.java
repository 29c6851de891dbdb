package PribeVio.vm;

import java.io.FileInputStream;

public class TemplateClassLoader extends ClassLoader {

	static int maxSize = 10000;
	
	/**
	 * Reads at most maxSize bytes with a single read and defines the class from the bytes read.
	 */
	public Class load(String fileName, String className) throws Exception {
		
		System.out.print("Load class:"+ className +"...");
		FileInputStream in = new FileInputStream(fileName);
		byte[] classBytes = new byte[maxSize];
		int readSize = in.read(classBytes);
		in.close();
		System.out.println("ok.");
		return defineClass(className, classBytes, 0, readSize);
	}
}
