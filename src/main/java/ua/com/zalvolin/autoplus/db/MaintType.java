package ua.com.zalvolin.autoplus.db;

/**
 * Package-private: visible only inside the db package.
 */
enum MaintType {
	MT_UNDEFINED,
	MT_BYDATE, // по сроку
	MT_BYODO  // по пробегу
}
