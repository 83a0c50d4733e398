/*
 * Value type for one day's opening window, with equality over day, start and end. The numeric day
 * code is Sunday-first with 7 for a public holiday, unlike WeekDay's Monday-first order, and
 * toString produces German display text.
 */
package unnamed;

public final class OpeningHours {

	private final WeekDay day;
	private final TimeOfDay start, end;

	public OpeningHours(int field, TimeOfDay start, TimeOfDay end) {
		// 0 is Sunday, 1–6 are Monday–Saturday and 7 is a public holiday; any other code,
		// including the -1 that StationAdapter keeps when "Day" is absent, throws
		// IllegalStateException.
		switch (field) {
			case 1:
				this.day = WeekDay.Monday;
				break;
			case 2:
				this.day = WeekDay.Tuesday;
				break;
			case 3:
				this.day = WeekDay.Wednesday;
				break;
			case 4:
				this.day = WeekDay.Thursday;
				break;
			case 5:
				this.day = WeekDay.Friday;
				break;
			case 6:
				this.day = WeekDay.Saturday;
				break;
			case 0:
				this.day = WeekDay.Sunday;
				break;
			case 7:
				this.day = WeekDay.PublicHoliday;
				break;
			default:
				throw new IllegalStateException();
		}
		this.start = start;
		this.end = end;
	}

	public WeekDay getDay() {
		return day;
	}

	public TimeOfDay getStart() {
		return start;
	}

	public TimeOfDay getEnd() {
		return end;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		OpeningHours that = (OpeningHours) o;
		return day == that.day &&
				end.equals(that.end) &&
				start.equals(that.start);
	}

	@Override
	public int hashCode() {
		int result = day.hashCode();
		result = 31 * result + start.hashCode();
		result = 31 * result + end.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Midnight to midnight means open all day; otherwise an end at midnight shows as 24:00,
		// e.g. 06:00 to 00:00 renders "06:00 - 24:00".
		if (start.equals(TimeOfDay.MIDNIGHT) && end.equals(TimeOfDay.MIDNIGHT))
			return "24 Stunden geöffnet";
		else
			return start.format("HH:mm") + " - " + (end.equals(TimeOfDay.MIDNIGHT) ? "24:00" : end.format("HH:mm"));
	}

}
