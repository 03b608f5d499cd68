/*
 * Runs a smoke test of the database helper and a calendar round trip. Start works through the
 * record types in dependency order: first a car, then events, repairs, repair details, maintenance
 * and insurance pointing at the new ids. It then updates each record, searches, deletes the car
 * and repeats the searches, so the report shows which child rows remain. Cal adds a calendar event
 * with a reminder, logs its details and removes it.
 */
package ua.com.zalvolin.autoplus.db;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import ua.com.zalvolin.events.AndroidCalendar;

public class JDbTest {
	private JDBWorks dbhlp;

	public JDbTest() {
	}
	/**
	 * Builds a report with one line per step, each giving an id or a count. Any failed add returns
	 * a short error text instead, and the report gathered so far is dropped.
	 */
	public String            Start(Context context)
	{
		String sReturn = "";

		dbhlp = new JDBWorks(context);
        dbhlp.Open();
		
		CarData cdnew = new CarData();
		cdnew.sName = "Тушкан";
		cdnew.sRegCard = "00 АА 000000";
		cdnew.sRegPlate = "а000аа 000";
		cdnew.sModel = "Tucson 2.0 CRDI";
		cdnew.iYear = 2008;
		cdnew.sEngVol = "1997";
		cdnew.iEngPow = 113;
		cdnew.dtPurch = new Date(2008 - 1900, 5, 23);
		cdnew.iOdo = 66000;
		cdnew.iPurchCost = 860000;
		cdnew.iCostMeasure = 0;
		cdnew.iDistanceMeasure = 0;
		try
		{
			// The later filters such as "cId=" use cdnew.iId, so they rely on AddCar storing the
			// new row id into that field.
			dbhlp.AddCar(cdnew);
			sReturn += "Car added, id=" + String.valueOf(cdnew.iId) + "\n";
		}
		catch(Exception e)
		{
			return "error adding car";
		}
		// UpdateCar receives the record just inserted, with the same iId and only the name
		// changed.
		cdnew.sName = "Туксон";
		dbhlp.UpdateCar(cdnew);
		sReturn += "Car changed, new name="+cdnew.sName+"\n";
		
		// The filter is a raw condition string built by concatenation, so the id goes in as a bare
		// integer.
		ArrayList<CarData> cd = dbhlp.GetCars("cId="+cdnew.iId);
		sReturn += "Car search, found="+String.valueOf(cd.size())+"\n";
		
		EventRecord evtnew = new EventRecord();
		evtnew.eType = RecordType.RT_PARKING;
		evtnew.dtEvent = new Date(2012 - 1900, 6, 24);
		evtnew.iOdo = 68000;
		evtnew.iParentCar = cdnew.iId;
		try
		{
			dbhlp.AddEvent(evtnew);
			sReturn += "Event added, id=" + String.valueOf(evtnew.iId) + "\n";
		}
		catch(Exception e)
		{
			return "error adding event";
		}
		evtnew.iOdo = 80000;
		dbhlp.UpdateEvent(evtnew);
		
		DictionaryRecord dctnew = new DictionaryRecord();
		
		try
		{
			dbhlp.AddDictionary(dctnew);
		}
		catch(Exception e)
		{
			return "error adding dictionary";
		}
		
		RepairRecord rpnew = new RepairRecord();
		// Children are added after their parents because each one takes the parent's newly
		// assigned id; the repair detail below needs rpnew.iId.
		rpnew.iParentCar = cdnew.iId;
		try
		{
			dbhlp.AddRepair(rpnew);
		}
		catch(Exception e)
		{
			return "error adding repair";
		}
		RepairDetailRecord rpdnew = new RepairDetailRecord();
		rpdnew.iParentRepair = rpnew.iId;
		try
		{
			dbhlp.AddRepairDet(rpdnew);
		}
		catch(Exception e)
		{
			return "error adding rdetail";
		}
		
		MaintRecord mntnew = new MaintRecord();
		mntnew.iParentCar = cdnew.iId;
		try
		{
			dbhlp.AddMaint(mntnew);
		}
		catch(Exception e)
		{
			return "error adding maint";
		}
		
		InsRecord isnew = new InsRecord();
		isnew.iParentCar = cdnew.iId;
		try
		{
			dbhlp.AddIns(isnew);
		}
		catch(Exception e)
		{
			return "error adding insurance";
		}
		
		// Changes one field on each stored record and writes it back, calling every update method
		// once.
		rpnew.sComments = "++";
		rpdnew.eType = RepairType.RTR_SPARE;
		mntnew.eType = MaintType.MT_BYODO;
		isnew.itType = InsType.IT_OSAGO;
		
		dbhlp.UpdateRepair(rpnew);
		dbhlp.UpdateRepairDet(rpdnew);
		dbhlp.UpdateMaint(mntnew);
		dbhlp.UpdateIns(isnew);

		ArrayList<EventRecord> evt = dbhlp.GetEvents("cParentCar="+cdnew.iId);
		
		sReturn += "Event search, found="+String.valueOf(evt.size())+"\n";
		
		ArrayList<DictionaryRecord> dict = dbhlp.GetDictionaries(""); 
		sReturn += "Dict search, found="+String.valueOf(dict.size())+"\n";
		ArrayList<RepairRecord> rrs = dbhlp.GetRepairs("cParentCar="+cdnew.iId);
		sReturn += "Repair search, found="+String.valueOf(rrs.size())+"\n";
		ArrayList<RepairDetailRecord> rrds = dbhlp.GetRepairsDet("cParentRep="+rpnew.iId);
		sReturn += "RepDet search, found="+String.valueOf(rrds.size())+"\n";
		ArrayList<MaintRecord> m = dbhlp.GetMaints("cParentCar="+cdnew.iId);
		sReturn += "Maints search, found="+String.valueOf(m.size())+"\n";
		ArrayList<InsRecord> r = dbhlp.GetIns("cParentCar="+cdnew.iId);
		sReturn += "Ins search, found="+String.valueOf(r.size())+"\n";		
		
		// The searches below repeat the earlier ones with the same filters. Their labels expect
		// the car's events, repairs, details, maintenance and insurance to be gone with it.
		// Dictionary rows are expected to stay, because they carry no car id.
		dbhlp.DeleteCar(cdnew);
		
		cd = dbhlp.GetCars("cId="+cdnew.iId);
		sReturn += "Car deleted, found cars="+String.valueOf(cd.size())+"\n";
				
		evt = dbhlp.GetEvents("cParentCar="+cdnew.iId);
		sReturn += "Event deleted, found="+String.valueOf(evt.size())+"\n";
				
		dict = dbhlp.GetDictionaries(""); 
		sReturn += "Dict NOT deleted, found="+String.valueOf(dict.size())+"\n";
		rrs = dbhlp.GetRepairs("cParentCar="+cdnew.iId);
		sReturn += "Repair deleted, found="+String.valueOf(rrs.size())+"\n";
		rrds = dbhlp.GetRepairsDet("cParentRep="+rpnew.iId);
		sReturn += "RepDet deleted, found="+String.valueOf(rrds.size())+"\n";
		m = dbhlp.GetMaints("cParentCar="+cdnew.iId);
		sReturn += "Maints deleted, found="+String.valueOf(m.size())+"\n";
		r = dbhlp.GetIns("cParentCar="+cdnew.iId);
		sReturn += "Ins deleted, found="+String.valueOf(r.size())+"\n";		
		
		// The text search and the car and model lists read reference data, so their counts do not
		// depend on the test car.
		ArrayList<DictionaryRecord> dctr = dbhlp.SearchDictionary("неВыпол");
		sReturn += "Search working, found="+String.valueOf(dctr.size())+"recs\n";
		ArrayList<String> sres = dbhlp.GetCarList();
		sReturn += "Cars found="+String.valueOf(sres.size())+"\n";

		sres = dbhlp.GetCarModels("Suzuki");
		sReturn += "Models Suzuki found="+String.valueOf(sres.size())+"\n";
		
		dbhlp.Close();
		
		return sReturn;
	}
	/**
	 * Needs an Activity for AndroidCalendar, and does nothing when the device has no calendars.
	 */
	public void Cal(Activity activity, Date start, Date end)
	{
        AndroidCalendar cal = new AndroidCalendar(activity);
        if (cal.getCalendars().size()>0)
        {
            Uri evt = cal.addEvent("Test", "Test", "", start, end);
            // The details are read back after the reminder is added, so the log shows the reminder
            // value that was stored.
            cal.addReminder(evt, 32);
            AndroidCalendar.EventInfo evi = cal.getEventDetails(evt);
            if (evi != null)
            {
                Log.d("JDBTEST", evi.title);
                Log.d("JDBTEST", String.valueOf(evi.reminderMinutes));
            }

            // The test event is removed whether or not its details could be read.
            cal.removeEvent(evt);
        }

	}
		
}
