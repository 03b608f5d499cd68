/*
 * Stand-in for the in-app billing inventory (see IabHelper): it owns nothing.
 */
package ua.com.zalvolin.billing;

public class Inventory
{
	Inventory()
	{
	}

	public Purchase getPurchase(String sku)
	{
		return null;
	}
}
