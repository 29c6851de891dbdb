/*
 * An unchecked exception for licence failures, with constructors that pass a message, a cause or
 * both straight to RuntimeException.
 */
package PribeVio.license;

public class LicenseException
	extends RuntimeException
{
	/**
	 * Fixed version id for serialization of this exception type.
	 */
	private static final long serialVersionUID = 1L;

	public LicenseException()
	{
		super();
	}

	public LicenseException( String _sMessage )
	{
		super( _sMessage );
	}

	public LicenseException( String _sMessage, Throwable _cause )
	{
		super( _sMessage, _cause );
	}

	public LicenseException( Throwable _cause )
	{
		super( _cause );
	}
}
