/*
 * Holds one line of a repair, either a work item or a spare part according to RepairType, with its
 * cost and the parent repair's id. New records start with -1 ids.
 */
package ua.com.zalvolin.autoplus.db;

import java.io.Serializable;

public class RepairDetailRecord implements Serializable {
	public int 		iId;
	public RepairType eType;
	public String 	sName;
	public int		iCost;
	public int		iParentRepair;
	public RepairDetailRecord()
	{
		iId = -1;
		eType = RepairType.RTR_UNDEFINED;
		sName = "";
		iCost = 0;
		iParentRepair = -1;
	}
}
