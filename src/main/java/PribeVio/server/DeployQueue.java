/*
 * Runs a fixed pool of worker threads that take deployment record ids from a shared
 * first-in-first-out list and carry out each matching row of the dep_execution table. Callers hand
 * ids to execute, which skips an id already waiting or being handled by a worker and then wakes
 * the waiting workers. Each worker removes the head id under the list's lock, loads the row, and
 * copies or deletes a file, either locally or over HTTP, FTP or SFTP. On success the row is
 * deleted and a line is written to dep_log; on failure the row's Status is raised and its Opertime
 * reset, so the next attempt waits longer. stop clears every worker's running flag and wakes them
 * all.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 管理发布队列
 *
 **/
public class DeployQueue {
    /**
     * Worker count fixed at construction; the threads array holds exactly this many entries.
     */
    private final int nThreads;
    /**
     * Public so callers can read each worker's currentTask; entry i is the worker whose threadid
     * is set to i.
     */
    public final DeployWorker[] threads;
    /**
     * Raw list of Integer ids waiting to run. It is also the monitor that guards every change to
     * itself and the wait/notify handshake between execute, stop and the workers.
     */
    private final LinkedList queue;

    /**
     * Every worker is started here and blocks on the empty list until execute adds an id.
     */
    public DeployQueue(int nThreads) {
        this.nThreads = nThreads;
        queue = new LinkedList();
        threads = new DeployWorker[nThreads];
        for (int i = 0; i < nThreads; i++) {
            threads[i] = new DeployWorker();
            threads[i].start();
            threads[i].setid(i);
        }
    }

    /**
     * Counts only ids still waiting, not those a worker has already taken.
     */
    public int getQueueSize() {
        return queue.size();
    }

    /**
     * Prints each worker's current id on one line, separated by commas, with -1 for an idle
     * worker, e.g. 12,-1,7,
     */
    public void printStatus() {
        for (int i = 0; i < nThreads; i++) {
            System.out.print(threads[i].currentTask + ",");
        }
    }

    /**
     * 给队列增加一个任务
     *
     * @param r
     */
    public void execute(Integer r) {
        // Holding the list's lock keeps the duplicate checks and the append atomic with respect to
        // other execute calls and to workers taking ids.
        synchronized (queue) {
//        	有重复的两条记录时处理
        	boolean addthis=true;
        	// An id equal to one already waiting is skipped, so offering the same id twice before
        	// it runs queues it only once.
        	for(int i=0;i<queue.size();i++){
        		Integer ct=(Integer)queue.get(i);
        		Integer tr=r;
        		if (ct.equals(tr)){
        			addthis=false;
        			break;
        		}
        	}
//        	正在处理
        	for(int i=0;i<threads.length;i++){
        		// An id a worker is handling right now is also skipped; e.g. with worker 0 busy on
        		// 7, execute(7) adds nothing.
        		if (threads[i].currentTask==r.intValue()) {
        			addthis=false;
        			break;
        		}
        	}
//        	无重复则增加
        	if(addthis){
	            queue.addLast(r);
	            System.out.println("任务"+r+"已放入队列。");
        	}
            // Wakes the waiting workers even when nothing was added; they recheck the list and
            // wait again if it is still empty.
            queue.notifyAll();
        }
    }

