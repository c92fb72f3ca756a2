// Stand-in for the archive server's client library: evaluates one SQL-like filter line of getDocumentList against a row.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grammar: or-groups of and-groups of "(…)" or comparisons "field[::varchar] op value[::varchar]".
 * op is = != < <= > >= ilike "not ilike"; value is 'text', a bare word or number, or a relative
 * date token [TOKEN+n] / [TOKEN-n]. "()" is true. Date fields compare as dates (ISO or the
 * MEDIUM/SHORT date of German or English), Numeric fields as numbers, all else as text.
 */
class EcoFilterEval {
	private static final Pattern RELATIVE = Pattern.compile("\\[\\s*([A-Z]+)\\s*([+-]?)\\s*(\\d*)\\s*\\]");
	private static final Locale[] LOCALES = { Locale.getDefault(), Locale.GERMANY, Locale.US, Locale.UK };
	private static final int[] STYLES = { DateFormat.MEDIUM, DateFormat.SHORT, DateFormat.LONG };

	private final String line;
	private final List<String> tokens;
	private final Map<String, LocalDate> dates = new HashMap<>();
	private Map<String, String> row;
	private Map<String, String> types;
	private int pos;

	EcoFilterEval(String line) throws EcoDMSException {
		this.line = line;
		this.tokens = tokenize(line);
	}

	boolean matches(Map<String, String> row, Map<String, String> types) throws EcoDMSException {
		this.row = row;
		this.types = types;
		pos = 0;
		if (tokens.isEmpty()) {
			return true;
		}
		boolean r = or();
		if (pos < tokens.size()) {
			throw bad();
		}
		return r;
	}

	private EcoDMSException bad() {
		return new EcoDMSException("Der Filter ist nicht lesbar: " + line);
	}

