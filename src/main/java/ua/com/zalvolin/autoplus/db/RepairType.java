/*
 * Marks a repair detail as work or as a spare part; RTR_UNDEFINED is the default before either is
 * set.
 */
package ua.com.zalvolin.autoplus.db;

public enum RepairType 
{
	RTR_UNDEFINED,
	RTR_REPAIR, // РАБОТА
	RTR_SPARE   // ДЕТАЛЬ
}
