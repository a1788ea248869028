/*
 * Static helpers for an Android app. They validate CPF numbers, phone numbers and e-mail
 * addresses, pad and split strings, format and parse dates in UTC, and look up resources, colours
 * and styled title spans. They also read a device identifier, wipe app data and build routing
 * intents. The class holds no mutable state, so calls can come in any order. Many methods catch
 * their own exceptions, report them to Sentry and return a fallback ("", null, 0, false or "erro")
 * instead of throwing. Callers must therefore check the returned value rather than rely on
 * exceptions.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import org.apache.http.util.EntityUtils;

import app.db.EnquadramentoDao;

import app.model2.RegistrationForm;

import gf.qapmultas.InitialSplashScreen;
import gf.qapmultas.PagamentoActivity;
import gf.qapmultas.R;
import gf.qapmultas.SplashScreen;

import io.sentry.Sentry;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.model.Term;
import app.util.SettingsStore;
import app.util.TypefaceSpanCompat;
import app.util.UserSession;

import org.apache.http.HttpResponse;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Every member is static and the class is abstract, so callers use it without creating an
 * instance.
 */
public abstract class AppUtils {

	/**
	 * Walks every network interface and each of its addresses in enumeration order. The parameter
	 * is not read.
	 */
	public static String getLocalIpAddress(Context c) {
		String ips = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					// The first non-loopback, non-wildcard address that InetAddressUtils accepts as IPv4 is
					// returned, so enumeration order decides. "" is returned when none qualifies
					// or on failure.
					if (!addr.isLoopbackAddress() && !addr.isAnyLocalAddress()) {
						String sAddr = addr.getHostAddress();
						if (InetAddressUtils.isIPv4Address(sAddr)) {
							return sAddr;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ips;
	}

	/**
	 * Resolves a drawable by resource name. Null, empty, "null" or "NULL" names, and names that
	 * resolve to 0 (not found), all yield defaultId.
	 */
	public static int getDrawableId(Context context, String name, int defaultId) {
		if (isNullOrEmpty(name)) {
			return (defaultId);
		}
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			id = defaultId;
		}
		return id;
	}

	public static int getMipmapId(Context context, String name) {
		return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
	}

	/**
	 * Returns 0 when neither name exists as a mipmap, because getIdentifier signals a missing
	 * resource with 0.
	 */
	public static int getMipmapIdWithFallback(Context context, String name, String fallback) {
		int image_index = getMipmapId(context, name);
		if (image_index == 0) {
			image_index = getMipmapId(context, fallback);
		}
		return image_index;
	}

	public static String getAppVersion(Context context) {
		return getVersion(context, false);
	}

	/**
	 * When waitingCollect is true this returns the versionName string. Otherwise it returns the
	 * numeric version code as decimal text, read through PackageInfoCompat so it also works on
	 * older APIs. Any lookup failure is reported to Sentry and yields "".
	 */
	public static String getVersion(Context context, Boolean waitingCollect) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (waitingCollect) {
				return pInfo.versionName;
			} else {
				return String.valueOf(PackageInfoCompat.getLongVersionCode(pInfo));
			}
		} catch (Exception ex) {
			Sentry.captureException(ex);
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * A present key mapped to null returns null, not the default. A non-String value fails the
	 * cast with ClassCastException.
	 */
	public static String mapValueOr(HashMap map, String key, String defaultValue) {
		if (map.containsKey(key)) {
			return (String) map.get(key);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Relies on Integer.parseInt. " 5", "3000000000" (int overflow), "1.0" and null all end in the
	 * catch and return false.
	 */
	public static boolean isInteger(String str) {
		boolean isValid = false;
		try {
			int temp = Integer.parseInt(str);
			isValid = true;
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Besides null and "", the literal texts "null" and "NULL" also count as empty. Values
	 * serialized from missing data are therefore treated as absent.
	 */
	public static final boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0 || value.equals("null") || value.equals("NULL");
	}

	/**
	 * The text each form contributes to the joined id list is its getAge() value.
	 */
	private static String toStringValue(RegistrationForm registrationForm) {
		return String.valueOf(registrationForm.getAge());
	}

	/**
	 * Returns "" for empty input, on devices below API 24 (no stream support) and when the lookup
	 * throws. Returns "-1" when the query runs but finds nothing. Otherwise it returns a
	 * comma-separated list such as "4,9,12".
	 */
	public static String queryJoinedCodes(Context context, String str) {
		String enquadramentoIDs = "";
		if (isNullOrEmpty(str)) {
			enquadramentoIDs = "";
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				EnquadramentoDao enquadramentosDao = null;
				try {
					try {
						enquadramentosDao = new EnquadramentoDao(context);
						enquadramentosDao.open();
						List<RegistrationForm> registrationForms = enquadramentosDao.listByMedidaIds(str);
						// The measure join gives an infraction once per matching measure; each id goes in once.
						enquadramentoIDs = registrationForms.stream().map(i -> AppUtils.toStringValue(i)).distinct().collect(Collectors.joining(","));
						// "-1" stands in for an empty result so a caller placing the list inside
						// an SQL IN clause still gets valid syntax.
						enquadramentoIDs = enquadramentoIDs.equals("") ? "-1" : enquadramentoIDs;
					} catch (Exception e) {
						Sentry.captureException(e);
						e.printStackTrace();
					}
				} finally {
					// The finally block closes the DAO on both the success and the failure path,
					// provided the constructor returned.
					if (enquadramentosDao != null) {
						enquadramentosDao.close();
					}
				}
			}
		}
		return enquadramentoIDs;
	}

	public static boolean isNumeric(String str) {
		// For example, "-3.5" and "42" match, while "3.", ".5" and "1e3" do not.
		return str != null && str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
	}

	/**
	 * Throws on null. It is only fed pieces produced by String.split, which are never null.
	 */
	private static boolean isNotEmpty(String string) {
		return !string.isEmpty();
	}

	/**
	 * The lambda hands back the same Iterator on every call, so the resulting Iterable can be
	 * traversed only once. A second for-each loop sees nothing.
	 */
	public static <T> Iterable<T> asIterable(Iterator<T> iterator) {
		return () -> {
			return iterator;
		};
	}

	/**
	 * Prepends zeros until the length reaches n. padLeft("7", 3) gives "007", and strings already
	 * n or longer come back unchanged. s must not be null.
	 */
	public static String padLeft(String s, int n) {
		String str = s;
		while (str.length() < n) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Builds a regex that matches the input regardless of accents. Each lowercase vowel or 'c'
	 * becomes a character class of its accented variants. Every other character is quoted
	 * literally, so uppercase letters only match themselves. For example, "sao" becomes
	 * "[cç]"-style classes for each of s? no: "s" is quoted and "a" and "o" become classes, so
	 * "são" and "sao" both match.
	 */
	public static String toAccentInsensitiveRegex(String input) {
		StringBuilder regex = new StringBuilder();

		// strip the accents from the input string
		String decomposed = stripAccents(input);

		// Characters that stripAccents removed entirely, such as non-Latin letters, add nothing to
		// the pattern.
		for (char c : decomposed.toCharArray()) {
			switch (c) {
				case 'a':
					regex.append("[").append("aàáâäã").append("]");
					break;

				case 'e':
					regex.append("[").append("eèéêë").append("]");
					break;

				case 'i':
					regex.append("[").append("iìíîï").append("]");
					break;

				case 'o':
					regex.append("[").append("oòóôõö").append("]");
					break;

				case 'u':
					regex.append("[").append("uùúûü").append("]");
					break;

				case 'c':
					regex.append("[").append("cç").append("]");
					break;

				default:
					regex.append(Pattern.quote(String.valueOf(c)));
					break;
			}
		}

		return regex.toString();
	}

	/**
	 * For example, "ação" decomposes to base letters plus combining marks, and the marks are
	 * dropped, giving "acao".
	 */
	public static String stripAccents(String input) {
		// decompose combined characters into separate elements
		String decomposed = Normalizer.normalize(input, Normalizer.Form.NFD);

		// remove all non-ASCII characters, which includes the separated accent marks
		return decomposed.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Appends zeros up to length n. padRight("5", 3) gives "500".
	 */
	public static String padRight(String s, int n) {
		String str = s;
		while (str.length() < n) {
			str = str + "0";
		}
		return str;
	}

	/**
	 * The delimiter is pasted into a regex unescaped, so characters like "." or "|" act as regex
	 * operators. Whitespace around each delimiter is absorbed. Example: " a , b,,c " with ","
	 * trims to "a , b,,c", splits into "a", "b", "", "c", and the empty piece is filtered out. The
	 * result is a fresh list; both branches produce the same result.
	 */
	public static List splitTrimmed(String str, String delimiter) {
		String delimiterRegex = "\\s*" + delimiter + "\\s*";
		List<String> strings = new ArrayList<String>();
		if (isNullOrEmpty(str)) {
			return strings;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Arrays.stream(str.trim().split(delimiterRegex)).filter(i -> isNotEmpty(i)).collect(Collectors.toList());
		} else {
			for (String s : str.trim().split(delimiterRegex)) {
				if (!s.isEmpty()) {
					strings.add(s);
				}
			}
			return strings;
		}
	}

	/**
	 * Cuts fixed-length pieces, and the last one may be shorter. "abcdefg" with length 3 gives
	 * "abc", "def", "g". An empty string gives an empty list. stringChunkLen must be positive.
	 */
	public static Collection splitIntoChunks(String str, int stringChunkLen) {
		List<String> strings = new ArrayList<String>();

		for (int i = 0; i * stringChunkLen < str.length(); i++) {
			strings.add(str.substring(i * stringChunkLen, Math.min((i + 1) * stringChunkLen, str.length())));
		}

		return strings;
	}

	/**
	 * The context is not consulted and false is returned. Every colour helper that calls this
	 * therefore takes its light-theme branch.
	 */
	public static Boolean isDarkMode(Context context) {
		Boolean isDarkTheme = false;

		return isDarkTheme;
	}

	/**
	 * Same styling as getStyledTitle with a fixed title word.
	 */
	public static SpannableString getAppTitle(Context c) {
		SpannableString text;
		if (AppUtils.isDarkMode(c)) {
			text = AppUtils.buildStyledTitle(c, "MULTAS", R.color.azulQAPDark, R.color.cinzaQAPDark);
		} else {
			text = AppUtils.buildStyledTitle(c, "MULTAS", R.color.azulQAP, R.color.cinzaQAP);
		}
		return text;
	}

	public static SpannableString getStyledTitle(Context c, String title) {
		SpannableString text;
		if (AppUtils.isDarkMode(c)) {
			text = AppUtils.buildStyledTitle(c, title, R.color.azulQAPDark, R.color.cinzaQAPDark);
		} else {
			text = AppUtils.buildStyledTitle(c, title, R.color.azulQAP, R.color.cinzaQAP);
		}
		return text;
	}

	public static String fillMessageTemplate(String msgModelo, Term p, Context context) {
		String msg;
		try {

			if (p.getTitle() == null) {
				p.setTitle(p.getWarningDate().split(" ")[0]);
			}

			// A blank or "null" title also falls back to that date token. If reading the title or
			// date throws, the catch substitutes "Colega".
			msg = msgModelo.replace("@@nome@@", (p.getTitle() == null || p.getTitle().equals("") || p.getTitle().equals("null") || p.getTitle().equals("NULL")) ? p.getWarningDate().split(" ")[0] : p.getTitle().toString());
		} catch (Exception ex) {
			msg = msgModelo.replace("@@nome@@", "Colega");
		}

		try {
			// Divides by 24, 60 and 60 in turn, i.e. by 86400. A value of 172800 becomes 2. If
			// this throws, "alguns" is used instead.
			msg = msg.replace("@@dias@@", String.valueOf((p.getDaysRemaining() / 24 / 60 / 60)));
		} catch (Exception ex) {
			msg = msg.replace("@@dias@@", "alguns");
		}

		// Unlike the other two placeholders, this replacement has no fallback. A null comment
		// makes String.replace throw.
		return msg.replace("@@plano@@", p.getComment());
	}

	/**
	 * A null bundle gives an empty map. Otherwise each key is copied with its value as stored, so
	 * values are shared, not cloned.
	 */
	public static Map bundleToMap(Bundle extras) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (extras == null) {
			return map;
		}

		Set<String> ks = extras.keySet();
		Iterator<String> iterator = ks.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			map.put(key, extras.get(key));
		}
		return map;
	}

	/**
	 * Strips non-digits, then requires exactly 11 digits that are not all the same. The last two
	 * digits must equal the check digits computed from the first nine and then from those nine
	 * plus the first check digit. Example: 111444777 gives check digit 3, then 1114447773 gives 5,
	 * so "111.444.777-35" is valid.
	 */
	public static boolean isValidCpf(String cpf) {
		if (isNullOrEmpty(cpf)) {
			return false;
		}
		cpf = cpf.replaceAll("[^0-9]", "");
		if (cpf.length() != 11 || cpf.matches("^(.)\\1+$")) {
			return false;
		}
		final int digit1 = AppUtils.cpfCheckDigit(cpf.substring(0, 9));
		final int digit2 = AppUtils.cpfCheckDigit(cpf.substring(0, 9) + digit1);
		return cpf.equals(cpf.substring(0, 9) + digit1 + digit2);
	}

	/**
	 * Weights 11 down to 2. A 9-digit input uses the last nine (10..2), and a 10-digit input uses
	 * all ten (11..2).
	 */
	private static final int[] CpfWeights = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

	/**
	 * Multiplies each digit by its weight and takes 11 minus the sum mod 11. For "111444777" the
	 * sum is 162, 162 % 11 = 8, and 11 - 8 = 3. Remainders 0 and 1 would give 11 or 10, and those
	 * map to 0.
	 */
	private static int cpfCheckDigit(String s) {
		int sum = 0;
		for (int i = s.length() - 1; i >= 0; i--) {
			int d = Integer.parseInt(s.substring(i, i + 1));
			sum += d * AppUtils.CpfWeights[AppUtils.CpfWeights.length - s.length() + i];
		}
		int digit = 11 - sum % 11;
		if (digit <= 9) {
			return digit;
		} else {
			return 0;
		}
	}

	public static boolean isValidPhone(String phone) {
		// Only two layouts pass this gate: "(DD) 9XXXX-XXXX", where the digit after the 9 is 1-9,
		// and "(DD) XXXX-XXXX" starting with 2-5. The exact single space and hyphen are required.
		if (!phone.matches("\\([0-9]{2}\\)\\s9[1-9][0-9]{3}\\-[0-9]{4}")) {
			if (!phone.matches("\\([0-9]{2}\\)\\s[2-5][0-9]{3}\\-[0-9]{4}")) {
				return false;
			}
		}

		try {
			boolean valid = false;
			phone = phone.replaceAll("[^0-9]", "");
			// The first two digits form the area code and the remaining 8 or 9 digits the
			// subscriber number. A subscriber number made of one repeated digit is rejected.
			final int DDD = Integer.parseInt(phone.substring(0, 2));
			final String Fone = phone.substring(2);
			if (!(Fone.length() == 8 || Fone.length() == 9) || Fone.matches("^(.)\\1+$")) {
				return false;
			} else if (DDD <= 10) {
				return false;
			} else if ((DDD % 10) == 0) {
				return false;
			} else if ((DDD == 23 || DDD == 25 || DDD == 26 || DDD == 29 || DDD == 36 || DDD == 39)) {
				//Valor não atribuído
				return false;
			} else if ((DDD >= 56 && DDD <= 59)) {
				return false;
			} else if ((DDD == 72 || DDD == 76 || DDD == 78 || DDD > 99)) {
				return false;
			} else {
				valid = true;
			}

			return valid;
		} catch (Exception ex) {
			return false;
		}

	}

	public static boolean isValidEmail(String email) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.find();
	}

	/**
	 * Appends a fixed suffix before hashing and encodes the text with the platform default
	 * charset. The result is formatted as exactly 64 lowercase hex digits, so leading zero bytes
	 * are kept. Failure returns "erro".
	 */
	public static String sha256Hex(String base) {
		try {
			base = base + "SALT_PLACEHOLDER";
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(base.getBytes());
			return String.format("%064x", new BigInteger(1, digest.digest()));
		} catch (Exception ex) {
			Sentry.captureException(ex);
			ex.printStackTrace();
			return "erro";
		}
	}

	/**
	 * Prefixes the title with a fixed three-character tag. On API 26 and later, characters 0-3 get
	 * prefixColor and the arquive font, and the title part gets suffixColor and the dubai font.
	 * Older APIs, or any failure such as a missing font, yield the same text without spans.
	 */
	public static SpannableString buildStyledTitle(Context c, String title, int prefixColor, int suffixColor) {
		SpannableString text;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				Typeface dubai = c.getResources().getFont(R.font.dubai);
				Typeface arquive = c.getResources().getFont(R.font.arquive);

				String phrase = "QAP" + title;
				text = new SpannableString(phrase);

				text.setSpan(new ForegroundColorSpan(c
								.getResources().getColor(prefixColor)),
						0, 3, 0);

				text.setSpan(new ForegroundColorSpan(c
								.getResources().getColor(suffixColor)),
						3, title.length() + 3, 0);

				text.setSpan(new TypefaceSpanCompat("", dubai),
						3, title.length() + 3, 0);

				text.setSpan(new TypefaceSpanCompat("", arquive),
						0, 3, 0);

			} else {
				String phrase = "QAP" + title;
				text = new SpannableString(phrase);
			}
		} catch (Exception ex) {
			Sentry.captureException(ex);
			ex.printStackTrace();
			String phrase = "QAP" + title;
			text = new SpannableString(phrase);
		}

		return text;
	}

