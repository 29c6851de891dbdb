/*
 * Turns an indented text list into a tree of channels and creates them through ChannelManager.
 * genChannel reads one channel per line, takes depth from leading spaces (two per level), finds
 * each entry's parent among earlier lines with getParent, and builds a slash path from the
 * aliases. Aliases not given are made from pinyin initials by genAlias and convert. generat then
 * walks that list in order, passes each entry to AddChannel and finally deletes the uploaded list
 * file.
 */
package PribeVio.channel;

import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/******************************************************************************
*
* PURPOSE: 生成频道内容，单独列出，这块内容稍显复杂
*
*******************************************************************************/
/*
 * Class:通过格式文本，直接生成频道
 */
public class GenChannel {
		/**
		 * Subtracted from each GBK byte to turn it into the row and column numbers of the GB2312
		 * region-position code.
		 */
		static final int GB_SP_DIFF = 160;
		//存放国标一级汉字不同读音的起始区位码
		static final int[] secPosValueList = { 1601, 1637, 1833, 2078, 2274,	2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730,	3858, 4027, 4086, 4390, 4558,4684, 4925, 5249, 5600 };
		//存放国标一级汉字不同读音的起始区位码对应读音
		static final char[] firstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };
		public int dup = 0;
//**
//* 取得给定汉字串的首字母串,即声母串
//* @param oriStr 给定汉字串
//* @return 声母串
//*/ 
	public static String genAlias(String oriStr) {
		String str = oriStr.toLowerCase();
		StringBuffer buffer = new StringBuffer();
		try {
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				char[] temp = new char[] { ch };
				byte[] uniCode = new String(temp).getBytes("GBK");
				// A first byte from 1 to 127 is a single-byte ASCII character and is copied
				// unchanged; any other character goes to convert.
				if (uniCode[0] < 128 && uniCode[0] > 0) {
					buffer.append(temp);
				} else {
					buffer.append(GenChannel.convert(uniCode));
				}
			}
		} catch (Exception e) {
		}
		return buffer.toString();
	}
	
//* 获取一个汉字的首字母
//* @param bytes 一个汉字的字节数组
//* @return 拼音首字母
// */
	static char convert(byte[] bytes) {
		char result = '_';
		int secPosValue = 0;
		int i;
		// Java bytes are signed, so a lead byte 0xB0 is held as -80; -80 - 160 = -240 wraps back
		// to 16 when stored in the byte, which is 0xB0 minus 160.
		for (i = 0; i < bytes.length; i++)
			bytes[i] -= GB_SP_DIFF;
		secPosValue = bytes[0] * 100 + bytes[1];
		// secPosValueList has 24 entries, so 23 ranges are tested, each from one start value up to
		// the next; a value outside them all leaves '_'.
		for (i = 0; i < 23; i++) {
			if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1]) {
				result = firstLetter[i];
				break;
			}
		}
		return result;
	}
	
//* 获取行首的空格个数
//* @param str 
//* @return 空格个数
// */
	
	public int blanklength(String str) throws Exception{
		// Only spaces count, not tabs; the -1 for an empty line becomes depth 0 in genChannel
		// because -1/2 truncates to 0.
		if ((str==null)||(str.equals(""))) return -1;//如果是空串或null，则返回-1
		int inum=0;
		for(int i=0;i<str.length();i++){ 
			char ch = str.charAt(i); 
			if (ch==' ') inum++; else break;
		}//for;
		return inum;
	}

	//产生随机扩展名
	public String genRandExt(int num)throws Exception{
		// Gives 1 to 3 random lowercase letters (97 is 'a'); any other count gives an empty
		// string.
		if((num<=0)||(num>3)) return "";//扩展名为1~3位
		StringBuffer buffer=new StringBuffer();//扩展名
		int rnum=0;
		for(int i=1;i<=num;i++){//循环产生扩展名
			rnum=97+(int)(Math.random()*26);
			buffer.append((char)rnum);
		}//for
		return buffer.toString();
	}
	//在已读入的频道列表中向前查找指定深度频道的父频道ID
	public int getParent(Vector va,int pos,int deep)throws Exception{
		int res=-1;
		pChannelList objC;//频道列表	
		// pos is the new entry's 1-based ID and the entry is not yet in the vector, so pos-2
		// indexes the line just before it. Scanning back, a deeper entry is skipped, a same-depth
		// sibling gives its parent, an entry one level up is itself the parent, and anything
		// shallower gives -1. E.g. "A" (ID 1, depth 0) then "  B": i=0 has depth 0 = 1-1, so the
		// parent is 1.
		for (int i=pos-2;i>=0;i--){//注意倒排序才可以
			objC = (pChannelList) va.get(i);
			if (objC.Deep==deep) {//当前的深度一样,父ID相同
				res=objC.Parent;
				break;	
			}else{
				if (objC.Deep==deep-1){//上上层的深度减一小于当前的 
					res=objC.ID;
					break;					
				}else{
					 if(objC.Deep<deep-1){//深度差超过了一级的，出错了
						 res=-1;
						 break;
					 }
				}//if;
			}//if: 同一个深度						
		}//for					
		return res;	
	}
