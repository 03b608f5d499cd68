package ua.com.zalvolin.autoplus.db;

import java.io.Serializable;
import java.util.Date;

public class InsRecord implements Serializable {
	public int 		iId;
	public InsType 	itType;
	/**
	 * Package-private: only classes in this package read the name and comment.
	 */
	String 	sName;
	String 	sComment;
	public Date		dtLast;
	public Date		dtWhen;
	public int		iParentCar; 
	public int      iReminderPush;
    public String   sReminderCal;
	/**
	 * iReminderPush is not set here, so it starts as 0; sReminderCal starts empty, as no
	 * calendar event is linked yet.
	 */
	public InsRecord()
	{
		iId = -1;
		itType = InsType.IT_UNDEFINED;
		sName = "";
		sComment = "";
		dtLast = new Date(0, 0, 1);
		dtWhen = new Date(0, 0, 1);
		iParentCar = -1; 		
		sReminderCal = "";
	}

}
