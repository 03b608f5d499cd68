package ua.com.zalvolin.autoplus.db;

/**
 * RT_UNDEFINED is the default for a new EventRecord.
 */
public enum RecordType {
	RT_UNDEFINED,
	RT_GASOLINE, // бензин
	RT_WASHING,  // мойка
	RT_PARKING,  // стоянка
	RT_TIRE,     // шины
	RT_TUNING,   // тюнинг
	RT_SUPPLIES,  // расходники
	RT_INSURENCE,  // страховка
	RT_REPAIR,  // ремонт
	RT_FINE // штраф
	
}