public Vector genChannel(String fname,int n)throws Exception{
	Vector varry = new Vector();
	// generat passes 0, so n becomes 4 and genRandExt(4) returns "", which means aliases get no
	// random suffix.
	if ((n<1)||(n>3)) n=4;//如果没有指定，默认使用4位
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fname),Config.Charset));
	int inum=1;//从1开始，初始位置
	String tmpstr="";//临时串
	String lineStr;
	while ((lineStr = br.readLine()) != null) { 
		tmpstr=lineStr.trim();//去掉两头的空格确定真正的串
		pChannelList objC=new pChannelList();
		// IDs run 1, 2, 3 in line order, so the entry with ID k sits at index k-1; every lookup
		// with Parent-1 relies on this.
		objC.ID = inum;
		/*****-前的有效部分*****************/			
		if (tmpstr.indexOf(" ")>-1){//判断是否有分隔符
			tmpstr=tmpstr.replaceAll("  "," ");//去掉后面的多余空格
			String[] tmps =tmpstr.split(" ");//分隔串
			objC.Name = tmps[0];//存放在-前的有效部分					
			if (tmps[1].trim().equals("")){//如果别名字段值空则自动产生
				// The generated alias comes from the whole raw line, not just the name part.
				objC.Alias = genAlias(lineStr).trim()+genRandExt(n);
			}else{
				objC.Alias = tmps[1];//否则人工指定
		    }//if...
		}else{//否则没有分隔符
			objC.Name = lineStr.trim();//存放在-前的有效部分		
			objC.Alias = genAlias(lineStr).trim()+genRandExt(n);	//得到这个层名字
		}//if...else...
		//*****-前的有效部分-END************	
		
		objC.Deep=blanklength(lineStr)/2;//深度，除以2，是因为每层要两个空格
		objC.hasChild=0;
			
// Parent
		if (objC.Deep==0)//同一层次
		{
			// A top-level entry is marked by a Parent equal to its own ID; generat tests exactly
			// this.
			objC.Parent=objC.ID;//父ID为ID本身
			objC.Path="/"+objC.Alias+"/";
		}
		else
		{//不是同一层，有上下关系
			objC.Parent=getParent(varry,objC.ID,objC.Deep);
			if (objC.Parent <0) {
				// A level jump ends parsing, and generat treats the null as a bad file and creates
				// nothing.
				return null; //格式错误，直接退出不继续分析
			}
			
			pChannelList objT = (pChannelList) varry.get(objC.Parent-1);
			objC.Path=objT.Path+objC.Alias+"/";
			// Marks the parent as having children; generat later overwrites hasChild with the
			// database ID.
			objT.hasChild=1;
		}
		//*****Parent-END********
		varry.addElement(objC);
		inum++;
	}//while
	br.close();
	return varry;
}
//检查生成的频道列表二维数组是否正确
public Vector checkChannel(Vector vc,int sid,int parent)throws Exception{
	Vector varry=new Vector();
	if (vc==null) return null;
	for (int i=0;i<vc.size();i++){
//待实现
	}//for 
	return varry;
}
public int generat(String path,String parentPath,String template,String indextemplate,int rootid,int sid,int picsize, String pictype, int filesize, String filetype)throws Exception{
	int retV=0;
	int parent=0;
	SiteFolder objVFS = new SiteFolder();//站点虚拟文件系统
	String fname = objVFS.URIMap(path);

	Vector varry=null;
	varry=genChannel(fname,0);//以随机数,就是上传的列表文件
	
	if (varry==null){
		System.out.println("文件格式有错误，请检查后重新导入");
		return 0;
	}
	
	ChannelManager objCM= new ChannelManager();
	Channel objColumn = new Channel();
	String defaultExt=Config.DefaultExt;
	if (defaultExt.equals("")) defaultExt="htm";
	// null, "" and "/" all become "", so a prefix "/news" with path "/a/b/" gives an index path of
	// "/news/a/b/index.htm".
	if ((parentPath==null)||(parentPath.equals("")) ) parentPath=""; else{ if (parentPath.equals("/")) parentPath="";}
	String ShowInNavigate = "true";
	String SpecialFlow = "false";
	for (int i=0;i<varry.size();i++){
		pChannelList objC = (pChannelList) varry.get(i);//频道列表
		
      	// Parents always come earlier in the list, so when a child is reached its parent's
      	// hasChild already holds the ID that AddChannel returned in an earlier iteration;
      	// top-level entries go under rootid.
      	if (objC.ID == objC.Parent )//同一层次
    		parent=rootid;
      	else
      	{
			pChannelList objT = (pChannelList) varry.get(objC.Parent-1);//频道列表
			parent=objT.hasChild;			
      	}
     //** ids in db****************************	
		String name=objC.Name;
		String alias=objC.Alias;			
		String namemethod=parentPath+objC.Path+"{@UID}."+defaultExt;
		String uploaddir =parentPath+objC.Path+"images/";
		String indexpath=parentPath+objC.Path+"index."+defaultExt;
		String TodayNameMethod=parentPath+objC.Path+"{@year}-{@month}-{@day}."+defaultExt;
//**********************************
		objColumn=objCM.AddChannel(sid, parent, name, namemethod, uploaddir, template, indextemplate, indexpath, indexpath, 20, 20, 365, "", TodayNameMethod, new Boolean(ShowInNavigate),"",-1,alias,"ORDERNUM",1,"",new Boolean(SpecialFlow),picsize,filesize, pictype, filetype);
		objC.hasChild=objColumn.ID;//在二维数组中放回创建后分配的ID序号，方便与是否有孩子的判断
	}//for
	objCM=null;
	objColumn=null;
	retV=1;
	// Reached only after every channel was added; an exception from AddChannel leaves the file in
	// place.
	File objFile = objVFS.GetFile(path);//删除上传的文件
	objFile.Delete();//删除文件	
	return retV;
  }//generat 
}//class over!
