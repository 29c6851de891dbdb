/*
 * Reads a whole text file into an array of its lines, with terminators removed; a path that is
 * missing or is not a regular file raises FILE_NOT_FOUND, and any read failure raises code 1.
 */
package PribeVio.license.key;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * 文件工具
 */
public class CMyFile
{
    /**
     * 读出文件的各行
     */
    public static String[] readFile( String _sFileName ) throws CMyException
    {
        File file = new File( _sFileName );
        if ( !file.isFile() )
        {
            throw new CMyException( CMyException.FILE_NOT_FOUND, "文件不存在：" + _sFileName );
        }
        try
        {
            // ISO-8859-1 maps every byte to one char, so no byte sequence can fail to decode.
            List lines = Files.readAllLines( file.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1 );
            return (String[]) lines.toArray( new String[lines.size()] );
        }
        catch ( Exception e )
        {
            throw new CMyException( 1, "读文件出错：" + e.getMessage() );
        }
    }
}
