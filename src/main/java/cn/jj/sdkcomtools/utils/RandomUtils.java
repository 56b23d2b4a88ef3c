package cn.jj.sdkcomtools.utils;

import java.security.SecureRandom;

public class RandomUtils {
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();

	/** n random ASCII letters, so the result's bytes are exactly n long. */
	public static String getRandomLetters(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return sb.toString();
	}
}
