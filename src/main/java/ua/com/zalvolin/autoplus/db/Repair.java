/*
 * Type records which table an entry came from. Sorting compares only dtLast, so the oldest entry
 * comes first.
 */
package ua.com.zalvolin.autoplus.db;

import java.util.Date;

// класс для записи в историю
public class Repair  implements Comparable<Repair> {
	public int 		iId;
	public String 	sName;
	public Date		dtLast;
	public int		iParentCar;
	public int		Type;
	public int      iReminderPush;
	/**
	 * Type is left unset, so it starts at 0, the value RepairHistoryAdapter.remove treats as
	 * maintenance.
	 */
	public Repair()
	{
		iId = -1;
		sName = "";
		dtLast = new Date(0, 0, 1);
		iParentCar = -1;
	}
	@Override
	public int compareTo(Repair o) {
		return dtLast.compareTo(o.dtLast);
	}

}
