/*
 * Static helpers for string handling: null-safe emptiness checks and trimming, UTF-8 byte
 * conversion, integer parsing with a -1 sentinel, locale-bound case and date formatting, readable
 * byte sizes, whole-string regex checks, and conversion between ASCII and full-width characters.
 * The methods are independent and keep no state of their own. formatCurrency does change the JVM
 * default Locale, and format, toUpper and toLower read that default.
 */
package cn.jj.sdkcomtools.utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	public static final int CONVERT_FAIL = -1;
	
	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}
	
	public static String format(String format, Object... args) {
		return String.format(Locale.getDefault(), format, args);
	}
	
	public static String trimString(String str) {
		return isEmpty(str) ? "" : str.trim();
	}
	
	/**
	 * Trims whitespace, then strips at most one leading and one trailing occurrence of str; e.g.
	 * src " --ab-- " with str "--" gives "ab". A null or empty str leaves just the trimmed src.
	 */
	public static String trimString(String src, String str) {
		String res;
		
		if (isEmpty(src)) {
			res = "";
		}
		else {
			res = src.trim();
			if (!isEmpty(str)) {
				if (res.startsWith(str))
					res = res.substring(str.length());
				if (res.endsWith(str))
					res = res.substring(0, res.length() - str.length());
			}
		}
		
		return res;
	}
	
	/**
	 * Null or empty input returns null rather than an empty array.
	 */
	public static byte[] stringToUTF8(String str) {
		byte[] bs = null;
		
		if (!isEmpty(str)) {
			try {
				bs = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}  
		}
		
		return bs;
	}
	
	public static String UTF8ToString(byte[] bytes) {
		String str = null;
		
		if (bytes != null && bytes.length != 0) {
			try {
				str = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}  
		}
		
		return str;
	}
	
	/**
	 * Copies the first len bytes so only that prefix is decoded; len 0 yields null through the
	 * empty check in UTF8ToString.
	 */
	public static String UTF8ToString(byte[] bytes, int len) {
		byte[] valid = new byte[len];
		System.arraycopy(bytes, 0, valid, 0, len);
		
		return UTF8ToString(valid);
	}
	
	public static String formatCurrency(String type, int amount) {
		String s = "";
		if (type.equals("CNY")) {
			// Changes the process-wide default Locale, which stays in effect after this method
			// returns.
			Locale.setDefault(Locale.CHINA);
			NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

			// Replacing the decimal point with a space and keeping the first piece drops the
			// fractional part, leaving the symbol and integer part. Types other than CNY return
			// "".
			String[] arr = currencyFormat.format(amount).replace(".", " ").split(" ");
			if (arr.length > 0) {
				s = arr[0];
			} 
		}
		else if (type.equals("USD")) {
		}
		
		return s;
	}
	
	public static String convertString(String str, String encoding) {
		String res;
		
		if (isEmpty(str)) {
			res = "";
		}
		else {
			res = "";
			try {
				// Encodes with the given encoding and decodes with the platform default charset;
				// an unknown encoding or any other exception leaves "".
				res = new String(str.getBytes(encoding));
			} catch (Exception e) {
			}
		}
		
		return res;
	}
	
	public static String convertString(String str) {
		return str;
	}
	
	/**
	 * Returns CONVERT_FAIL for null, empty or unparseable input; the input "-1" also returns -1,
	 * so the two cases look the same to callers.
	 */
	public static int parseIntSafe(String str) {
		int i = CONVERT_FAIL;
		
		if (isEmpty(str)) {
			i = CONVERT_FAIL;
		}
		else {
			i = CONVERT_FAIL;
			try {
				i = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}
		
		return i;
	}
	
	public static String toUpper(String str) {
		return str.toUpperCase(Locale.getDefault());
	}
	
	public static String toLower(String str) {
		return str.toLowerCase(Locale.getDefault());
	}
	
    public static String convertIntToCHSTimeMDHMS(long time) {  
        // time is in seconds since the epoch; "a" inserts the AM/PM marker and "hh" is the 12-hour
        // clock.
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日，ahh时mm分ss秒", Locale.CHINA);

        long ms = time * 1000L; 
        Date date = new Date(ms);  
        return sdf.format(date);
    }
	
    public static String convertIntToCHSTimeMD(long time) {  
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.CHINA);

        long ms = time * 1000L; 
        Date date = new Date(ms);  
        return sdf.format(date);
    }
    
    /**
     * Sizes below 1024 print as whole bytes; larger ones are divided down and shown with two
     * decimals, e.g. 1536 gives "1.50 KB".
     */
    public static String formatSize(long size){  
    	DecimalFormat df = new DecimalFormat("0.00");
    	String fileSizeString = "";  
        if (size < 1024l) {  
            fileSizeString = size + " B";  
        } else if (size < 1024l * 1024l) {  
            fileSizeString = df.format(size / 1024.0f) + " KB";  
        } else if (size < 1024l * 1024l * 1024l) {  
            fileSizeString = df.format(size / (1024.0f * 1024.0f)) + " MB";  
        } else {  
            fileSizeString = df.format(size / (1024.0d * 1024.0d * 1024.0d)) + " GB";  
        }  
        return fileSizeString;  
    }  
    
    public static boolean isPhoneNumber(String mobileNum) {
        // matches() must cover the whole input, so only strings of exactly 11 digits pass.
        Pattern pat = Pattern.compile("^\\d{11}$");
        Matcher mat = pat.matcher(mobileNum);
        return mat.matches();
    }
    
    public static boolean isDigits(String str) {
        // "+" needs at least one character, so the empty string returns false.
        Pattern pat = Pattern.compile("[0-9]+");
        Matcher mat = pat.matcher(str);
        return mat.matches();
    }
    
    public static boolean isLetters(String str) {
        Pattern pat = Pattern.compile("[a-zA-Z]+");
        Matcher mat = pat.matcher(str);
        return mat.matches();
    }
    
    /**
     * Maps half-width to full-width characters: space becomes the ideographic space U+3000 and
     * every other char below 0x7F is shifted by 65248 (0xFEE0), e.g. 'A' (0x41) becomes U+FF21.
     * Other chars are left unchanged.
     */
    public static String ToSBC(String input){  
        String output = input;  
        try{  
            char c[] = input.toCharArray();  
            for (int i = 0; i< c.length; i++)  
            {  
                if (c[i] == ' '){  
                    c[i] = '\u3000';  
                } else if (c[i] < '\177'){  
                    c[i] = (char) (c[i] + 65248);  
                }  
            }  
            output = new String(c);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return output;  
    }  
  
    public static String ToDBC(String input) {  
        String output = input;  
        try{  
            char c[] = input.toCharArray();  
            for (int i = 0; i < c.length; i++) {  
                if (c[i] == '\u3000'){  
                    c[i] = ' ';  
                } else if (c[i] > '\uff00' && c[i] < '\uff5f'){  
                    c[i] = (char) (c[i] - 65248);  
                }  
            }  
            output = new String(c);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return output;  
    }
    
}
