package PribeVio.vm;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class TemplateClassLoader extends ClassLoader {

	static int maxSize = 10000;
	
	/**
	 * Reads the whole file in chunks of maxSize bytes and defines the class from the bytes read.
	 */
	public Class load(String fileName, String className) throws Exception {
		
		System.out.print("Load class:"+ className +"...");
		FileInputStream in = new FileInputStream(fileName);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[maxSize];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		byte[] classBytes = buffer.toByteArray();
		int readSize = classBytes.length;
		in.close();
		System.out.println("ok.");
		return defineClass(className, classBytes, 0, readSize);
	}
}
