/*
 * An exception that carries a numeric error code beside its message, read back with getErrNo; for
 * example 55 means a missing file.
 */
package PribeVio.license.key;

/**
 * 带错误号的异常
 */
public class CMyException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * 文件不存在
     */
    public static final int FILE_NOT_FOUND = 55;

    private int nErrNo;

    public CMyException( int _nErrNo, String _sMessage )
    {
        super( _sMessage );
        this.nErrNo = _nErrNo;
    }

    public int getErrNo()
    {
        return nErrNo;
    }
}
