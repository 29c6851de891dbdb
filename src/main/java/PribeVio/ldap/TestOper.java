/*
 * Opens LDAP connections from the settings in the "OpenLDAP" resource bundle and uses them to
 * check, create, modify and delete user entries under dc=PribeVio,dc=com. Each public operation
 * calls ConnLDAP for a fresh DirContext, works through LdapOperUtils or the context, and closes
 * the context through LdapConnectionFactory before returning normally. AddLDAPUser (with a group)
 * and DeleteLDAPUser also call CheckLDAPUser, which opens and closes a second connection of its
 * own. Most "already exists" and modify failures are printed to standard output rather than
 * thrown.
 */
package PribeVio.ldap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

public class TestOper
{
	public DirContext ConnLDAP()  throws Exception
	{
		Env env=new Env();
		env.factory="com.sun.jndi.ldap.LdapCtxFactory";
		ResourceBundle rb=ResourceBundle.getBundle("OpenLDAP");
		env.url="ldap://"+rb.getString("server")+":"+rb.getString("port");
		env.adminUID=rb.getString("adminuid");
		env.adminPWD=rb.getString("adminpwd");
		
		DirContext dirContext=null;
		dirContext=LdapConnectionFactory.getDirContext(env);	
		return dirContext;
	}
//把对象转化成字节数组
	public static byte[] object2Bytes( Object obj )throws IOException
	{
		 // Uses standard Java serialization, so obj and everything it references must be
		 // Serializable, or writeObject throws NotSerializableException.
		 ByteArrayOutputStream baos=new ByteArrayOutputStream();
		 ObjectOutputStream oos=new ObjectOutputStream(baos);
		 oos.writeObject(obj);
		 return baos.toByteArray();
	}	
	   
	public String byte2String(byte[] b) throws Exception 
	{               
		// Writes each byte as a signed decimal followed by a space, so {1, -2} becomes "1 -2 " and
		// an empty array gives "".
		StringBuffer buff=new StringBuffer();
		for (int i = 0; i < b.length; i++) 
		{
			buff.append(b[i]+" ");	
		}
		
		return buff.toString();
	}
	
//检查用户的DN是否存在
 	public boolean CheckLDAPUser(String userDN) throws Exception
	{
		boolean retval=false;
		DirContext dirContext=null;
		dirContext=ConnLDAP();
		//进行查询
		List lsAtt=new ArrayList();
		lsAtt.add("cn");
		lsAtt.add("sn");
	
		Map aMap=null; 
		try 
		{
			// Only cn and sn are read; the result just has to be non-null for the entry to count
			// as existing.
			aMap=LdapOperUtils.getAttributes(dirContext,userDN,lsAtt);
		} 
		catch (NameNotFoundException e) 
		{
			// A missing DN leaves aMap null, which the check below turns into false; other
			// exceptions propagate to the caller.
			retval= false;		
		}																								
		//测试结束后要关闭连接
		LdapConnectionFactory.closeDirContext(dirContext);
		//返回结果如果不为空，说明记录存在
		if (aMap!=null)
		{
			System.out.println(userDN);
			System.out.println((String)aMap.get("cn"));
			retval= true;
		}
		else
			retval=false;
		return retval;
	}
 	
