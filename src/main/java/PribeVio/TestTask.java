/*
 * Timer task that, on each run, marks one randomly chosen channel row dirty in cms_channel through
 * comDAL. The IsBusyDeploy flag makes a run return at once while a previous run of the same
 * instance is still in progress.
 */
package PribeVio;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Random;
import java.util.TimerTask;

class TestTask extends TimerTask{  
	  private boolean IsBusyDeploy = false;
      comDAL theDAL;
	  String strSql;
	  ResultSet rsTable;	  
	  String errStr="";	 
	   @Override
	   public void run(){
		     if (IsBusyDeploy) return;
		     IsBusyDeploy = true;
			 String LogStr="";
			 try{
				  //数据库连接开始
				  theDAL=new comDAL();
				  Random objrnd=new Random();
                  // nextInt(33) yields 0 to 32, so columnid ranges from 1 to 33.
                  int columnid=objrnd.nextInt(33)+1;
                  strSql="UPDATE cms_channel set dirty=1 where id="+columnid;  
			      theDAL.execCommand(strSql);
			      System.out.println(new Date() + "："+"设置频道"+columnid+"需要重新发布。");
				  IsBusyDeploy = false;
				  theDAL.close();
			  }catch(Exception e){
				System.out.print(e.toString()); 
		      }				
			  IsBusyDeploy = false;
}
}
