package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request parameter helpers: checks of what the user typed, the signature and the encryption the
 * pay server expects, and screen sizes.
 */
public class ParamUtils {

	/**
	 * AES key shared with the pay server for encrypt().
	 */
	private static final byte[] AES_KEY = "PayLibraryAesKey".getBytes();
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String DIGITS = "0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * 中国大陆手机号: 11 digits starting with 13-19.
	 */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * A payment password is six digits, not all the same and not a straight run such as 123456 or
	 * 654321.
	 */
	public static boolean isValidPassword(String password) {
		if (password == null || !password.matches("\\d{6}")) {
			return false;
		}
		boolean same = true, up = true, down = true;
		for (int i = 1; i < password.length(); i++) {
			int step = password.charAt(i) - password.charAt(i - 1);
			same &= step == 0;
			up &= step == 1;
			down &= step == -1;
		}
		return !same && !up && !down;
	}

	/**
	 * The card number without spaces, or "" (after a toast) when it is not 13 to 19 digits.
	 */
	public static String normalizeCard(Context context, String card) {
		String number = card == null ? "" : card.replaceAll("\\s", "");
		if (number.matches("\\d{13,19}")) {
			return number;
		}
		ToastUtils.showToast(context, context.getString(MResource.getResourceId(context, "string", "cardError")));
		return "";
	}

	/**
	 * The phone number as the SMS request sends it: spaces removed, then encrypted.
	 */
	public static String formatPhone(String phone) {
		return encrypt(phone.replaceAll("\\s", ""));
	}

	/**
	 * Server tips may carry "\n" escapes for line breaks.
	 */
	public static String formatText(String text) {
		return text.replace("\\n", "\n").trim();
	}

	public static String formatMessage(String message) {
		return formatText(message);
	}

	/**
	 * AES/ECB/PKCS5Padding with the shared key, Base64 without line breaks.
	 */
	public static String encrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Base64 of the UTF-8 text, without line breaks.
	 */
	public static String encode(String value) {
		try {
			return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits.
	 */
	public static String hash(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Signature of a request body: hash(body + "&key=" + the app's package name).
	 */
	public static String sign(Context context, String content) {
		return hash(content + "&key=" + context.getPackageName());
	}

	/**
	 * @param letters true for letters and digits, false for digits only
	 */
	public static String randomString(boolean letters, int length) {
		String chars = letters ? LETTERS + DIGITS : DIGITS;
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return builder.toString();
	}

	/**
	 * The channel the app declares in its manifest meta-data "PAY_CHANNEL_ID", or "" without one.
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("PAY_CHANNEL_ID") != null) {
				return String.valueOf(info.metaData.get("PAY_CHANNEL_ID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
