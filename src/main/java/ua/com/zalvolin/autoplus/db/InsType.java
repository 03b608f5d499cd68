/*
 * Names the insurance kind, OSAGO or KASKO; IT_UNDEFINED is what a new InsRecord starts with.
 */
package ua.com.zalvolin.autoplus.db;

public enum InsType {
	IT_UNDEFINED,
	IT_OSAGO, // ОСАГО
	IT_KASKO  // КАСКО
}
