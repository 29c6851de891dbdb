/*
 * Holds the definition of one custom property, and its name can be changed only through NameValid.
 * NameValid rejects a blank name, characters other than letters, digits and underscore, a first
 * character that is not a letter, and, case-insensitively, a set of reserved column names.
 */
package PribeVio.channel;

public class Property
{
    public int     PropertyID;
    public String  PropertyName;
    public String  Alias;

    public String  PropertyType;
    public String  InputType;
    public String  Options;
    public int     OrderNum;

    public Property(){}

    public void ChangePropertyName(String newval) throws Exception
    {
        NameValid(newval);
        // The name stored is newval as given; only the check uses the trimmed, uppercased copy.
        PropertyName = newval;
    }

    private void NameValid(String aName)throws Exception
    {
        aName=aName.trim();
        if (aName.equals(""))  throw new Exception("名称不能为空!");
        for ( int i = 0; i < aName.length(); i++ )
        {
            char aChar = aName.charAt(i);
            // isLetterOrDigit accepts Unicode letters, so names in Chinese characters pass, while
            // _a fails on its first character.
            if (Character.isLetterOrDigit(aChar) || aChar == '_')
            {
                if (i==0)
                {
                    if(!Character.isLetter(aChar)) throw new Exception("名称中第一个字符必须为字母!");
                }
            }
            else
            {
                throw new Exception("名称中包含不被允许的字符!");
            }
        }
        aName=aName.toUpperCase();
        if (aName.equals("COLUMNID") || aName.equals("CONTENTID") || aName.equals("CONTENT") || aName.equals("PUBLISHDATE") ||  aName.equals("TITLE") || aName.equals("PUTINTOPX") || aName.equals("ISIMAGENEWS") || aName.equals("PSN") || aName.equals("KEYWORD") || aName.equals("PRIORITY")|| aName.equals("STATUS") || aName.equals("DOWNLINEDATE") || aName.equals("AUTHOR"))
        {
                throw new Exception("该名称已经被系统作为关键字保留,请换一个名字!");
        }
    }


}
