/*
 * Static helpers that turn a serial-key string into a string of digits. DecodeKey splits the first
 * 35 characters on "-" and reads the last three characters of each piece as a base-36 number. It
 * subtracts nPart from that number and appends the result, zero-padded to four characters.
 * getKeyNum strips leading zeros from a numeric string and parses it.
 */
package PribeVio.license.key;

/**
 * <p>Title: 序列号解码工具 </p>
 */
public class CKeyUtil
{
    /**
     * Offset subtracted from every decoded base-36 group in DecodeKey.
     */
    private static int  nPart = 15000;

    //////////////////////////
    // 获取一个数字的值，去掉数字前面的0
    // _sNum 一个数字的字符串形式
    // 输出 整型
    public static int getKeyNum( String _sNum )
    {
        // 赋值
        String sTemp = new String( _sNum );

        // 数字前是0 去掉
        while ( sTemp.charAt( 0 ) == '0' && sTemp.length() > 0 )
        {
            // 如果这个数字长度是1,而且数字是0时跳出
            if ( sTemp.length() == 1 )
            {
                // "000" shrinks to "0" and returns here, while "007" strips to "7" and parses as
                // 7. An empty string throws StringIndexOutOfBoundsException from charAt(0),
                // because the length test comes second in the loop condition.
                return 0;
            }

            // 去掉数字前面的0
            sTemp = sTemp.substring( 1, sTemp.length() );
        }

        // 返回一个整型
        return Integer.parseInt( sTemp );
    }
    
    //////////////////////////
    // 获得整理过的字符串
    // _sSrc 字串
    public static String DecodeKey( String _sSrc )
    {
        // 输出的字串
        String strKey = "";

        // 如果字符串的长度比前面确定的长度还小
        // 说明下面是错误的
        if ( _sSrc.length() < 35 )
        {
            // Input shorter than 35 characters yields "", and anything after character 35 is
            // ignored.
            return "";
        }

        // 这一个是可能的最大值
        _sSrc = _sSrc.substring( 0, 35 );

        // 加一个中间链接符
        String strSrc = new String( _sSrc + "-" );

        // 临时字串
        String strTemp = "";

        // 定义一个索引
        int nFound = strSrc.indexOf( "-" );
        int nIndex = 0;
        int nLen = 0;

        // 一个计数器
        int nCount = strSrc.length();

        // 循环开始
        for ( nIndex = 0; nIndex < nCount; nIndex = nFound + 1 )
        {
            // 找到字串
            nFound = strSrc.indexOf( "-", nIndex );
            
            // 跳出
            if ( nFound == -1 )
            {
                // The "-" appended above guarantees the last piece is terminated. After it, nIndex
                // equals nCount and the loop ends normally.
                break;
            }

            // 取出字串
            strTemp = strSrc.substring( nIndex, nFound );
            
            // 取长度
            nLen = strTemp.length();

            // 如果长度小于3
            // 返回失败
            if ( nLen < 3 )
            {
                // Any piece shorter than three characters, including an empty one between two
                // dashes, fails the whole key with "".
                return "";
            }

            // 得到要处理的值
            strTemp = strTemp.substring( nLen - 3, nLen );

            // 取得的值
            int nKeyNum = Integer.parseInt( strTemp, 36 );

            // 减去数
            strTemp = String.valueOf( nKeyNum - nPart );

            // 加上0
            if ( strTemp.length() < 4 )
            {
                nLen = strTemp.length();
                for ( int j = 0; j < 4 - nLen; j++ )
                {
                    // For example, a piece ending "BKP" parses as 11*1296 + 20*36 + 25 = 15001.
                    // Subtracting 15000 leaves "1", which is padded to "0001". Non-base-36
                    // characters make parseInt throw NumberFormatException.
                    strTemp = "0" + strTemp; 
                }
            }

            // 连接在一块
            strKey += strTemp;
        }

        // Holds the concatenation of one four-or-more-character group per dash-separated piece.
        return strKey;
    }   
}
