/*
 * Keeps a per-owner recycle bin table that records removed content items and channels, along with
 * where they came from. PutObjectIntoRecyle adds an entry and ListMyRecyle reads an owner's
 * entries. DelObject and ClearMyRecyle delete the underlying object and then the entry.
 * RestoreObject and RestoreMyRecyle put the object back at its old place and then drop the entry.
 * ObjectType 1 is routed to Content and 2 to ChannelManager or Channel; other types only lose
 * their bin entry. The strSql and rsTable fields are reused by several methods, so each call
 * overwrites what the last one left.
 */
package PribeVio.tools;

import PribeVio.channel.Channel;
import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

public class Recyle {
    /**
     * Scratch query text and result, shared by the methods below rather than kept per call.
     */
    private String strSql;
    private ResultSet rsTable;
    public int ID;
    public String Owner;
    public int Object;
    public int ObjectType;
    public String ObjectName;
    public int Oldplace;
    public String OldplaceText;
    public String Operator;
    public String Operatetime;
    
    public Recyle()
    {
    }
    
    /**
     * The parameters shadow the fields of the same names, so this instance is not changed. The
     * entry gets a fresh id from comIDManager and its time from Config.Now().
     */
    public void PutObjectIntoRecyle(String Owner,int Object,int ObjectType,String ObjectName,int oldplace,String OldplaceText,String Operator) throws Exception
    {
        comDAL theDAL = new comDAL();
        comIDManager objIDM = new comIDManager();
        long ID = objIDM.NewID("Recyle");
        
        strSql="insert into Recyle(id,owner,object,objecttype,objectname,oldplace,oldplacetext,operator,operatetime) values (" + ID + "," + Config.GetFieldString(Owner) + "," + Object + "," + ObjectType + "," + Config.GetFieldString(ObjectName) + "," + oldplace + "," + Config.GetFieldString(OldplaceText) + "," + Config.GetFieldString(Operator) + "," + Config.GetFieldString(Config.Now()) + ")";
        theDAL.execCommand(strSql);
        theDAL.close();
    }
    

    public Vector ListMyRecyle(String Username) throws Exception
    {
        comDAL theDAL = new comDAL();
        // Entries come back in ascending operatetime order. Text columns are read as stored and
        // may be null.
        strSql="select * from Recyle where owner=" + Config.GetFieldString(Username)+ " order by operatetime";
        rsTable=theDAL.DoSelect(strSql);
        Recyle aItem;
        Vector vEntry = new  Vector();
        if (rsTable!=null)
        {
            // The do-while reads before next(), so a non-null result is taken to be already on its
            // first row.
            do
            {
                aItem   =   new Recyle();
                aItem.ID=rsTable.getInt("id");
                aItem.Owner=rsTable.getString("owner");
                aItem.Object=rsTable.getInt("object");
                aItem.ObjectType=rsTable.getInt("objecttype");
                aItem.ObjectName=rsTable.getString("objectname");
                aItem.Oldplace=rsTable.getInt("oldplace");
                aItem.OldplaceText=rsTable.getString("oldplacetext");
                aItem.Operator=rsTable.getString("operator");
                aItem.Operatetime=rsTable.getString("Operatetime");
                vEntry.addElement(aItem);
            }while(rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vEntry;
    }

    public void DelObject(int objectid) throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql="select * from Recyle where id=" + objectid ;
        rsTable=theDAL.DoSelect(strSql);
        if  (rsTable!=null)
        {
            // Type 1 deletes content and type 2 deletes a channel. A failure is swallowed, so the
            // bin entry is still removed below.
            int objecttype=rsTable.getInt("ObjectType");
            if(objecttype==1)
            {
                //Content
                Content objContent=new Content();
                try{
                    objContent.Del(rsTable.getInt("Object"));
                }
                catch (Exception e)
                {
                    
                }
                objContent=null;
            }
            else if(objecttype==2)
            {
                //Channel 
                ChannelManager objCM=new ChannelManager();
                try{
                    objCM.DelChannel(rsTable.getInt("Object"));
                }
                catch (Exception e)
                {
                    
                }
                objCM=null;
            }

            
            rsTable.close();
        }
        
        // This runs even when no entry was found, and then it deletes nothing.
        theDAL.execCommand("DELETE from Recyle where id="+objectid);
        theDAL.close();
        theDAL=null;
    }


    public void ClearMyRecyle(String Username) throws Exception
    {
        ChannelManager objCM = new ChannelManager();
        Vector vRecyle= ListMyRecyle(Username);
        Recyle objc=null;
        Content objContent=null;
        // Deletes each object from the list taken up front. One ChannelManager serves all channel
        // entries, and failures are swallowed so the loop carries on.
        for(int i=0;i<vRecyle.size();i++)
        {
            objc=(Recyle)vRecyle.get(i);
            if(objc.ObjectType==1)
            {
                //Content
                objContent=new Content();
                try{
                    objContent.Del(objc.Object);
                }
                catch (Exception e)
                {
                    
                }
            }
            else if(objc.ObjectType==2)
            {
                //Channel
                try{
                    objCM.DelChannel(objc.Object);
                }
                catch (Exception e)
                {
                    
                }
            }
        }

        comDAL theDAL = new comDAL();
        // Removes every entry of the owner in one statement after the loop, including entries
        // whose delete failed or whose type is neither 1 nor 2.
        theDAL.execCommand("delete from Recyle where owner=" + Config.GetFieldString(Username));
        theDAL.close();
    }

    public void RestoreObject(int objectid) throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql="select * from Recyle where id=" + objectid;
        // Uses a local result set, not the rsTable field.
        ResultSet rsRecyle=theDAL.DoSelect(strSql);
        if(rsRecyle!=null)
        {
            if(rsRecyle.getInt("objecttype")==1)
            {
                Content objContent=new Content();
                try{
                    // The object is loaded first and then moved back to the place stored in
                    // oldplace; any exception is swallowed.
                    objContent.Load(rsRecyle.getInt("object"));
                    objContent.RestoreFromRecyle(rsRecyle.getInt("oldplace"));
                }
                catch (Exception e)
                {
                    
                }
            }
            else if(rsRecyle.getInt("objecttype")==2)
            {
                Channel objChannel=new Channel();
                try{
                    objChannel.Load(rsRecyle.getInt("object"));
                    objChannel.RestoreFromRecyle(rsRecyle.getInt("oldplace"));
                }
                catch (Exception e)
                {
                    
                }
            }
            rsRecyle.close();
        }
        
        // The entry is removed whether or not the restore succeeded.
        theDAL.execCommand("delete from Recyle where id=" + objectid);
        theDAL.close();
    }
    
    public void RestoreMyRecyle(String Username) throws Exception
    {
        Vector vRecyle= ListMyRecyle(Username);
        Recyle objc=null;
        for(int i=0;i<vRecyle.size();i++)
        {
            objc=(Recyle)vRecyle.get(i);
            // Each entry goes through RestoreObject, which opens its own connection and deletes
            // that entry.
            RestoreObject(objc.ID);
        }
    }    

}
