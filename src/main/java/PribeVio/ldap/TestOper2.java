/*
 * Connects with the same "OpenLDAP" bundle settings as TestOper and searches under
 * dc=PribeVio,dc=com with filter (objectclass=*) for five attributes. It prints every returned
 * attribute as key=value lines, then closes the connection. Each search result is a Map from
 * attribute name to either a String (single value) or a List (multiple values).
 */
package PribeVio.ldap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;

public class TestOper2 
 
{  

		public static void main(String[] args) throws Exception
		{  
		 
				Env env = new Env();
				env.factory = "com.sun.jndi.ldap.LdapCtxFactory";
				ResourceBundle rb = ResourceBundle.getBundle("OpenLDAP");
				env.url = "ldap://" + rb.getString("server") + ":" + rb.getString("port");
				env.adminUID = rb.getString("adminuid");
				env.adminPWD = rb.getString("adminpwd");
				DirContext dirContext = null;
				dirContext = LdapConnectionFactory.getDirContext(env);  
				String[] arrAtt = new String[5];
				arrAtt[0] = "uid";
				arrAtt[1] = "userPassword";
				arrAtt[2] = "sn";
				arrAtt[3] = "mail";
				arrAtt[4] = "cn";  
				// Returns a List of Maps, one per matching entry; only the five names in arrAtt
				// are requested.
				List rList = LdapOperUtils.searchContextOne(dirContext, "dc=PribeVio,dc=com", "(objectclass=*)", arrAtt);  
				for(int i = 0;i < rList.size();i++) 
				{
						Map aMap = (Map)rList.get(i); 
						Set keySet = aMap.keySet();  
						Iterator keyIterator = keySet.iterator();
						while(keyIterator.hasNext()) 
						{ 
								String key = (String)keyIterator.next();
								Attribute att = null;  
								Object valueObj = aMap.get(key);
								//判断是否为单值 
								if(valueObj instanceof String)
								{ 
										// A single-valued attribute prints once, for example
										// "sn=alice".
										System.out.println(key+"="+(String)valueObj);
								}
								else if(valueObj instanceof List)
								{  //若为多值，列出所有 
										List valueList = (List)valueObj;
										for(int j = 0;j < valueList.size();j++) 
										{ 
												// A multi-valued attribute prints one line per value
												// with the same key, so two mail values give two
												// "mail=" lines.
												System.out.println(key+"="+valueList.get(j));
										}
								}
								else 
								{   
										// Values that are neither String nor List are reported by
										// key only; their contents are not printed.
										System.out.println(key+"是其他类型"); 
								}

						}

				} 
				LdapConnectionFactory.closeDirContext(dirContext);    
		}
}
