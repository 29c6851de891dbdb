package PribeVio.server;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Ftp应用客户端类。
 */
public class SimpleFTP {

  static private boolean DEBUG = false;

  CFtp ftpClient;

  public SimpleFTP() {
  }

  /**
   * Connect to specified host:21
   * @param host socket connection remote host name or IP
   * @throws IOException socket connect failed
   */
  public synchronized void connect(String host) throws IOException {
    // Uses the standard FTP control port 21.
    connect(host, 21);
  }

  /**
   * Connect to specified host with port
   * @param host socket connection remote host name or IP
   * @param port socket connection port
   * @throws IOException socket connect failed
   */
  public synchronized void connect(String host, int port) throws IOException {
    // Falls back to the anonymous login with a placeholder e-mail as the password.
    connect(host, port, "anonymous", "anonymous@a.com");
  }

  /**
   * Connect to specified host with port and user specified user & password
   * @param host socket connection remote host name or IP
   * @param port socket connection port
   * @param user user name
   * @param password user's password
   * @throws IOException socket connect failed
   */
  public synchronized void connect(String host, int port, String user, String password) throws
      IOException {
    try {
      // Each connect replaces ftpClient without closing any earlier session held by this instance.
      ftpClient = new CFtp(host, port);
      // Passive mode is set before login, so later data connections are opened from this side.
      ftpClient.setPassive(true);
      ftpClient.login(user, password);
      // Leaves the session in binary mode, which stor and mkd expect to find on return.
      ftpClient.binary();
    }
    catch (IOException ex) {
      // Only the message text of the cause is kept; the original exception is not chained.
      throw new IOException("Connect to " + host + ":" + port + " Error:  " + ex);
    }
  }

  /**
   * Close ftp connection
   * @throws IOException close failure
   */
  public synchronized void disconnect() throws IOException {
    try {
      ftpClient.closeServer();
    }
    catch (IOException ex) {
      throw new IOException("Disconnect Error : " + ex);
    }
  }

  /**
   * Force close ftp connection
   *
   * @throws Exception
   */
  public synchronized void forceClose() throws Exception{
	  // Throws NullPointerException if connect was never called, since ftpClient is only set
	  // there.
	  ftpClient.forceClose();
  }
  /**
   * PWD command
   * @return String
   * @throws IOException pwd failed
   */
  public synchronized String pwd() throws IOException {
    String dir = null;
    try {
      dir = ftpClient.pwd();
    }
    catch (IOException ex) {
      throw new IOException("Use PWD command Error : " + ex);
    }
    return dir;
  }

  /**
   * CWD command
   * @param dir String
   * @return boolean
   * @throws IOException cwd failed
   */
  public synchronized boolean cwd(String dir) throws IOException {
    boolean retval = true;
    try {
      ftpClient.cd(dir);
    }
    catch (IOException ex) {
      // Has no effect on the caller, because the exception is rethrown right after.
      retval = false;
      throw new IOException("cd " + dir + " command Error : " + ex);
    }
    return retval;
  }

  /**
   * MKD command, Create the cascade directory.
   * @param dir String
   * @return boolean
   * @throws Exception mkdir failed
   */
  public synchronized boolean mkd(String dir) throws Exception {
    boolean retval = true;
    // Switches to ASCII for the directory commands; binary is restored before returning.
    ftpClient.ascii();
    // Builds each prefix from the root, so "a/b/c" sends XMKD for /a, then /a/b, then /a/b/c;
    // empty segments from "//" are skipped.
    java.util.StringTokenizer path = new java.util.StringTokenizer(dir, "/");
    String pathName = "";
    while (path.hasMoreElements()) {
      pathName += "/" + (String) path.nextElement();
      if (DEBUG) {System.out.println(pathName); }
      try {
        // Failure replies for directories that already exist are not checked; only an exception
        // while sending marks the result false.
        ftpClient.sendServer("XMKD " + pathName + "\r\n");
      }
      catch (Exception ex) {
        retval = false;
        Exception ex1 = null;
      }
      // Reads one reply per XMKD so that replies stay paired with their commands.
      ftpClient.readServerResponse();
    }
    ftpClient.binary();
    return retval;
  }

  /**
   * DELE command
   * @param tarFile String
   * @throws Exception delete failed
   * @return boolean
   */
  public synchronized boolean delete(String tarFile) throws Exception {
	boolean retval = true;
    try {
      if (DEBUG) { System.out.println(tarFile); }
      // Leading and trailing spaces are removed from the name sent to the server, but not from the
      // name shown in the error message.
      ftpClient.delete(tarFile.trim());
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      throw new Exception("Delete File " + tarFile + " Failure! " + e.getMessage());
    }
    return retval;
  }

  /**
   * STOR command
   * when tarFile Directory is not exits,MKD tarFile.
   * tar FTP file server
   * @param srcFile upload file
   * @param tarFile upload directory
   * @throws Exception upload failed
   * @return boolean
   */
  public synchronized boolean stor(String srcFile, String tarFile) throws Exception {
	boolean retval = true;
    /** 如果指定目录不存在，则创建目录 */
    String Path = tarFile.substring(0, Math.max(0, tarFile.lastIndexOf("/")));
    if (DEBUG) {System.out.println(Path); }
    try {
      // A failed directory creation is ignored, so the upload is still attempted.
      retval = mkd(Path);}
      catch (Exception e) {
        Exception e1 = null;
     }

    try {
      File file_in = new File(srcFile);
      // Rejected before any data connection is opened.
      if (file_in.isDirectory()) {
        throw new IOException("FTP cannot upload a directory.");
      }

      // Binary mode is set again because mkd may have failed partway and left ASCII mode in
      // effect.
      ftpClient.binary();
      BufferedOutputStream os = ftpClient.putBinary(tarFile);
      FileInputStream is = new FileInputStream(file_in);

      byte[] bytes = new byte[4096];
      int bufsize = 0;
      // Copies in 4096-byte blocks until end of file.
      while ( (bufsize = is.read(bytes)) != -1) {
        os.write(bytes, 0, bufsize);
      }
      os.flush();
      is.close();
      os.close();
      // The data channel is closed only after the output stream, so the transfer is complete
      // first.
      ftpClient.closeData();
    }
    catch (Exception ex) {
      // Has no effect on the caller, because the exception is rethrown right after.
      retval = false;
      ex.printStackTrace();
      throw new Exception("UpLoad File " + srcFile + " to " + tarFile + " Failure! " + ex);
    }
    return retval;
  }

}
