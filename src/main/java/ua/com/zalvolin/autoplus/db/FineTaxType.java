/*
 * Tells a fine from a tax, with FT_UNDEFINED meaning neither has been chosen.
 */
package ua.com.zalvolin.autoplus.db;

public enum FineTaxType {
	FT_UNDEFINED,
	FT_FINE, // штраф
	FT_TAX, // налог
}
