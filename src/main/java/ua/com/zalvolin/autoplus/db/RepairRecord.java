/*
 * Holds one repair visit's date, odometer reading, comments and owning car id. sComments starts as
 * null.
 */
package ua.com.zalvolin.autoplus.db;

import java.util.Date;

public class RepairRecord {
	public int 		iId;
	public Date 	dtEvent;
	public int 	iOdo;
	public int	iParentCar;
	public String	sComments;
	public RepairRecord()
	{
		iId=-1;
		dtEvent=new Date(0, 0, 1);
		iOdo=0;
		iParentCar=-1;
	}
}