 	/**
 	 * Only "sn" is replaced, with newpass as its value. Errors are printed, not thrown.
 	 */
 	public void ModifyLDAPUser(String userDN,String newpass,int n) throws Exception
	{
	    DirContext dirContext=null;
		dirContext=ConnLDAP();
		Map aMap=new HashMap();
		try
		{
			aMap.put("sn",newpass);
		}
		catch(Exception e)
		{
			System.out.println("加入到Map出错："+e.getMessage());
		}
		
		try
		{
			// Failures are printed and swallowed, so callers cannot tell whether the change was
			// applied.
			LdapOperUtils.modifyAttributes(dirContext,userDN,aMap);
		}
		catch(Exception e)
		{
			System.out.println("修改属性出错："+e.getMessage());
		}
		LdapConnectionFactory.closeDirContext(dirContext);
	}

// 修改用户属性信息
 	public void ModifyLDAPUser(String userDN,String newPass) throws Exception
	{
	    DirContext dirContext=null;
		dirContext=ConnLDAP();
		//填充属性映射表
		List lsAtt=new ArrayList();
		lsAtt.add("cn");
		lsAtt.add("sn");
		lsAtt.add("mail");
		lsAtt.add("uid");
		lsAtt.add("userPassword");
		lsAtt.add("description");
		Attributes attrs = new BasicAttributes();
		Map aMap=null;
		try
		{
			aMap=LdapOperUtils.getAttributes(dirContext,userDN,lsAtt);
		}
		catch(NameNotFoundException ne)
		{	
			// Closes the connection before rethrowing, so a missing DN does not leave it open.
			LdapConnectionFactory.closeDirContext(dirContext);
			throw ne;
		}	
		// Walks the first aMap.size() names of lsAtt in list order, copying each read value back
		// except userPassword, which takes newPass.
		for(int i=0;i<aMap.size();i++)
		{
			Attribute att=null;
			String attname=lsAtt.get(i).toString();
			if(!attname.equalsIgnoreCase("userPassword"))
			{
				att=new BasicAttribute(attname,aMap.get(attname));
			}
			else
			{
				att=new BasicAttribute(attname,newPass);
			}
			attrs.put(att);		
		}
		// REPLACE_ATTRIBUTE overwrites every attribute placed in attrs with the values gathered
		// above.
		dirContext.modifyAttributes(userDN,DirContext.REPLACE_ATTRIBUTE ,attrs);
		LdapConnectionFactory.closeDirContext(dirContext);	
	}
// 添加新用户--包含组别
	public void AddLDAPUser(String username,String users,String userpassword,String mail,String department) throws Exception
	{
	    DirContext dirContext=null;
		dirContext=ConnLDAP();
		List list1= new ArrayList();
		Map attMap = new HashMap();
		String baseDC = "dc=PribeVio,dc=com";
		list1.add("top"); 
		list1.add("person");
		list1.add("inetorgperson");
		list1.add("organizationalperson");
 
		// objectclass gets a List of four class names, while every other key maps to a single
		// string.
		attMap.put("objectclass", list1 );
		attMap.put("cn",username);
		attMap.put("sn",username);
		attMap.put("ou",users);
		attMap.put("description",department);
		attMap.put("manager","cn=Manager ,dc=PribeVio,dc=com");
		attMap.put("mail",mail);	
		attMap.put("userpassword",userpassword);	
		// The group OU DN is built by concatenation, so users "sales" is checked as
		// "ou=sales,dc=PribeVio,dc=com" on a separate connection.
		if(CheckLDAPUser("ou="+users+","+baseDC))
		{
				try
				{
					// The user DN for username "alice" in group "sales" is
					// "cn=alice,ou=sales,dc=PribeVio,dc=com".
					LdapOperUtils.addContext(dirContext,"cn="+username+",ou="+users+","+baseDC, attMap); 
				} 
				catch (NameAlreadyBoundException nae) 
				{
					System.out.println("用户已经存在");			
				}
		}
		else
		{
				Map ouMap = new HashMap();
				List ouClass = new ArrayList();
				ouClass.add("top");
				ouClass.add("organizationalUnit");
				ouMap.put("objectclass", ouClass);
				ouMap.put("ou", users);
				// The OU has to exist before the user can be added beneath it. A
				// NameAlreadyBoundException here is not caught and propagates.
				LdapOperUtils.addContext (dirContext,"ou="+users+","+baseDC, ouMap);
 
				try
				{   
					LdapOperUtils.addContext(dirContext,"cn="+username+",ou="+users+","+baseDC, attMap);;
				}    		 
				catch( NameAlreadyBoundException unab )
				{  
					System.out.println("该用户已经存在！");			
				}   				
		}    
		LdapConnectionFactory.closeDirContext(dirContext);	
	}

// 添加新用户--不包含组别
	public void AddLDAPUser(String username,String userpassword,String mail,String department) throws Exception
	{
	    DirContext dirContext=null;
		dirContext=ConnLDAP();
		List list1= new ArrayList();
		Map attMap = new HashMap();
		String baseDC = "dc=PribeVio,dc=com";
		list1.add("top"); 
		list1.add("person");
		list1.add("inetorgperson");
		list1.add("organizationalperson");
		
		attMap.put("objectclass", list1 );
		attMap.put("cn",username);
		attMap.put("sn",username);
		attMap.put("description",department);
		attMap.put("manager","cn=Manager ,dc=PribeVio,dc=com");
		attMap.put("mail",mail);	
		attMap.put("userpassword",userpassword);

		try
		{
				// With no group, the user goes directly under the base, such as
				// "cn=alice,dc=PribeVio,dc=com".
				LdapOperUtils.addContext(dirContext,"cn="+username+","+baseDC, attMap); 
		}
		catch (NameAlreadyBoundException nae) 
		{
			System.out.println("该用户已经存在!");			
		}

		LdapConnectionFactory.closeDirContext(dirContext);	
	}


// 删除用户
	public void DeleteLDAPUser(String userDN) throws Exception
	{
	    DirContext dirContext=null;
		dirContext=ConnLDAP();
		// Existence is checked first on its own connection, so a missing DN results in no delete
		// call and no error.
		if(CheckLDAPUser(userDN))
		{
			try
			{
				LdapOperUtils.deleteContext(dirContext, userDN);
			}catch(Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
		LdapConnectionFactory.closeDirContext(dirContext);
		
	}

//测试
public static void main(String[] args) throws Exception
{
	TestOper t=new TestOper();
	// Runs a single existence check against a fixed DN and prints the DN and cn if the entry is
	// found.
	t.CheckLDAPUser("uid=admin,ou=People,dc=examplecorp,dc=com,dc=cn");
}
}