	/**
	 * Uses the system display density and truncates. 10 at density 2.75 gives 27.5, which becomes
	 * 27.
	 */
	public static int scaleByDensity(int px) {
		return (int) (px * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Converts dp to pixels with the given context's display metrics, truncating the fractional
	 * part.
	 */
	public static int dpToPx(Context c, int px) {
		Resources r = c.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
	}

	/**
	 * Returns null when the text is not valid Base64 (the decode throws). It also returns null
	 * when the bytes are not a decodable image, because BitmapFactory returns null then.
	 */
	public static Bitmap decodeBase64Bitmap(String sig) {
		try {
			byte[] decodedString1 = Base64.decode(sig, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
		} catch (Exception ex) {
			Sentry.captureException(ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Any unparsable input, including null, "12a" or an int overflow, yields 0, the same as "0".
	 */
	public static int parseIntOrZero(String digits) {
		int finalI = 0;
		try {
			finalI = Integer.parseInt(digits, 10);
		} catch (Exception ex) {

		}
		return finalI;
	}

	/**
	 * Each call creates its own SimpleDateFormat because that class is not thread-safe. The UTC
	 * zone makes the text independent of the device time zone.
	 */
	public static String formatUtcDateTime(Date d) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(d);
	}

	public static String formatUtcDate(Date d, String pattern) {
		DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(d);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" as UTC, the inverse of formatUtcDateTime. Malformed text throws
	 * ParseException to the caller.
	 */
	public static Date parseUtcDateTime(String s) throws ParseException {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.parse(s);
	}

	public static Date parseUtcDate(String s, String pattern) throws ParseException {
		DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.parse(s);
	}

	/**
	 * UTF-8 is always supported by Java, so in practice the null branch is not reached. A '+' in
	 * the input decodes to a space.
	 */
	public static String urlDecode(String string) {
		try {
			return URLDecoder.decode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Deletes depth-first, with children before their directory. Deletion stops at the first child
	 * that fails, leaving later entries in place. fileOrDirectory must not be null.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			String[] list = fileOrDirectory.list();
			for (int i = 0; i < list.length; i++) {
				boolean success = deleteRecursive(new File(fileOrDirectory, list[i]));
				if (!success) return false;
			}


		}
		Log.i("TAG", "File " + fileOrDirectory.getAbsolutePath() + " DELETED ");
		return fileOrDirectory.delete();
	}

	public static long daysSince(Date d) {
		return daysBetween(d, new Date());
	}

	/**
	 * Rounds the fractional day count up. 25 hours gives 1.04, which becomes 2, and half a day
	 * backwards gives -0.5, which becomes 0. A null date is reported and yields 0.
	 */
	public static long daysBetween(Date firstDate, Date mostRecentDate) {
		double days = 0;
		try {
			days = (mostRecentDate.getTime() -
					firstDate.getTime())
					/
					(24 * 60 * 60 * 1000.0);
			days = Math.ceil(days);

			return (long) days;
		} catch (Exception ex) {
			Sentry.captureException(ex);
			ex.printStackTrace();
			return 0;
		}
	}

	/**
	 * Also rounds up, so 1500 ms gives 2 seconds.
	 */
	public static long secondsBetween(Date firstDate, Date mostRecentDate) {
		double seconds = 0;
		try {
			seconds = (mostRecentDate.getTime() -
					firstDate.getTime())
					/
					(1000.0);
			seconds = Math.ceil(seconds);

			return (long) seconds;
		} catch (Exception ex) {
			Sentry.captureException(ex);
			ex.printStackTrace();
			return 0;
		}
	}

	public static String urlEncode(String string) {
		try {
			return URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String currentTimeMillisString() {
		return String.valueOf(Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Reads the year from the last "/" field. Values of 1000 or more are kept. Smaller values are
	 * pivoted on the current year's last two digits Y: with Y = 30, a field of 24 becomes 2024 and
	 * 45 becomes 1945. A non-numeric field throws NumberFormatException.
	 */
	public static int parseYearFromDate(String date) {
		String v = date.split("/")[date.split("/").length - 1];
		int year = Integer.parseInt(v);

		if (year < 1000) {
			if (year <= (Calendar.getInstance().get(Calendar.YEAR) - 2000)) {
				year += 2000;
			} else {
				year += 1900;
			}
		}
		return year;
	}

	/**
	 * Maps a code between two numbering ranges with two lookup tables. When i is at least
	 * biggestCode, toBigger is tried first, and codes above 194 that are not in it are scaled by
	 * 0.93. Otherwise toSmaller is preferred, then toBigger. Examples: (50, 40) gives 43; (10, 40)
	 * gives 17; (200, 150) gives (int)186.0 = 186.
	 */
	public static int mapCode(int i, int biggestCode) {

		HashMap<Integer, Integer> toBigger = new HashMap<>();
		// translation table for codes of the larger numbering range
		toBigger.put(27, 20);
		toBigger.put(28, 21);
		toBigger.put(29, 22);
		toBigger.put(30, 23);
		toBigger.put(31, 24);
		toBigger.put(32, 25);
		toBigger.put(33, 26);
		toBigger.put(34, 27);
		toBigger.put(35, 28);
		toBigger.put(36, 29);
		toBigger.put(37, 30);
		toBigger.put(38, 31);
		toBigger.put(39, 32);
		toBigger.put(40, 33);
		toBigger.put(41, 34);
		toBigger.put(42, 35);
		toBigger.put(43, 36);
		toBigger.put(44, 37);
		toBigger.put(45, 38);
		toBigger.put(46, 39);
		toBigger.put(47, 40);
		toBigger.put(48, 41);
		toBigger.put(49, 42);
		toBigger.put(50, 43);
		toBigger.put(51, 44);
		toBigger.put(52, 45);
		toBigger.put(53, 46);
		toBigger.put(54, 47);
		toBigger.put(55, 48);
		toBigger.put(56, 49);
		toBigger.put(57, 50);
		toBigger.put(58, 51);
		toBigger.put(59, 52);
		toBigger.put(60, 53);
		toBigger.put(61, 54);
		toBigger.put(62, 55);
		toBigger.put(63, 56);
		toBigger.put(64, 57);
		toBigger.put(65, 58);
		toBigger.put(66, 59);
		toBigger.put(67, 60);
		toBigger.put(68, 61);
		toBigger.put(69, 62);
		toBigger.put(70, 63);
		toBigger.put(71, 64);
		toBigger.put(72, 65);
		toBigger.put(73, 66);
		toBigger.put(74, 67);
		toBigger.put(75, 68);
		toBigger.put(76, 69);
		toBigger.put(77, 70);
		toBigger.put(78, 71);
		toBigger.put(79, 72);
		toBigger.put(80, 73);
		toBigger.put(81, 74);
		toBigger.put(82, 75);
		toBigger.put(83, 76);
		toBigger.put(84, 77);
		toBigger.put(85, 78);
		toBigger.put(86, 79);
		toBigger.put(87, 80);
		toBigger.put(88, 81);
		toBigger.put(89, 82);
		toBigger.put(90, 83);
		toBigger.put(91, 84);
		toBigger.put(92, 85);
		toBigger.put(93, 86);
		toBigger.put(94, 87);
		toBigger.put(95, 88);
		toBigger.put(96, 89);
		toBigger.put(97, 90);
		toBigger.put(98, 91);
		toBigger.put(99, 92);
		toBigger.put(100, 93);
		toBigger.put(101, 94);
		toBigger.put(102, 95);
		toBigger.put(103, 96);
		toBigger.put(104, 97);
		toBigger.put(105, 98);
		toBigger.put(106, 99);
		toBigger.put(107, 100);
		// 107 and 108 map to the same value, as do the other repeated targets further down, so
		// this table cannot be inverted uniquely.
		toBigger.put(108, 100);
		toBigger.put(109, 101);
		toBigger.put(110, 102);
		toBigger.put(111, 103);
		toBigger.put(112, 104);
		toBigger.put(113, 105);
		toBigger.put(114, 106);
		toBigger.put(115, 107);
		toBigger.put(116, 108);
		toBigger.put(117, 109);
		toBigger.put(118, 110);
		toBigger.put(119, 111);
		toBigger.put(120, 112);
		toBigger.put(121, 113);
		toBigger.put(122, 113);
		toBigger.put(123, 114);
		toBigger.put(124, 115);
		toBigger.put(125, 116);
		toBigger.put(126, 117);
		toBigger.put(127, 118);
		toBigger.put(128, 119);
		toBigger.put(129, 120);
		toBigger.put(130, 121);
		toBigger.put(131, 122);
		toBigger.put(132, 123);
		toBigger.put(133, 124);
		toBigger.put(134, 125);
		toBigger.put(135, 126);
		toBigger.put(136, 126);
		toBigger.put(137, 127);
		toBigger.put(138, 128);
		toBigger.put(139, 129);
		toBigger.put(140, 130);
		toBigger.put(141, 131);
		toBigger.put(142, 132);
		toBigger.put(143, 133);
		toBigger.put(144, 134);
		toBigger.put(145, 135);
		toBigger.put(146, 136);
		toBigger.put(147, 137);
		toBigger.put(148, 138);
		toBigger.put(149, 139);
		toBigger.put(150, 140);
		toBigger.put(151, 140);
		toBigger.put(152, 141);
		toBigger.put(153, 142);
		toBigger.put(154, 143);
		toBigger.put(155, 144);
		toBigger.put(156, 145);
		toBigger.put(157, 146);
		toBigger.put(158, 147);
		toBigger.put(159, 148);
		toBigger.put(160, 149);
		toBigger.put(161, 150);
		toBigger.put(162, 151);
		toBigger.put(163, 152);
		toBigger.put(164, 153);
		toBigger.put(165, 153);
		toBigger.put(166, 154);
		toBigger.put(167, 155);
		toBigger.put(168, 156);
		toBigger.put(169, 157);
		toBigger.put(170, 158);
		toBigger.put(171, 159);
		toBigger.put(172, 160);
		toBigger.put(173, 161);
		toBigger.put(174, 162);
		toBigger.put(175, 163);
		toBigger.put(176, 164);
		toBigger.put(177, 165);
		toBigger.put(178, 166);
		toBigger.put(179, 166);
		toBigger.put(180, 167);
		toBigger.put(181, 168);
		toBigger.put(182, 169);
		toBigger.put(183, 170);
		toBigger.put(184, 171);
		toBigger.put(185, 172);
		toBigger.put(186, 173);
		toBigger.put(187, 174);
		toBigger.put(188, 175);
		toBigger.put(189, 176);
		toBigger.put(190, 177);
		toBigger.put(191, 178);
		toBigger.put(192, 179);
		toBigger.put(193, 179);
		toBigger.put(194, 180);

		// Each entry adds 7, covering 1 to 60.
		HashMap<Integer, Integer> toSmaller = new HashMap<>();

		toSmaller.put(1, 8);
		toSmaller.put(2, 9);
		toSmaller.put(3, 10);
		toSmaller.put(4, 11);
		toSmaller.put(5, 12);
		toSmaller.put(6, 13);
		toSmaller.put(7, 14);
		toSmaller.put(8, 15);
		toSmaller.put(9, 16);
		toSmaller.put(10, 17);
		toSmaller.put(11, 18);
		toSmaller.put(12, 19);
		toSmaller.put(13, 20);
		toSmaller.put(14, 21);
		toSmaller.put(15, 22);
		toSmaller.put(16, 23);
		toSmaller.put(17, 24);
		toSmaller.put(18, 25);
		toSmaller.put(19, 26);
		toSmaller.put(20, 27);
		toSmaller.put(21, 28);
		toSmaller.put(22, 29);
		toSmaller.put(23, 30);
		toSmaller.put(24, 31);
		toSmaller.put(25, 32);
		toSmaller.put(26, 33);
		toSmaller.put(27, 34);
		toSmaller.put(28, 35);
		toSmaller.put(29, 36);
		toSmaller.put(30, 37);
		toSmaller.put(31, 38);
		toSmaller.put(32, 39);
		toSmaller.put(33, 40);
		toSmaller.put(34, 41);
		toSmaller.put(35, 42);
		toSmaller.put(36, 43);
		toSmaller.put(37, 44);
		toSmaller.put(38, 45);
		toSmaller.put(39, 46);
		toSmaller.put(40, 47);
		toSmaller.put(41, 48);
		toSmaller.put(42, 49);
		toSmaller.put(43, 50);
		toSmaller.put(44, 51);
		toSmaller.put(45, 52);
		toSmaller.put(46, 53);
		toSmaller.put(47, 54);
		toSmaller.put(48, 55);
		toSmaller.put(49, 56);
		toSmaller.put(50, 57);
		toSmaller.put(51, 58);
		toSmaller.put(52, 59);
		toSmaller.put(53, 60);
		toSmaller.put(54, 61);
		toSmaller.put(55, 62);
		toSmaller.put(56, 63);
		toSmaller.put(57, 64);
		toSmaller.put(58, 65);
		toSmaller.put(59, 66);
		toSmaller.put(60, 67);

		if (i >= biggestCode) {
			if (toBigger.containsKey(i)) {
				return toBigger.get(i);
			} else if (i > 194) {
				return (int) (i * 0.93);
			}
		}
		if ((i <= biggestCode * 0.5) && toSmaller.containsKey(i)) {
			return toSmaller.get(i);
		} else {
			if (toSmaller.containsKey(i)) {
				return toSmaller.get(i);
			} else {
				return toBigger.get(i);
			}
		}
	}

	/**
	 * Trims and uppercases with the default locale, then matches each severity label with or
	 * without the "NATUREZA " prefix, including accented forms. Empty or unrecognized labels get
	 * the no-severity colour.
	 */
	public static int getGravityColor(Context context, String gravity) {
		int color = 0;
		if (isNullOrEmpty(gravity)) {
			color = isDarkMode(context) ? context.getResources().getColor(R.color.semGravidadeDark) : context.getResources().getColor(R.color.semGravidade);
		} else {
			switch (gravity.toUpperCase().trim()) {
				case "GRAVE":
				case "NATUREZA GRAVE":
					color = isDarkMode(context) ? context.getResources().getColor(R.color.graveDark) : context.getResources().getColor(R.color.grave);
					break;
				case "GRAVÍSSIMA":
				case "NATUREZA GRAVÍSSIMA":
					color = isDarkMode(context) ? context.getResources().getColor(R.color.gravissimaDark) : context.getResources().getColor(R.color.gravissima);
					break;
				case "MÉDIA":
				case "NATUREZA MÉDIA":
					color = isDarkMode(context) ? context.getResources().getColor(R.color.mediaDark) : context.getResources().getColor(R.color.media);
					break;
				case "LEVE":
				case "NATUREZA LEVE":
					color = isDarkMode(context) ? context.getResources().getColor(R.color.leveDark) : context.getResources().getColor(R.color.leve);
					break;
				default:
					color = isDarkMode(context) ? context.getResources().getColor(R.color.semGravidadeDark) : context.getResources().getColor(R.color.semGravidade);
					break;
			}
		}
		return color;
	}

	/**
	 * Groups status labels into three colour families. Null, empty or unlisted statuses fall back
	 * to the default status colour.
	 */
	public static int getStatusColor(Context context, String status) {
		int color = 0;
		if (isNullOrEmpty(status)) {
			color = isDarkMode(context) ? context.getResources().getColor(R.color.statusDefaultDark) : context.getResources().getColor(R.color.statusDefault);
		} else {
			switch (status.toUpperCase().trim()) {
				case "PENDENTE":
				case "SUSPENSA":
					color = isDarkMode(context) ? context.getResources().getColor(R.color.statusLaranjaDark) : context.getResources().getColor(R.color.statusLaranja);
					break;
				case "EM VIGOR":
				case "PUBLICADA":
					color = isDarkMode(context) ? context.getResources().getColor(R.color.statusVerdeDark) : context.getResources().getColor(R.color.statusVerde);
					break;
				case "NULA":
				case "ANULADA":
				case "REVOGADA":
				case "CANCELADA":
				case "EXTINTA":
				case "INSUBSISTENTE":
				case "SEM EFEITO":
					color = isDarkMode(context) ? context.getResources().getColor(R.color.statusVermelhoDark) : context.getResources().getColor(R.color.statusVermelho);
					break;
				default:
					color = isDarkMode(context) ? context.getResources().getColor(R.color.statusDefaultDark) : context.getResources().getColor(R.color.statusDefault);
					break;
			}
		}
		return color;
	}

	/**
	 * Reads the whole response entity as UTF-8 text. Failures are reported to Sentry and return
	 * null.
	 */
	public static String decodeBody(HttpResponse body) {
		try {

			return EntityUtils.toString(body.getEntity(), "UTF-8");
		} catch (Exception e) {
			Sentry.captureException(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The parent of the cache directory is the app's private data directory. Every entry there
	 * except "lib" is deleted, and then stored preferences are cleared. Each entry is deleted
	 * independently, so one failure does not stop the others.
	 */
	public static void clearAppData(Context context) {
		File cacheDir = context.getCacheDir();
		File path = new File(cacheDir.getParent());
		if (path.exists()) {
			String[] fileNames = path.list();
			for (String fileName : fileNames) {
				if (!fileName.equals("lib")) {
					deleteRecursive(new File(path, fileName));
					Log.i("TAG", "File /data/data/APP_PACKAGE/" + fileName + " DELETED ");
				}
			}
		}

		SettingsStore.clearPreferences(context);
	}

	/**
	 * The hardware identifier is read only when READ_PHONE_STATE is granted. getImei is used on
	 * API 26 and later, getDeviceId before that. Any exception from these calls is swallowed and
	 * treated as no value.
	 */
	public static String getDeviceImei(Context context) {
		String imeiNumber = "";

		TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					imeiNumber = telephonyManager.getImei();
				} else {
					imeiNumber = telephonyManager.getDeviceId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// fall back to the ANDROID_ID when no IMEI is available
		if (isNullOrEmpty(imeiNumber)) {
			try {
				imeiNumber = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		// The chosen value is stored under the "imei" key even when both sources failed.
		SettingsStore.savePreference(context, "imei", imeiNumber);

		return imeiNumber;
	}

	/**
	 * "pagamento" opens the payment screen with internalAccess set. Every other action, including
	 * "refresh", opens the initial splash screen. A null action throws, because a switch on a
	 * String dereferences it.
	 */
	public static Intent buildActionIntent(Context context, String action) {
		switch (action) {
			case "pagamento":
				return new Intent(context, PagamentoActivity.class).putExtra("internalAccess", true);
			case "refresh":
				return new Intent(context, InitialSplashScreen.class);
			default:
				return new Intent(context, InitialSplashScreen.class);
		}
	}

	/**
	 * Routes straight to buildActionIntent only when data is empty and the stored user has no
	 * token. Otherwise it hands both values to SplashScreen as "id_action" and "action" extras.
	 * data must not be null.
	 */
	public static Intent buildSplashIntent(Context context, String action, String data) {
		if (data.equals("") && new UserSession(context).getUser().getToken() == null) {
			return buildActionIntent(context, action);
		} else {
			return new Intent(context, SplashScreen.class).putExtra("id_action", data).putExtra("action", action);
		}
	}
}
