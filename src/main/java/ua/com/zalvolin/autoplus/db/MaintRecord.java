/*
 * Holds one maintenance item that falls due by date or by odometer, with its last and next due
 * date and reading, its reminder data and the owning car's id. The constructor sets the ids to -1
 * and the type to MT_UNDEFINED. The reminder fields keep Java defaults: 0 and null.
 */
package ua.com.zalvolin.autoplus.db;

import java.util.Date;

public class MaintRecord {
	public int		iId;
	String	sName;
	MaintType	eType;
	public Date	dtLast;	
	public int 	iOdoLast;
	public Date	dtWhen;
	public int	iOdoWhen;
	public int iParentCar;
    public int      iReminderPush;
    public String   sReminderCal;
	public MaintRecord()
	{
		iId = -1;
		sName = "";
		eType = MaintType.MT_UNDEFINED;
		dtLast = new Date(0, 0, 1);
		iOdoLast = 0;
		dtWhen = new Date(0, 0, 1);
		iOdoWhen = 0;
		iParentCar = -1;
	}
	
}
