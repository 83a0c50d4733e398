package unnamed;

/**
 * Step sizes and start points for the major and minor tick series; compute() must run before the
 * steps or starts are read.
 */
class AxisTicks {
	private final TimeAxisRenderer renderer;

	public int millisStep;
	public int secondStep;
	public int minuteStep;
	public int hourStep;

	public int halfMonthStep;
	public int weekStep;
	public int monthStep;
	public int dayStep;

	public Calendars majorStart;
	public Calendars minorStart;

	public AxisTicks(TimeAxisRenderer renderer) {
		this.renderer = renderer;
	}

	public void compute() {
		// All steps are reset so only the branch below makes some nonzero; renderers test each
		// step for > 0 to choose which series to draw.
		dayStep = hourStep = minuteStep = secondStep = millisStep = 0;
		halfMonthStep = weekStep = monthStep = 0;
		majorStart = new Timestamp(renderer.minTime).toCalendars().withHour(0).withMinute(0).withSecond(0);
		minorStart = majorStart;

		// Example: 600 px over a 60 px label width gives 10 ticks; a duration of 5 then gives
		// daysPerTick 0.5.
		float ticks = (renderer.viewPort.getContentRight() - renderer.viewPort.getLeftBound()) / renderer.xAxis.labelWidth;
		float daysPerTick = TimeSpan.between(new Timestamp(renderer.minTime), new Timestamp(renderer.maxTime)).getDuration() / ticks;
		float hoursPerTick = daysPerTick / 24;

		if (daysPerTick <= 0.5f) {
			dayStep = 30;
			hourStep = 1;
		} else if (daysPerTick <= 1f) {
			monthStep = 1;
			hourStep = 1;
		} else if (daysPerTick <= 2f) {
			monthStep = 2;
			hourStep = 1;
		} else if (daysPerTick <= 3f) {
			monthStep = 3;
			hourStep = 1;
		} else if (daysPerTick <= 4f) {
			monthStep = 4;
			hourStep = 1;
		} else if (daysPerTick <= 6f) {
			monthStep = 6;
			hourStep = 1;
		} else if (daysPerTick <= 8f) {
			monthStep = 8;
			hourStep = 1;
		} else if (daysPerTick <= 12f) {
			monthStep = 12;
			hourStep = 1;
		} else {
			majorStart = majorStart.minusHours(majorStart.getHour());
			minorStart = majorStart;
			if (hoursPerTick <= 1f) {
				weekStep = 1;
			} else if (hoursPerTick <= 7f) {
				weekStep = 7;
				majorStart = majorStart.minusDays(majorStart.getDayOfWeek()-1);
			}

			millisStep = 1;
			minorStart = minorStart.minusDays(minorStart.getDayOfMonth()-1);
		}
		// The guard keeps the modulo from dividing by zero.
		if (monthStep > 0) {
			majorStart = majorStart.minusHours(majorStart.getHour()%monthStep);
		}

		if (minuteStep > 0) {
			minorStart = minorStart.minusHours(minorStart.getHour()%minuteStep);
		}
	}

	public Calendars nextMajorTick() {
		if (halfMonthStep > 0) {
			return majorStart.plusDays(DurationCalc.between(majorStart, majorStart.plusMonths(1)).getDays() / 2);
		} else if (weekStep == 1) {
			return majorStart.plusHours(12);
		}
		return majorStart;
	}

	public Calendars nextMinorTick() {
		if (millisStep > 0) {
			return minorStart.plusDays(DurationCalc.between(minorStart, minorStart.plusMonths(1)).getDays() / 2);
		} else if (hourStep == 1) {
			return minorStart.plusHours(12);
		}
		return minorStart;
	}
}
