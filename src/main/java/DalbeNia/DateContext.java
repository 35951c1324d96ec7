package DalbeNia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;

/**
 * A wall-clock date and time counted in ticks of 100 ns from 0001-01-01 00:00:00. Format
 * patterns use yyyy, MM, dd, HH, mm, ss, f (fraction digits, fixed) and F (fraction digits with
 * trailing zeros trimmed, the '.' before them dropped when none remain).
 */
public class DateContext {
	private static final LocalDateTime START = LocalDateTime.of(1, 1, 1, 0, 0);
	private static final long TICKS_PER_SECOND = 10000000L;
	private static final String[] DATE_PATTERNS = { "uuuu-M-d", "uuuu/M/d", "M/d/uuuu", "d.M.uuuu", "MMM d, uuuu", "d MMM uuuu" };

	private LocalDateTime value;

	public DateContext() {
		this(START);
	}

	private DateContext(LocalDateTime value) {
		this.value = value;
	}

	/**
	 * From ticks of the UTC wall clock; local turns it into the machine's own time zone. utc marks
	 * a value that was read as UTC, which these ticks always are.
	 */
	public DateContext(long ticks, boolean local, boolean utc) {
		this(toLocal(START.plusSeconds(ticks / TICKS_PER_SECOND).plusNanos((ticks % TICKS_PER_SECOND) * 100), local));
	}

	public DateContext(int year, int month, int day, int hour, int minute, int second) {
		this(LocalDateTime.of(year, month, day, hour, minute, second));
	}

	public static DateContext now() {
		return new DateContext(LocalDateTime.now());
	}

	/**
	 * From seconds since 1970-01-01 UTC; local turns it into the machine's own time zone.
	 */
	public static DateContext fromSeconds(long seconds, boolean local) {
		return new DateContext(toLocal(LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC), local));
	}

	private static LocalDateTime toLocal(LocalDateTime utc, boolean local) {
		return local ? utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime() : utc;
	}

	public long getTicks() {
		return ChronoUnit.SECONDS.between(START, value) * TICKS_PER_SECOND + value.getNano() / 100;
	}

	public int getHour() {
		return value.getHour();
	}

	public int getMinute() {
		return value.getMinute();
	}

	public int getSecond() {
		return value.getSecond();
	}

	public String format(String pattern) {
		StringBuilder out = new StringBuilder();
		String fraction = String.format("%07d", value.getNano() / 100);
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int n = 1;
			while (i + n < pattern.length() && pattern.charAt(i + n) == c) n++;
			switch (c) {
				case 'y': out.append(n == 2 ? pad(value.getYear() % 100, 2) : pad(value.getYear(), n)); break;
				case 'M': out.append(pad(value.getMonthValue(), n)); break;
				case 'd': out.append(pad(value.getDayOfMonth(), n)); break;
				case 'H': out.append(pad(value.getHour(), n)); break;
				case 'm': out.append(pad(value.getMinute(), n)); break;
				case 's': out.append(pad(value.getSecond(), n)); break;
				case 'f': out.append(fraction, 0, Math.min(n, 7)); break;
				case 'F':
					String digits = fraction.substring(0, Math.min(n, 7)).replaceAll("0+$", "");
					if (digits.isEmpty() && out.length() > 0 && out.charAt(out.length() - 1) == '.') {
						out.setLength(out.length() - 1);
					}
					out.append(digits);
					break;
				default: for (int k = 0; k < n; k++) out.append(c);
			}
			i += n;
		}
		return out.toString();
	}

	private static String pad(int number, int width) {
		String text = Integer.toString(number);
		while (text.length() < width) text = "0" + text;
		return text;
	}

	@Override
	public String toString() {
		return format("yyyy-MM-dd HH:mm:ss.FFFFFF");
	}

	/**
	 * Reads a date, a date and time ('T' or a space between, seconds and fraction optional, an
	 * offset ignored) or a time alone, which falls on today's date.
	 */
	public DateContext parse(String text) throws CoreException {
		String trimmed = text == null ? "" : text.trim();
		for (String datePattern : DATE_PATTERNS) {
			DateTimeFormatter fmt = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(datePattern)
				.optionalStart().appendPattern("['T'][ ]").append(timeFormat()).optionalEnd()
				.optionalStart().appendPattern("[ ]").appendOffset("+HH:MM", "Z").optionalEnd()
				.toFormatter(java.util.Locale.US).withResolverStyle(ResolverStyle.STRICT);
			try {
				return of(fmt.parse(trimmed));
			} catch (Exception e) {
				// next pattern
			}
		}
		try {
			return new DateContext(LocalDate.now().atTime(LocalTime.from(new DateTimeFormatterBuilder().append(timeFormat()).toFormatter().withResolverStyle(ResolverStyle.STRICT).parse(trimmed))));
		} catch (Exception e) {
			throw new CoreException("DateContext", "Invalid date value: " + text);
		}
	}

	private static DateTimeFormatter timeFormat() {
		return new DateTimeFormatterBuilder().appendPattern("H:mm").optionalStart().appendPattern(":ss")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd().optionalEnd().toFormatter();
	}

	private static DateContext of(TemporalAccessor parsed) {
		LocalDate date = LocalDate.from(parsed);
		return new DateContext(parsed.isSupported(ChronoField.HOUR_OF_DAY) ? date.atTime(LocalTime.from(parsed)) : date.atStartOfDay());
	}

	/**
	 * Reads the text in exactly the given format (yyyy, MM, dd, HH, mm, ss, fff, tt).
	 */
	public DateContext parseExact(String text, String format) throws CoreException {
		try {
			String pattern = format.replace('y', 'u').replace('f', 'S').replace("tt", "a");
			return of(DateTimeFormatter.ofPattern(pattern, java.util.Locale.US).withResolverStyle(ResolverStyle.STRICT).parse(text));
		} catch (Exception e) {
			throw new CoreException("DateContext", "The value " + text + " does not match the format " + format + ".");
		}
	}

	public int getDay() {
		return value.getDayOfMonth();
	}

	/**
	 * The same value as an instant: the wall clock is taken as UTC.
	 */
	public DateContext toInstant() {
		return this;
	}

	/**
	 * The instant in this class's unit: ticks of 100 ns since 0001-01-01 00:00:00 UTC.
	 */
	public long toUtcTicks() {
		return getTicks();
	}
}
