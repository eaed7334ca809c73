/*
 * Static helpers shared by the viewer: HTML-to-text cleanup, map merging, file and stream copying,
 * MD5 hex digests of files and streams, date/epoch conversion, cursor-row conversion, and SQL text
 * for log output. The methods are stateless, apart from the constant hex digit table. Some build
 * on each other: getMD5Hash(File) and compareStream feed streams to getMD5Hash(InputStream), and
 * toString reads through readAllBytes, which uses copyAllBytes. Both date methods fall back to a
 * default pattern through isNullOrEmpty.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewerLib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class Toolkit
{
	private static final String TAG = "Toolkit";
	
	/**
	 * Lower-case hex digits indexed by nibble value 0–15, used to render digest bytes.
	 */
	private static char[] hexDigits = "0123456789abcdef".toCharArray();

	public static String CleanHTML(String html) {
		// Jsoup first keeps only basic-whitelist markup, then parsing that and taking text() drops
		// every remaining tag. The result is plain text.
		return Jsoup.parse(Jsoup.clean(html, Whitelist.basic())).text();
	}

	/**
	 * Mutates and returns b, copying in only the keys of a that b lacks, so on duplicate keys b's
	 * value wins. For example, a={1:x,2:y} and b={2:z} give b={1:x,2:z}.
	 */
	public static <K, V> TreeMap<K, V> combine(TreeMap<K, V> a, TreeMap<K, V> b) {
		for(Map.Entry<K, V> e : a.entrySet())
			if(!b.containsKey(e.getKey()))
				b.put(e.getKey(), e.getValue());
		return b;
	}

	public static boolean copy(File src, File dest)
	{
		boolean result = false;
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int len;
			// Loops while read returns a positive count. The result becomes true only after the
			// whole copy and both closes succeed; any IO failure is printed and leaves false.
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			is.close();
			os.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int compareStream(InputStream s1, InputStream s2)
			throws IOException {

		// Compares hex digests rather than bytes, so the result is 0 when both streams hash alike.
		// Each stream is read to its end, or rewound if it supports mark.
		return getMD5Hash(s1).compareToIgnoreCase(getMD5Hash(s2));
	}
	
	public static String convertLangCodeToString(Context context, CharSequence langcode) {
		// Maps each of twelve language codes to entries 0–11 of the content_lang array by equals.
		// Any other code yields an empty string.
		return langcode.equals("hu") ? context.getResources().getStringArray(R.array.content_lang)[0] :
			langcode.equals("en") ? context.getResources().getStringArray(R.array.content_lang)[1] :
			langcode.equals("de") ? context.getResources().getStringArray(R.array.content_lang)[2] :
			langcode.equals("es") ? context.getResources().getStringArray(R.array.content_lang)[3] :
			langcode.equals("fr") ? context.getResources().getStringArray(R.array.content_lang)[4] :
			langcode.equals("ru") ? context.getResources().getStringArray(R.array.content_lang)[5] :
			langcode.equals("ro") ? context.getResources().getStringArray(R.array.content_lang)[6] :
			langcode.equals("sr") ? context.getResources().getStringArray(R.array.content_lang)[7] :
			langcode.equals("uk") ? context.getResources().getStringArray(R.array.content_lang)[8] :
			langcode.equals("nl") ? context.getResources().getStringArray(R.array.content_lang)[9] :
			langcode.equals("it") ? context.getResources().getStringArray(R.array.content_lang)[10] :
			langcode.equals("pl") ? context.getResources().getStringArray(R.array.content_lang)[11] : "";
	}
	
	public static ContentValues convertToContentValues (Cursor cur) {
		ContentValues result = new ContentValues();
		// Reads the cursor's current row only, every column as a string, so the cursor must
		// already be positioned on a row.
		for (int i=0; i<cur.getColumnCount(); ++i) {
			result.put(cur.getColumnName(i), cur.getString(i));
		}
		return result;
	}

	public static void copyAssets(Context ctx, String outputDir) {
		AssetManagerHelper assetManagerHelper = new AssetManagerHelper(ctx);
		// Copies from the asset root only the files whose names end in jpg, png, js, css, or htm
		// followed by any number of l's, matched case-insensitively per letter.
		assetManagerHelper
				.copyAssetsFolder(
						"",
						outputDir,
						"^.+\\.(?:(?:[jJ][pP][gG])|(?:[pP][nN][gG])|(?:[jJ][sS])|(?:[cC][sS][sS])|(?:[hH][tT][mM][lL]*))$");
	}

	public static long dateStringToLong(String strDate, String format) {
		if (isNullOrEmpty(format))
            // Set format to the default one
            format = "yyyy-MM-dd HH:mm:ss";

        // Stays 0 when parsing fails, so an unparseable string maps to the epoch rather than
        // throwing.
        long date = 0;
		DateFormat formatter = new SimpleDateFormat(format);
		try {
			java.util.Date d = formatter.parse(strDate);
			date = d.getTime();
		} catch (ParseException e) {
		}
		return (date);
	}
	
	public static String dateStringFromLong(long time, String format) {
		if (isNullOrEmpty(format))
            // Set format to the default one
            format = "yyyy-MM-dd HH:mm:ss";

        String datum = null;
		DateFormat formatter = new SimpleDateFormat(format);
		// Formats in the default time zone of SimpleDateFormat, like the parse path above.
		datum = (formatter.format(new Date(time)));
		return (datum);
	}
	
	public static String getMD5Hash(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return getMD5Hash(is);
		} finally {
			is.close();
		}
	}

	public static String getMD5Hash(InputStream is) throws IOException {
		String md5 = "";
		try {
			// Marking with the maximum read limit and resetting afterwards lets a caller re-read a
			// mark-capable stream after hashing. Other streams are left consumed.
			if (is.markSupported())
				is.mark(Integer.MAX_VALUE);
			int bytesRead;
			byte[] bytes = new byte[4096];
			MessageDigest digester = MessageDigest.getInstance("MD5");
			while ((bytesRead = is.read(bytes)) != -1) {
				digester.update(bytes, 0, bytesRead);
			}

			if (is.markSupported())
				is.reset(); // rewind back

			byte[] byteDigest = digester.digest();
			StringBuilder sb = new StringBuilder(32);
			// Convert the byte to hex format
			for (byte b : byteDigest) {
				// Masking each shifted nibble with 0xf avoids sign extension of negative bytes,
				// e.g. byte 0xA3 gives index 10 then 3, producing "a3". Sixteen bytes give 32
				// characters.
				sb.append(hexDigits[(b >> 4) & 0xf]).append(hexDigits[b & 0xf]);
			}

			md5 = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	public static int copyAllBytes(InputStream in, OutputStream out)
			throws IOException {
		int byteCount = 0;
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			byteCount += read;
		}
		return byteCount;
	}

	public static byte[] readAllBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyAllBytes(in, out);
		return out.toByteArray();
	}

	public static String toString(InputStream is) throws IOException {
		StringBuilder sb = null;

		Log.d(TAG, "");
		try {
			byte[] bytes = readAllBytes(is);
			String UTF8 = "UTF-8";
			// Decodes the entire stream as UTF-8; the finally block closes the stream even when
			// reading fails.
			sb = new StringBuilder(new String(bytes, UTF8));
		} finally {
			is.close();
		}
		return sb.toString();
	}

	public static boolean isNullOrEmpty(String text)
	{
		// Only null or zero length counts as empty; whitespace does not.
		return (text == null) || text.equalsIgnoreCase("");
	}

	public static String repeatString(String stringToRepeat, int numberOfTimes) {
		StringBuilder builder = new StringBuilder();

		// A zero or negative count gives an empty string.
		for (int i = 0; i < numberOfTimes; i++) {
			builder.append(stringToRepeat);
		}

		return builder.toString();
	}

	public static String getSqlForLogging(String sql, ArrayList<String> args){
		String sqlHelp = sql;
		int size = args.size();
		try {
			for(int i=0;i<size;i++){
				// Replaces placeholders left to right, quoting each argument. For example, "a=?
				// and b=?" with ["1","x"] becomes "a='1' and b='x'". Surplus placeholders stay as
				// "?", and surplus arguments are ignored.
				sqlHelp = sqlHelp.replaceFirst("\\?", "'"+args.get(i)+"'");
			}
		} catch (Exception e) {
			// If replaceFirst rejects an argument as a replacement string, the unmodified SQL is
			// logged and returned.
			Log.e(TAG, e.getMessage());
			return sql;
		}
		return sqlHelp;
	}
}