    /**
     * 停止所有线程
     */
    public void stop() {
        // Flags are cleared before the wakeup, so each woken worker, or one finishing its current
        // record, leaves its loop instead of taking another id; ids still in the list are left
        // unprocessed.
        for (int i = 0; i < nThreads; i++) {
            DeployWorker aworker = threads[i];
            aworker.SetRunning(false);
        }
        // notifyAll needs the list's monitor; it wakes workers blocked in wait so they see the
        // cleared flag.
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * Each worker takes one id at a time and runs it through dealexecution. While busy it keeps
     * the id in currentTask, so execute does not queue that id again.
     */
    private class DeployWorker extends Thread {
        public int threadid;
		String errStr="";
        private boolean RunningFlag;
        /**
         * -1 means idle; execute compares incoming ids against this value.
         */
        public int currentTask = -1;

        public void SetRunning(boolean rflag) {
            RunningFlag = rflag;
        }

        public void setid(int newid) {
            threadid = newid;
        }

        public void run() {
            RunningFlag = true;
            for (; ; ) {
                Integer r;
                synchronized (queue) {
                    // Waits in a loop because a wakeup does not guarantee that an id is present;
                    // an InterruptedException just returns to the check.
                    while (queue.isEmpty() && RunningFlag) {
                        try {
                            queue.wait();
                        } catch (InterruptedException ignored) { /* goback around loop */ }
                    }
                    // 处理完毕
                    if (!RunningFlag) {
                        // Once stopped, the worker leaves even if ids remain in the list.
                        break;
                    }
                    // Removing the id and setting currentTask happen under the same lock that
                    // execute holds. execute therefore always finds the id either in the list or
                    // in some worker's currentTask.
                    r = (Integer) queue.removeFirst();
                    currentTask = r;
                }
                // The record is processed outside the lock, so execute and the other workers are
                // not held up during a transfer; any exception is printed and the worker moves on
                // to the next id.
                try {
                    dealexecution(r);
                } catch (Exception e) {
                    System.out.println("线程"+threadid+"执行时遇到错误："); 
                    e.printStackTrace();
                }
                currentTask = -1;
                // Checked again after each record, so a stop that arrives during processing ends
                // the thread without waiting on the list again.
                if (!RunningFlag) {
                    break;
                }
            }
            System.out.println("Thread " + threadid + " end run."+RunningFlag);

        }

        /**
         * 处理线程执行
         *
         * @param eid
         * @throws Exception
         */
        private void dealexecution(int eid) throws Exception {
            // Builds a text description of the action and its outcome, which is written to dep_log
            // at the end of the attempt.
            StringBuffer LogStr = new StringBuffer();

            comDAL theDAL = new comDAL();
            String strSql = "SELECT * FROM dep_execution  WHERE id=" + eid;
            ResultSet rsTable = theDAL.DoSelect(strSql);
            // A null result means the row could not be read; the connection is closed and the id
            // is dropped without any log entry.
            if (rsTable == null) {
                try {
                    theDAL.close();
                } catch (Exception ex) {
                }
                return;
            }
            // Prepared up front so this row's delete is queued only on success, and the batch is
            // run once at the end on every path that reaches it.
            PreparedStatement preparedstatement = theDAL.getConnection().prepareStatement("DELETE FROM dep_execution WHERE id=?");
            System.out.println("线程"+threadid+"开始执行任务" + eid + ",处理文件 " + Config.DealNull(rsTable.getString("target")));
//          时间判断
            Date Opertime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("opertime"));
            // Retries back off linearly: the record is handled only when the time since Opertime,
            // as Config.DateDiff measures it, exceeds (Status-1)*300. With Status 1 the limit is
            // 0, so it runs at once; at Status 3 the limit is 600.
            if (Config.DateDiff(Config.Now(), Opertime)>(rsTable.getInt("Status")-1)*300) { 
	            try {
	                //NTFS协议处理
	                if (rsTable.getString("method").toLowerCase().equals("ntfs")) {
	                    LogStr.append("本地");
	                    if (rsTable.getString("sourcetype").toLowerCase().equals("dir")) {
	                        if (rsTable.getString("operation").toLowerCase().equals("create")) {
	                            LogStr.append("创建目录");
	                            
	                            File objFile = new File(rsTable.getString("target"));
	                            if (!objFile.exists()) {
	                                // mkdirs also creates any missing parent directories.
	                                objFile.mkdirs();
	                            }
	                            objFile = null;
	                        } else if (rsTable.getString("operation").toLowerCase().equals("delete")) {
	                            LogStr.append("删除目录");
	                            
	                            File objFile = new File(rsTable.getString("target"));
	                            if (objFile.exists()) {
	                                // Deletes only if the directory is present, so a missing
	                                // directory still counts as done.
	                                objFile.delete();
	                            }
	                            objFile = null;
	                        }
	                    } else {
	                        if (rsTable.getString("operation").toLowerCase().equals("create")) {
	                            LogStr.append("拷贝文件");
	                            //复制文件
	                            File objFile = new File(rsTable.getString("target"));
	                            // Parent directories are created first so the output stream can be
	                            // opened; an existing target is removed and then rewritten from
	                            // the source path.
	                            File objParent = objFile.getParentFile();
	                            if (!objParent.exists()) {
	                                objParent.mkdirs();
	                            }
	                            if (objFile.exists()) {
	                                objFile.delete();
	                            }
	
	                            FileInputStream input = new FileInputStream(rsTable.getString("source"));
	                            FileOutputStream output = new FileOutputStream(objFile);
	                            // Copies in 5 KB chunks; the finally block closes both streams
	                            // whether or not the copy throws.
	                            byte[] b = new byte[5 * 1024];
	                            int len;
	                            try {
	                                while ((len = input.read(b)) != -1) {
	                                    output.write(b, 0, len);
	                                }
	                                output.flush();
	                            } finally {
	                                output.close();
	                                input.close();
	                            }
	                        } else if (rsTable.getString("operation").toLowerCase().equals("delete")) {
	                            LogStr.append("删除文件");
	                            //删除文件
	                            File objFile = new File(rsTable.getString("target"));
	                            if (objFile.exists()) {
	                                objFile.delete();
	                            }
	                            objFile = null;
	                        }
	                    }
	                } else if (rsTable.getString("method").toLowerCase().equals("http")) { //HTTP协议处理
	                    LogStr.append("HTTP");
	                    // 目录不做处理
	                    if (!rsTable.getString("sourcetype").toLowerCase().equals("dir")) {
	                        if (rsTable.getString("operation").toLowerCase().equals("create")) {
	                            LogStr.append("上传文件");
	                            // The server column holds the URL that the upload is posted to.
	                            httpCopyFile(rsTable.getString("source"),rsTable.getString("target"),rsTable.getString("server"),rsTable.getInt("status"));
	                        } else if (rsTable.getString("operation").toLowerCase().equals("delete")) {
	                            LogStr.append("删除文件");
	                            //删除远端文件
	                            httpDelFile(rsTable.getString("source"),rsTable.getString("target"),rsTable.getString("server"),rsTable.getInt("status"));
	                        }
	                    }
	                } else { //FTP/SFTP协议处理
	                    // Every method other than ntfs or http arrives here; only ftp and sftp
	                    // trigger a transfer, so any other value also ends on the success path.
	                    LogStr.append("");
	                    // 目录不做处理
	                    if (!rsTable.getString("sourcetype").toLowerCase().equals("dir")) {
	                        if (rsTable.getString("operation").toLowerCase().equals("create")) {
	                        	if (rsTable.getString("method").toLowerCase().equals("ftp")) {
			                    	LogStr.append("FTP上传文件");
			                        ftpCopyFile(rsTable.getString("source"),rsTable.getString("target"),rsTable.getString("server"),
			                        		rsTable.getString("username"),rsTable.getString("password"),rsTable.getInt("port"),rsTable.getInt("status"));
			                    }else if (rsTable.getString("method").toLowerCase().equals("sftp")) {
			                    	LogStr.append("SFTP上传文件");
			                        sftpCopyFile(rsTable.getString("source"),rsTable.getString("target"),rsTable.getString("server"),
			                        		rsTable.getString("username"),rsTable.getString("password"),rsTable.getInt("port"),rsTable.getInt("status"));
			                    }
	                        } else if (rsTable.getString("operation").toLowerCase().equals("delete")) {
	                        	if (rsTable.getString("method").toLowerCase().equals("ftp")) {
			                    	LogStr.append("FTP删除文件");
				                        ftpDelFile(rsTable.getString("source"),rsTable.getString("target"),rsTable.getString("server"),
			                        		rsTable.getString("username"),rsTable.getString("password"),rsTable.getInt("port"),rsTable.getInt("status"));
			                    }else if (rsTable.getString("method").toLowerCase().equals("sftp")) {
			                    	LogStr.append("SFTP删除文件");
				                        sftpDelFile(rsTable.getString("source"),rsTable.getString("target"),rsTable.getString("server"),
			                    		rsTable.getString("username"),rsTable.getString("password"),rsTable.getInt("port"),rsTable.getInt("status"));
			                    }
	                        }
	                    }
	                }
	                // Reached only when no branch threw: the row's id joins the delete batch and a
	                // success entry naming the target is logged.
	                preparedstatement.setInt(1, rsTable.getInt("id"));
	                preparedstatement.addBatch();
	                LogStr.append("成功：" + rsTable.getString("Target"));
	                WriteLog(LogStr.toString(), rsTable.getInt("siteid"));
	            } catch (Exception ioe) {
	                // On failure the exception text and the target are logged, and any error from
	                // the log write itself is ignored.
	                LogStr.append("失败：" + ioe.getMessage()+"："+rsTable.getString("Target"));
	                try {
	                    WriteLog(LogStr.toString(), rsTable.getInt("siteid"));
	                } catch (Exception ex) {
	                }
	                // Status goes up by one and Opertime is reset to now, so the time check above
	                // waits 300 more units before the next attempt; the row stays in
	                // dep_execution.
	                strSql = "update dep_execution  set Status = Status + 1,Opertime=" + Config.GetFieldString(Config.Now()) + " WHERE id=" + rsTable.getInt("id");
	                try {
	                    theDAL.execCommand(strSql);
	                } catch (Exception ex) {
	                }
	            }
        	}else{
        		System.out.println("文件 "+rsTable.getString("target")+" 本次不需要处理。");
        	}
            // The batch holds this row's delete only after a success; after a failure or a skip it
            // is empty.
            preparedstatement.executeBatch();
            preparedstatement.close();
            rsTable.close();
            theDAL.close();
        }

        /**
         * HTTP上传文件
         *
         * @param srcFile
         * @param tarFile
         * @param uploadUrl
         * @param Status
         * @throws Exception
         */
        private void httpCopyFile(String srcFile,String tarFile,String uploadUrl,int Status) throws Exception {
        	//HttpClient组件
            HttpClient hc = new HttpClient();
            String str = "";
            try {
                long t1 = System.currentTimeMillis();
                // Sends a multipart POST with the field operation=create, the target path in
                // tarfile, and the file contents; the text parts are encoded as GBK.
                PostMethod mpm = new PostMethod(uploadUrl);
                StringPart sp=new StringPart("operation","create","GBK");
                StringPart sp2=new StringPart("tarfile",tarFile,"GBK");
                File objFile = new File(srcFile);
                //待上传文件名
                FilePart fp = new FilePart("file", objFile.getName(),objFile, null, "GBK");
                long flen=objFile.length();
                MultipartRequestEntity mrp = new MultipartRequestEntity(new Part[]{sp,sp2,fp}, mpm.getParams());
                mpm.setRequestEntity(mrp);
                // Uses HttpClient's default retry handler and a 30 second connect timeout.
                mpm.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
                hc.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
                int statusCode = hc.executeMethod(mpm);
                // Any status other than 200 is a failure, and its message is the status line.
                if (statusCode != HttpStatus.SC_OK) {
                	StatusLine s = mpm.getStatusLine();
                	System.out.println("线程"+threadid+",HTTP 上传 "+tarFile+" 失败："+s.toString());
                	mpm.releaseConnection();
                    mpm = null;
                    hc = null;
                    objFile = null;
                	throw new Exception(s.toString());
                }else{
                    byte[] rb = mpm.getResponseBody();
                    // A 200 reply succeeds only if its body, decoded as GBK, contains 成功;
                    // otherwise the body text becomes the error message.
                    str = new String(rb, "GBK");
                    mpm.releaseConnection();
                    mpm = null;
                    hc = null;
                    long t2 = System.currentTimeMillis();
                    // Elapsed time in whole seconds, raised to 1 to avoid division by zero; e.g. a
                    // 2,048,000 byte file taking 4 s prints 2048000/1024/4 = 500 k/s.
                    long t = (t2 - t1) / 1000;
                    if(t==0)t=1;
                    mpm = null;
                    hc = null;
                    objFile = null;
                    if(str.indexOf("成功")>-1){
	                    System.out.println("线程"+threadid+",HTTP 上传 "+tarFile+" 成功. 耗时"+t+"秒，速率"+flen/1024/t+"k/s");
                    }else{
                    	System.out.println("线程"+threadid+",HTTP 上传 "+tarFile+" 失败："+str);
                    	throw new Exception(str);
                    }
                }
            } catch (Exception ioe) {
                // Every failure, including the two thrown above, is rethrown with the prefix 失败：,
                // and dealexecution logs that message.
                System.out.println("线程"+threadid+",HTTP 上传 "+tarFile+" 失败.");
                throw new Exception(" 失败："+ioe.getMessage());
            }
        }

        /**
         * HTTP删除文件
         *
         * @param srcFile
         * @param tarFile
         * @param uploadUrl
         * @param Status
         * @throws Exception
         */
        private void httpDelFile(String srcFile,String tarFile,String uploadUrl,int Status) throws Exception {
            //HttpClient组件
            HttpClient hc = new HttpClient();
            String str = "";
            try {
                PostMethod mpm = new PostMethod(uploadUrl);
                StringPart sp=new StringPart("operation","delete","GBK");
                StringPart sp2=new StringPart("tarfile",tarFile,"GBK");
                // Same POST as the upload but with operation=delete and no file part; only the
                // target path is sent.
                MultipartRequestEntity mrp = new MultipartRequestEntity(new Part[]{sp,sp2}, mpm.getParams());
                mpm.setRequestEntity(mrp);
                mpm.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
                hc.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
                int statusCode = hc.executeMethod(mpm);
                // Failure is decided as in the upload: a non-200 status, or a body without 成功.
                if (statusCode != HttpStatus.SC_OK) {
                	StatusLine s = mpm.getStatusLine();
                	System.out.println("线程"+threadid+",HTTP 删除 "+tarFile+" 失败："+s.toString());
                	mpm.releaseConnection();
                    mpm = null;
                    hc = null;
                	throw new Exception(s.toString());
                }
                byte[] rb = mpm.getResponseBody();
                str = new String(rb, "GBK");
                mpm.releaseConnection();
                mpm = null;
                hc = null;
                if(str.indexOf("成功")>-1){
                    System.out.println("线程"+threadid+",HTTP 删除 "+tarFile+" 成功. ");
                }else{
                	System.out.println("线程"+threadid+",HTTP 删除 "+tarFile+" 失败："+str);
                	throw new Exception(str);
                }
            } catch (Exception ioe) {
                System.out.println("线程"+threadid+",HTTP 删除 "+tarFile+" 失败.");
                throw new Exception(" 失败："+ioe.getMessage());
            }
        }

        /**
         * FTP上传文件
         *
         * @param srcFile
         * @param tarFile
         * @throws Exception
         */
        private void ftpCopyFile(String srcFile,String tarFile,String Server,String UserName,String Password,int Port,int Status) throws Exception {
            // Connects, stores the local source at the target path and disconnects. On any error
            // it still disconnects and rethrows with the target named, so dealexecution logs a
            // failure.
            SimpleFTP ftp = new SimpleFTP();
            try {
            	ftp.connect(Server,Port,UserName,Password);
            	ftp.stor(srcFile,tarFile);
            	ftp.disconnect();
                System.out.println("线程"+threadid+",FTP 上传 "+tarFile+" 成功.");
            } catch (Exception ioe) {
            	ftp.disconnect();
                System.out.println("线程"+threadid+",FTP 上传 "+tarFile+" 失败.");
                ioe.printStackTrace();
                throw new Exception("FTP 上传 "+tarFile+" 失败："+ioe);
            }
        }

        /**
         * FTP删除文件
         *
         * @param srcFile
         * @param tarFile
         * @throws Exception
         */
        private void ftpDelFile(String srcFile,String tarFile,String Server,String UserName,String Password,int Port,int Status) throws Exception {
            // Connects, deletes the target path and disconnects; the source argument is not used
            // here.
            SimpleFTP ftp = new SimpleFTP();
            try {
            	ftp.connect(Server,Port,UserName,Password);
            	ftp.delete(tarFile);
            	ftp.disconnect();
                System.out.println("线程"+threadid+",FTP 删除 "+tarFile+" 成功.");
            } catch (Exception ioe) {
            	ftp.disconnect();
                System.out.println("线程"+threadid+",FTP 删除 "+tarFile+" 失败."+ioe.getMessage());
                throw new Exception("FTP 删除 "+tarFile+" 失败："+ioe);
            }
        }

        /**
         * SFTP上传文件
         *
         * @param srcFile
         * @param tarFile
         * @throws Exception
         */
        private void sftpCopyFile(String srcFile,String tarFile,String Server,String UserName,String Password,int Port,int Status) throws Exception {
        	// Same connect, store and disconnect sequence as the FTP upload, through SecureFTP.
        	SecureFTP ftp=new SecureFTP();
        	try {
        		ftp.connect(Server,Port,UserName,Password);
        		ftp.stor(srcFile,tarFile);
        		ftp.disconnect();
        		System.out.println("线程"+threadid+",SFTP 上传 "+tarFile+" 成功.");
            } catch (Exception e) {
            	ftp.disconnect();
                System.out.println("线程"+threadid+",SFTP 上传 "+tarFile+" 失败.");
                e.printStackTrace();
                throw new Exception("SFTP 上传 "+tarFile+" 失败："+e);
            }
        	
        }

        /**
         * SFTP删除文件
         *
         * @param srcFile
         * @param tarFile
         * @throws Exception
         */
        private void sftpDelFile(String srcFile,String tarFile,String Server,String UserName,String Password,int Port,int Status) throws Exception {
        	// Same as the FTP delete, through SecureFTP.
        	SecureFTP ftp=new SecureFTP();
        	try{
        		ftp.connect(Server,Port,UserName,Password);
        		ftp.delete(tarFile);
        		ftp.disconnect();
        		System.out.println("线程"+threadid+",SFTP 删除 "+tarFile+" 成功.");
            } catch (Exception e) {
            	ftp.disconnect();
                System.out.println("线程"+threadid+",SFTP 删除 "+tarFile+" 失败.");
                e.printStackTrace();
                throw new Exception("SFTP 删除 "+tarFile+" 失败："+e);
            }
        }

        /**
         * 写日志
         *
         * @param desc
         * @param siteid
         * @throws Exception
         */
        private void WriteLog(String desc, int siteid) throws Exception {
            // Each log entry opens and closes its own connection, separate from the one
            // dealexecution holds.
            comDAL theDAL = new comDAL();
            // The new id is computed inside the INSERT as the largest existing id plus one, or 2
            // on an empty table. Backslashes in the quoted description are doubled so that a
            // database treating backslash as an escape stores them as written.
            String strSql = "INSERT INTO dep_log (id,edesc,edate,siteid) VALUES ((select IFNULL(max(id),1)+1 from dep_log temp)," + Config.GetFieldString(desc).replace("\\", "\\\\") + "," + Config.GetFieldString(Config.Now()) + "," + siteid + ")";
            theDAL.execCommand(strSql);
            theDAL.close();
        }
    }
}
