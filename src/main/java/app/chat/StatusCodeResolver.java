/*
 * resolveCode returns 0 for every StatusContext, including null.
 */
package app.chat;

public class StatusCodeResolver
{

	public Integer resolveCode(StatusContext objectToCheck)
	{
		return 0;
	}

}
