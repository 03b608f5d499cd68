/*
 * Holds one car's registration, engine, purchase and odometer data as a Serializable value. The
 * constructor marks an unsaved car with iId -1 and fills every string with an empty value rather
 * than null.
 */
package ua.com.zalvolin.autoplus.db;

import java.io.Serializable;
import java.util.Date;

public class CarData implements Serializable {
	public int		iId;
	public String	sName;
	public String	sRegCard;
	public String	sRegPlate;
	public String	sDrvLic;
	public String	sModel;
	public int		iYear;
	public String	sEngVol;
	public int		iEngPow;
	public Date		dtPurch;
	public int		iOdo;
	public int		iPurchCost;
	public int		iDistanceMeasure;
	public int		iCostMeasure;
	public CarData()
	{
		iId=-1;
		sName="";
		sRegCard="";
		sRegPlate="";
		sDrvLic="";
		sModel="";
		iYear=1900;
		sEngVol="";
		iEngPow=0;
		// The deprecated Date constructor counts years from 1900 and months from 0. This value is
		// therefore the first day of the base year, matching iYear's default of 1900.
		dtPurch=new Date(0, 0, 1);
		iOdo=0;
		iPurchCost=0;
		iDistanceMeasure=0;
		iCostMeasure=0;		
	}
}
