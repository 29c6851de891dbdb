/*
 * Timer task that runs the given script under /bin/sh with two arguments. It hands the process's
 * error and output streams to started StreamGobbler threads, waits for the process, and prints the
 * exit value between two timestamps.
 */
package PribeVio.server;

import PribeVio.tools.Config;
import PribeVio.tools.StreamGobbler;

class MonitorTask extends java.util.TimerTask {
	
	String url;
	String arg1;
	String arg2;
	public MonitorTask() {
		
	}
	
	public MonitorTask(String surl, String sarg1, String sarg2) {
		url = surl;
		arg1 = sarg1;
		arg2 = sarg2;
	}
	
	public void run() {
		String[] arg = {"/bin/sh", url, arg1, arg2};
        try {
        	System.out.println(Config.Now());
        	Runtime rt = Runtime.getRuntime();
        	Process proc = rt.exec(arg);
        	StreamGobbler errorGobbler = new
        	StreamGobbler(proc.getErrorStream(), "Error"); 
        	StreamGobbler outputGobbler = new
        	StreamGobbler(proc.getInputStream(), "Output"); 
        	
        	errorGobbler.start();
        	outputGobbler.start(); 
        	
        	// This call blocks the timer thread, so the next scheduled run cannot start until the
        	// script exits.
        	int exitValue = proc.waitFor();
        	System.out.println("ExitValue:" + exitValue);
        	System.out.println(Config.Now());
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
}
