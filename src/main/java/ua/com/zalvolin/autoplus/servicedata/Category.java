/*
 * Plain data holder for a category: numeric id, title and description.
 */
package ua.com.zalvolin.autoplus.servicedata;

public class Category
{
	public int catid;
	public String title;
	public String desc;
}
