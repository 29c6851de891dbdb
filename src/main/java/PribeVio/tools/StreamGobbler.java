/*
 * A thread that prints each line of a stream, prefixed with its type and '>', until the stream
 * ends. Lines are decoded with the platform charset, and a read error is printed and ends the
 * thread.
 */
package PribeVio.tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读完子进程的输出流并打印，防止子进程阻塞
 */
public class StreamGobbler extends Thread {
    InputStream is;
    String type;

    public StreamGobbler(InputStream is, String type) {
        this.is = is;
        this.type = type;
    }

    public void run() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null)
                System.out.println(type + ">" + line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
