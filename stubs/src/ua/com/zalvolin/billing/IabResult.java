/*
 * Stand-in for the in-app billing result (see IabHelper): the response code and message of a
 * billing operation.
 */
package ua.com.zalvolin.billing;

public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