	private static List<String> tokenize(String s) throws EcoDMSException {
		List<String> t = new ArrayList<>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int e = i + 1;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '\'') {
				e = s.indexOf('\'', i + 1);
				if (e < 0) {
					throw new EcoDMSException("Der Filter ist nicht lesbar: " + s);
				}
				t.add(s.substring(i, e)); // kept with its opening quote, marking a literal
				i = e + 1;
				continue;
			} else if (c == '[') {
				e = s.indexOf(']', i) + 1;
				if (e == 0) {
					throw new EcoDMSException("Der Filter ist nicht lesbar: " + s);
				}
			} else if (s.startsWith("::", i)) {
				for (e = i + 2; e < s.length() && Character.isLetter(s.charAt(e)); e++) {
				}
				t.add("::");
				i = e;
				continue;
			} else if ("<>!=".indexOf(c) >= 0) {
				e = e < s.length() && s.charAt(e) == '=' ? e + 1 : e;
			} else if (c != '(' && c != ')') {
				for (e = i; e < s.length() && !Character.isWhitespace(s.charAt(e)) && "()'[<>!=:".indexOf(s.charAt(e)) < 0; e++) {
				}
				if (e == i) {
					throw new EcoDMSException("Der Filter ist nicht lesbar: " + s);
				}
			}
			t.add(s.substring(i, e));
			i = e;
		}
		return t;
	}

	private String next() throws EcoDMSException {
		if (pos >= tokens.size()) {
			throw bad();
		}
		return tokens.get(pos++);
	}

	private boolean peek(String s) {
		return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(s);
	}

	private boolean or() throws EcoDMSException {
		boolean r = and();
		while (peek("or")) {
			pos++;
			r |= and();
		}
		return r;
	}

	private boolean and() throws EcoDMSException {
		boolean r = primary();
		while (peek("and")) {
			pos++;
			r &= primary();
		}
		return r;
	}

	private boolean primary() throws EcoDMSException {
		if (peek("(")) {
			pos++;
			if (peek(")")) {
				pos++;
				return true;
			}
			boolean r = or();
			if (!")".equals(next())) {
				throw bad();
			}
			return r;
		}
		String left = next();
		if (peek("::")) {
			pos++;
		}
		String op = next().toLowerCase();
		if (op.equals("not")) {
			op = "not " + next().toLowerCase();
		}
		String right = next();
		if (peek("::")) {
			pos++;
		}
		return compare(left, op, right);
	}

	private boolean compare(String left, String op, String right) throws EcoDMSException {
		// stored values are compared in the form escapeValue gives the filter values
		String value = left.startsWith("'") ? left.substring(1) : row.containsKey(left) ? EcoHelper.escapeValue(row.get(left)) : num(left) != null ? left : "";
		String type = types.getOrDefault(left, "");
		if (right.startsWith("[")) {
			LocalDate[] range = relative(right);
			LocalDate d = date(value);
			return d == null ? op.equals("!=") : inRange(op, d, range[0], range[1]);
		}
		String other = right.startsWith("'") ? right.substring(1) : right;
		if (op.endsWith("like")) {
			boolean m = like(value, other);
			return op.startsWith("not") ? !m : m;
		}
		if (type.equals("Date") && date(other) != null) {
			LocalDate d = date(value);
			return d == null ? op.equals("!=") : cmp(op, d.compareTo(date(other)));
		}
		if (type.equals("Numeric") && num(other) != null) {
			BigDecimal n = num(value);
			return n == null ? op.equals("!=") : cmp(op, n.compareTo(num(other)));
		}
		return cmp(op, value.compareTo(other));
	}

	private boolean cmp(String op, int c) throws EcoDMSException {
		switch (op) {
		case "=":
			return c == 0;
		case "!=":
			return c != 0;
		case "<":
			return c < 0;
		case "<=":
			return c <= 0;
		case ">":
			return c > 0;
		case ">=":
			return c >= 0;
		default:
			throw bad();
		}
	}

	private boolean inRange(String op, LocalDate d, LocalDate start, LocalDate end) throws EcoDMSException {
		switch (op) {
		case "=":
			return !d.isBefore(start) && !d.isAfter(end);
		case "!=":
			return d.isBefore(start) || d.isAfter(end);
		case "<":
			return d.isBefore(start);
		case "<=":
			return !d.isAfter(end);
		case ">":
			return d.isAfter(end);
		case ">=":
			return !d.isBefore(start);
		default:
			throw bad();
		}
	}

	/** SQL ILIKE with % as the wildcard. */
	private static boolean like(String value, String pattern) {
		StringBuilder re = new StringBuilder();
		for (String part : pattern.split("%", -1)) {
			if (re.length() > 0) {
				re.append(".*");
			}
			re.append(Pattern.quote(part));
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(value).matches();
	}

	private static BigDecimal num(String s) {
		try {
			return new BigDecimal(s.trim().replace(',', '.'));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** ISO date, or a date in the MEDIUM/SHORT/LONG format of the default, German or English locale. */
	private LocalDate date(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		String v = s.trim();
		if (v.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			try {
				return LocalDate.parse(v.substring(0, 10));
			} catch (RuntimeException e) {
				return null;
			}
		}
		if (dates.containsKey(v)) {
			return dates.get(v);
		}
		LocalDate found = null;
		// first pass: the whole text must be a date; second pass: a date followed by a time
		for (int pass = 0; pass < 2 && found == null; pass++) {
			for (Locale loc : LOCALES) {
				for (int style : STYLES) {
					DateFormat df = DateFormat.getDateInstance(style, loc);
					df.setLenient(false);
					ParsePosition pp = new ParsePosition(0);
					Date d = df.parse(v, pp);
					if (found == null && d != null && (pass == 1 || pp.getIndex() == v.length())) {
						LocalDate ld = d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
						found = ld.getYear() > 1900 && ld.getYear() < 2200 ? ld : null;
					}
				}
			}
		}
		dates.put(v, found);
		return found;
	}

	/** [TOKEN±n]: a day (GESTERN, HEUTE, MORGEN, MONAT, JAHR) or a week, month, quarter or year shifted by n. */
	private LocalDate[] relative(String token) throws EcoDMSException {
		Matcher m = RELATIVE.matcher(token);
		if (!m.matches()) {
			throw bad();
		}
		int n = m.group(3).isEmpty() ? 0 : Integer.parseInt(m.group(3));
		n = "-".equals(m.group(2)) ? -n : n;
		LocalDate t = LocalDate.now();
		LocalDate week = t.with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()));
		LocalDate month = t.withDayOfMonth(1);
		LocalDate quarter = month.withMonth((t.getMonthValue() - 1) / 3 * 3 + 1);
		LocalDate year = t.withDayOfYear(1);
		switch (m.group(1)) {
		case "GESTERN":
			return range(t.plusDays(n - 1L), Period.ofDays(1));
		case "HEUTE":
			return range(t.plusDays(n), Period.ofDays(1));
		case "MORGEN":
			return range(t.plusDays(n + 1L), Period.ofDays(1));
		case "LETZTEWOCHE":
			return range(week.plusWeeks(n - 1L), Period.ofWeeks(1));
		case "DIESEWOCHE":
			return range(week.plusWeeks(n), Period.ofWeeks(1));
		case "NAECHSTEWOCHE":
			return range(week.plusWeeks(n + 1L), Period.ofWeeks(1));
		case "LETZTENMONAT":
			return range(month.plusMonths(n - 1L), Period.ofMonths(1));
		case "DIESENMONAT":
			return range(month.plusMonths(n), Period.ofMonths(1));
		case "NAECHSTENMONAT":
			return range(month.plusMonths(n + 1L), Period.ofMonths(1));
		case "LETZTESQUARTAL":
			return range(quarter.plusMonths(3L * (n - 1)), Period.ofMonths(3));
		case "DIESESQUARTAL":
			return range(quarter.plusMonths(3L * n), Period.ofMonths(3));
		case "NAECHSTESQUARTAL":
			return range(quarter.plusMonths(3L * (n + 1)), Period.ofMonths(3));
		case "LETZTESJAHR":
			return range(year.plusYears(n - 1L), Period.ofYears(1));
		case "DIESESJAHR":
			return range(year.plusYears(n), Period.ofYears(1));
		case "NAECHSTESJAHR":
			return range(year.plusYears(n + 1L), Period.ofYears(1));
		case "MONAT":
			return range(t.plusMonths(n), Period.ofDays(1));
		case "JAHR":
			return range(t.plusYears(n), Period.ofDays(1));
		default:
			throw bad();
		}
	}

	private static LocalDate[] range(LocalDate start, Period length) {
		return new LocalDate[] { start, start.plus(length).minusDays(1) };
	}
}
