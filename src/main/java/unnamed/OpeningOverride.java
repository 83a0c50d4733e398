/*
 * Value type for a dated exception to the regular hours: a start and end date-time and whether the
 * station is open in between.
 */
package unnamed;

public final class OpeningOverride {

	private final boolean open;
	private final Calendars start, end;

	public OpeningOverride(boolean open, Calendars start, Calendars end) {
		this.open = open;
		this.start = start;
		this.end = end;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Both bounds are exclusive, so at exactly start or end this returns false.
	 */
	public boolean isOpenNow() {
		Calendars now = Calendars.now();
		return start.isBefore(now) && end.isAfter(now);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		OpeningOverride that = (OpeningOverride) o;
		return open == that.open &&
				end.equals(that.end) &&
				start.equals(that.start);
	}

	@Override
	public int hashCode() {
		int result = open ? 1 : 0;
		result = 31 * result + start.hashCode();
		result = 31 * result + end.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// A same-day range prints only the end time; an end at 00:00 of the following day prints
		// "24:00", e.g. a start at 08:00 and an end at next day's 00:00; any other range prints
		// both full date-times.
		if (start.getDate().equals(end.getDate()))
			return start.format("dd.MM.yyyy HH:mm") + " - " + end.format("HH:mm");
		else if (end.getTime().equals(TimeOfDay.MIDNIGHT) && end.getDate().equals(start.getDate().plusDays(1)))
			return start.format("dd.MM.yyyy HH:mm") + " - 24:00";
		else
			return start.format("dd.MM.yyyy HH:mm") + " - " + end.format("dd.MM.yyyy HH:mm");
	}

}
