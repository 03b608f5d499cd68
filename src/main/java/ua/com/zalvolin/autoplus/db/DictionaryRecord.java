/*
 * Holds one reference entry with a paragraph, text, minimum and maximum fee and comment. A new
 * instance has iId -1 and empty strings.
 */
package ua.com.zalvolin.autoplus.db;

public class DictionaryRecord {
	public int		iId;
	public int		iPopular;
	public String	sParagraph;
	public String	sText;
	public int		iFeeMin;
	public int		iFeeMax;
	public String	sComment;
	public DictionaryRecord()
	{
		iId=-1;
		iPopular=0;
		sParagraph="";
		sText="";
		iFeeMin=0;
		iFeeMax=0;
		sComment="";
	}
	
}
