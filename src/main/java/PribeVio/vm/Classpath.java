package PribeVio.vm;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The class path used to compile and load templates; a component added twice is kept once.
 */
public class Classpath {

	/**
	 * Insertion order is kept, so the path string and the loader search components in the order
	 * they were added.
	 */
	private LinkedHashSet components = new LinkedHashSet();

	public void addComponent(String component) {
		components.add(component);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = components.iterator(); it.hasNext();) {
			if (sb.length() > 0) sb.append(File.pathSeparator);
			sb.append(it.next());
		}
		return sb.toString();
	}

	/**
	 * A new loader over the components; the classes of this program come from its own loader,
	 * so templates and TemplateSystem share them.
	 */
	public ClassLoader getClassLoader() throws Exception {
		URL[] urls = new URL[components.size()];
		int i = 0;
		for (Iterator it = components.iterator(); it.hasNext();) {
			urls[i++] = new File((String) it.next()).toURI().toURL();
		}
		// Delegates parent first: a class that the program's loader can see is never taken from
		// the components.
		return new URLClassLoader(urls, Classpath.class.getClassLoader());
	}
}
