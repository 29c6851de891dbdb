/*
 * Manages a weighted word list in table badwords and checks text against it. A BadWords instance
 * serves either as one loaded row (ID, Word, Level) or as the service object. CheckBadwords reads
 * the whole list through ListWords on every call. ImportWords parses bulk text and feeds each word
 * to AddWord, which inserts or re-levels it.
 */
package PribeVio.tools;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

public class BadWords {
	public int ID;
	public String Word;
	public int Level;// weight 1 to 3
	/**
	 * Set by CheckBadwords to the highest Level among the words it matched, or 0 if none matched.
	 */
	public int CurrentLevel;
	
	private ResultSet rsTable;
	private String strSql;
	
	public void LoadWord(int pId) throws Exception {
		comDAL theDAL=new comDAL();
		
		strSql="select * from badwords where id="+pId;
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null){
			ID=rsTable.getInt("id");
			Word=Config.DealNull(rsTable.getString("word"));
			Level=rsTable.getInt("blevel");
			
			rsTable.close();
		}		
		theDAL.close();		
	}
	
	public void AddWord(String wordstr,int wlevel) throws Exception {
		// Trimming is only for this emptiness check; the untrimmed string is what gets stored.
		if (wordstr.trim().equals("")) return;
		comDAL theDAL=new comDAL();
			
		strSql="select * from badwords where word = "+Config.GetFieldString(wordstr);
		rsTable=theDAL.DoSelect(strSql);
		// An existing word keeps its id and only has its level replaced, so duplicate imports do
		// not add rows.
		if (rsTable!=null) {
			rsTable.close();
			
			strSql="update badwords set blevel="+wlevel+" where word = "+Config.GetFieldString(wordstr);
		}else{
			comIDManager objIDM=new comIDManager();
			int nID=objIDM.NewID("badwords");
			objIDM=null;
			
			strSql="insert into badwords (id,word,blevel) values("+nID+","+Config.GetFieldString(wordstr)+","+wlevel+")";
		}		
		theDAL.execCommand(strSql);
		theDAL.close();
	}
	
	public void DelWord(int pId) throws Exception{
		comDAL theDAL=new comDAL();
				
		strSql="delete from badwords where id="+pId;
		theDAL.execCommand(strSql);
		
		theDAL.close();
	}
	
	public Vector ListWords() throws Exception {
		Vector vc=new Vector();
		comDAL theDAL=new comDAL();
		
		strSql="select * from badwords";
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null){
			do{
				BadWords objBW=new BadWords();
				objBW.ID=rsTable.getInt("id");
				objBW.Word=Config.DealNull(rsTable.getString("word"));
				objBW.Level=rsTable.getInt("blevel");
				
				vc.addElement(objBW);
			}while(rsTable.next());
			
			rsTable.close();
		}		
		theDAL.close();
		
		return vc;
	}
	
	public String CheckBadwords(String wordstr) throws Exception {
		//return list of blocked words
		String retV="";
		this.CurrentLevel=0;		
		
		Vector vc=ListWords();
		if (vc!=null){
			for (int i=0;i<vc.size();i++){
				BadWords objBW=(BadWords)vc.get(i);
				// This is a case-sensitive substring match. For example, with words "bc" (level 2)
				// and "d" (level 1), the text "abcd" returns "bc,d" and leaves CurrentLevel at 2.
				if (wordstr.indexOf(objBW.Word)>-1){
					if (!retV.equals("")) retV=retV+",";
					retV=retV+objBW.Word;
					if (objBW.Level>this.CurrentLevel) this.CurrentLevel=objBW.Level;					
				}
			}
		}
		
		return retV;
	}
	
	public void ImportWords(String wordstr) throws Exception{
		// Full-width commas, CRLF pairs, tabs and spaces all become commas, so any mix of them
		// separates words.
		wordstr=wordstr.replaceAll("\uff0c", ",");
		wordstr=wordstr.replaceAll("\r\n", ",");
		wordstr=wordstr.replaceAll("\t", ",");
		wordstr=wordstr.replaceAll(" ", ",");
		
		StringTokenizer st=new StringTokenizer(wordstr,",");
		int blevel=1;
		String aword="";
		String newword="";
		
		while (st.hasMoreTokens()){
			aword=st.nextToken();
			aword=aword.trim();
			
			if (!aword.equals("")){
				blevel=1;
				newword=aword;

				// A token takes the form word|level. "spam|5" is clamped to 3, "spam|x" falls back
				// to 1, and "spam" alone gets 1.
				int bp=aword.indexOf("|");
				if (bp>=0){
					// Because newword still equals aword here, this takes everything after the
					// bar.
					newword=aword.substring(bp+1,newword.length()); //level
					
					try{
						blevel=Integer.parseInt(newword);
						
						if (blevel<1) blevel=1;
						if (blevel>3) blevel=3;
					}
					catch(Exception e){
						blevel=1;
					}
					newword=aword.substring(0,bp);
				}				
									
				AddWord(newword,blevel);
			}
		}
		
		
		
	}
}
