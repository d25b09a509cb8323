/*
 * Checked exception with an optional message and cause; callers must declare or catch it because
 * it extends Exception.
 */
package com.ralnevan.sdk.ibeacon.client;

public class DataProviderException extends Exception
{
	private static final long serialVersionUID = -2574842662565384114L;
	
    public DataProviderException()
    {
        super();
    }

    public DataProviderException(String message)
    {
        super(message);
    }

    public DataProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
