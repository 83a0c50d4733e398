package unnamed;

/**
 * Thrown while parsing a server answer that breaks the expected shape.
 */
public class InvalidResponseException extends RuntimeException
{
	/**
	 * Unchecked, so parsing code can throw it without declaring it.
	 */
	public InvalidResponseException( String message )
	{
		super( message );
	}
}
