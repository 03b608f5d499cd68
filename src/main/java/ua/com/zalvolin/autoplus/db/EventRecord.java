/*
 * Holds one car expense event of a given RecordType, with its date, odometer reading, cost, and
 * two generic int and string extras. iParentCar links the event to a car by id. The defaults mark
 * a new event as unsaved and unattached: both ids are -1 and the type is RT_UNDEFINED.
 */
package ua.com.zalvolin.autoplus.db;

import java.io.Serializable;
import java.util.Date;

public class EventRecord implements Serializable {
	public int 			iId;
	public RecordType	eType;
	public Date			dtEvent;
	public int			iOdo;
	public int			iExtra1;
	public int			iExtra2;
	public String		sExtra1;
	public String		sExtra2;
	public int			iCost;
	public int			iParentCar;

	public EventRecord()
	{
		iId = -1;
		eType = RecordType.RT_UNDEFINED;
		dtEvent = new Date(0, 0, 1);
		iOdo = 0;
		iExtra1 = 0;
		iExtra2 = 0;
		sExtra1 = "";
		sExtra2 = "";
		iCost = 0;
		iParentCar = -1;
	}

}
