/*
 * Stand-in for an in-app billing purchase (see IabHelper). The stand-in never makes one,
 * as nothing is ever bought.
 */
package ua.com.zalvolin.billing;

public class Purchase
{
	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(String sku, String developerPayload)
	{
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
