/*
 * Serializable data holder for a clip: ids, new flag, datetime, url, title, description.
 */
package ua.com.zalvolin.autoplus.servicedata;

import java.io.Serializable;

public class Clip implements Serializable
{
	public int id;
	public int catid;
	public int isnew;
	public String datetime;
	public String url;
	public String title;
	public String desc;
}
