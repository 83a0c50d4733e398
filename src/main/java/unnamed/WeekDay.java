/*
 * Days used by opening hours, Monday first, plus an entry for public holidays.
 */
package unnamed;

public enum WeekDay {
	Monday,
	Tuesday,
	Wednesday,
	Thursday,
	Friday,
	Saturday,
	Sunday,
	PublicHoliday
}
