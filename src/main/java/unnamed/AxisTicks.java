/*
 * Chooses tick spacing for a time axis from the renderer's minTime, maxTime and label width.
 * compute must run after the renderer's range is refreshed: it clears every step, starts both tick
 * series at midnight of the first visible day, and sets the steps from the time covered per label
 * slot. The renderer then walks each series from majorStart or minorStart, adding all four step
 * fields per tick. nextMajorTick and nextMinorTick give the first label position, shifted to
 * mid-day or mid-month for day and month steps so that labels sit between grid lines.
 */
package unnamed;

class AxisTicks {
	private final TimeAxisRenderer renderer;

	public int minorMonthStep;
	public int minorMinuteStep;
	public int minorHourStep;
	public int minorDayStep;

	public int majorMonthStep;
	public int majorDayStep;
	public int majorHourStep;
	public int majorMinuteStep;

	public Calendars majorStart;
	public Calendars minorStart;

	public AxisTicks(TimeAxisRenderer renderer) {
		this.renderer = renderer;
	}

	public void compute() {
		// Every step is cleared first because each branch below sets only one or two of them, and
		// a step left over from the last call would be added into the walk.
		majorMinuteStep = minorDayStep = minorHourStep = minorMinuteStep = minorMonthStep = 0;
		majorMonthStep = majorDayStep = majorHourStep = 0;
		majorStart = new Timestamp(renderer.minTime).toCalendars().withHour(0).withMinute(0).withSecond(0);
		minorStart = majorStart;

		// Example: 600 px over a 60 px label width gives 10 ticks; a duration of 5 then gives
		// hoursPerTick 0.5.
		float ticks = (renderer.viewPort.getContentRight() - renderer.viewPort.getLeftBound()) / renderer.xAxis.labelWidth;
		float hoursPerTick = TimeSpan.between(new Timestamp(renderer.minTime), new Timestamp(renderer.maxTime)).getDuration() / ticks;
		float daysPerTick = hoursPerTick / 24;

		if (hoursPerTick <= 0.5f) {
			majorMinuteStep = 30;
			minorDayStep = 1;
		} else if (hoursPerTick <= 1f) {
			majorHourStep = 1;
			minorDayStep = 1;
		} else if (hoursPerTick <= 2f) {
			majorHourStep = 2;
			minorDayStep = 1;
		} else if (hoursPerTick <= 3f) {
			majorHourStep = 3;
			minorDayStep = 1;
		} else if (hoursPerTick <= 4f) {
			majorHourStep = 4;
			minorDayStep = 1;
		} else if (hoursPerTick <= 6f) {
			majorHourStep = 6;
			minorDayStep = 1;
		} else if (hoursPerTick <= 8f) {
			majorHourStep = 8;
			minorDayStep = 1;
		} else if (hoursPerTick <= 12f) {
			majorHourStep = 12;
			minorDayStep = 1;
		} else {
			// Past 12 per tick the series switch to days. A weekly step moves majorStart back to
			// the day whose getDayOfWeek is 1. Above 7 days per tick no major step is set, so only
			// the monthly minor series remains. The minor series always starts on the first of the
			// month here.
			majorStart = majorStart.minusHours(majorStart.getHour());
			minorStart = majorStart;
			if (daysPerTick <= 1f) {
				majorDayStep = 1;
			} else if (daysPerTick <= 7f) {
				majorDayStep = 7;
				majorStart = majorStart.minusDays(majorStart.getDayOfWeek()-1);
			}

			minorMonthStep = 1;
			minorStart = minorStart.minusDays(minorStart.getDayOfMonth()-1);
		}
		if (majorHourStep > 0) {
			majorStart = majorStart.minusHours(majorStart.getHour()%majorHourStep);
		}

		if (minorHourStep > 0) {
			minorStart = minorStart.minusHours(minorStart.getHour()%minorHourStep);
		}
	}

	public Calendars nextMajorTick() {
		if (majorMonthStep > 0) {
			// Half the day count from start to one month later centres the label, e.g. a 31-day
			// month gives 31 / 2 = 15 days.
			return majorStart.plusDays(DurationCalc.between(majorStart, majorStart.plusMonths(1)).getDays() / 2);
		} else if (majorDayStep == 1) {
			// With a one-day step the label goes to midday, between the two midnight grid lines.
			return majorStart.plusHours(12);
		}
		return majorStart;
	}

	public Calendars nextMinorTick() {
		if (minorMonthStep > 0) {
			return minorStart.plusDays(DurationCalc.between(minorStart, minorStart.plusMonths(1)).getDays() / 2);
		} else if (minorDayStep == 1) {
			return minorStart.plusHours(12);
		}
		return minorStart;
	}
}
