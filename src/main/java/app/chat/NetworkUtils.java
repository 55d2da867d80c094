/*
 * Normalises phone numbers and performs form POSTs for the chat client. The number helpers convert
 * Arabic-Indic digits, strip non-digits, and pick a dialing code either from a number's leading
 * digits or from a mobile country code. postForm takes the shared HttpClient from getHttpClient,
 * sends URL-encoded parameters, and turns the body into text with readStream. The client is built
 * once and then reused by every caller on every thread. Short strings such as some digits, a
 * header name and the scheme names come from decodeString over the class's byte table.
 */
package app.chat;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkUtils {
	
	
	/**
	 * Table read by decodeString. Every index a call site reaches must stay inside these 20
	 * entries.
	 */
	private static final byte[] encodedBytes = {
	    45, 13, -90, -77, 28, -17, -16, -25, -18, 1, -27, -10, -17, -4, -16, -20,
	    -13, -4, -16, -20
	};
	/**
	 * Only shift >>> 1 is used, as the keyOffset when the two scheme names are built.
	 */
	private static int shift = 112;
	
	
	/**
	 * Converts U+0660 to U+0669, the Arabic-Indic digits, one at a time. The replacements for the
	 * first five come from decodeString and the rest are literals. Each call is a regex replaceAll
	 * over the whole string.
	 */
	public static String toAsciiDigits(String num) {
		num = num.replaceAll("\u0660", decodeString(3, 9, (byte) (encodedBytes[9] - 1)));
		num = num.replaceAll("\u0661", decodeString(3, 9, (byte) encodedBytes[9]));
		num = num.replaceAll("\u0662", decodeString(3, 9, (short) 2));
		num = num.replaceAll("\u0663", decodeString(3, 9, (short) 3));
		byte b = (byte) (encodedBytes[9] - 1);
		num = num.replaceAll("\u0664", decodeString(b, (byte) (b | 9), (byte) -encodedBytes[13]));
		num = num.replaceAll("\u0665", "5");
		num = num.replaceAll("\u0666", "6");
		num = num.replaceAll("\u0667", "7");
		num = num.replaceAll("\u0668", "8");
		num = num.replaceAll("\u0669", "9");
		return num;
	}
	
	
	public static String digitsOnly(String inStr) {
	    // Only ASCII 0 to 9 survive, so Arabic-Indic digits must go through toAsciiDigits first or
	    // they are deleted. For example "+44 (20) 7946" becomes "44207946".
	    return inStr.replaceAll("[^0-9]", "");
	}
	
	
	public static String replacePercent(String inStr) {
		return inStr.replace('%', '_'); 
	}
	
	
	public static String stripLeadingZeros(String str) {
	    // The lookahead keeps one zero when the string is nothing but zeros: "007" becomes "7" and
	    // "000" becomes "0".
	    return str.replaceFirst("^0+(?!$)", "");
	}
	
	
	/**
	 * number is the number to normalise; num is a reference number whose leading digits choose the
	 * dialing code through getCountryCode. The output is digits with the dialing code in front.
	 * For a code of "44", "+44 (0)20 7946" gives "44207946", "0044207946" gives "44207946", and
	 * "020 7946" loses its leading 0 and gives "44207946". Any exception, such as an empty number
	 * at charAt(0), is swallowed and the number is returned as far as it had been rewritten.
	 */
	public static String formatPhoneNumber(String number, String num) {
		String countryCode = getCountryCode(num);
		int countryLength = countryCode.length();
		try {
			
			
			// One opening bracket is removed first so that "(+44) ..." or "(020) ..." reaches the
			// matching branch below.
			if (number.charAt(0) == '(') {
				number = number.substring(1);
				
			}
			
			if (number.startsWith("+")) {
				number = number.substring(1);
				number = digitsOnly(number);
				// The check reads the character just after the code, so the number must be longer
				// than the code or charAt throws into the catch below.
				if (number.startsWith(countryCode) && number.charAt(countryLength) == '0') // drop the zero right after the country code
				{
				   StringBuffer sb = new StringBuffer(number);
				   sb.deleteCharAt(countryLength);
				   number = sb.toString();
				}
				
			} else if (number.startsWith("00")) {
				number = number.substring(2);
				number = digitsOnly(number);
				if (number.startsWith(countryCode) && number.charAt(countryLength) == '0') // drop the zero right after the country code
				{
				   StringBuffer sb = new StringBuffer(number);
				   sb.deleteCharAt(countryLength);
				   number = sb.toString();
				}
				
			} else if (number.charAt(0) == '0') {
				number = number.substring(1);
				number = digitsOnly(number);
				if (countryCode.length() > 0) {
					number = countryCode + number;
				}
				
			} else {
				if (countryCode.length() >= 0) {
					number = digitsOnly(number);
					number = countryCode + number;
				}
				
			}
			
		} catch (Exception e) {
		}
		
		return number;
	}
	
	
	
	/**
	 * Checks run in a fixed order: the first character against a decoded one-character code, then
	 * "7", then the two-digit list, then the three-digit list. The input must be longer than 3
	 * characters. "4915..." gives "49"; "9665..." misses the two-digit list on "96" and gives
	 * "966". Anything unmatched gets the decoded default.
	 */
	public static String getCountryCode(String mee) {
		String countryCode = decodeString(3, 9,(byte) encodedBytes[9]);
		
		if (mee != null) {
			if (mee.length() > 3) {
				if (mee.substring(0, 1).contains(decodeString(3, 9,(byte) encodedBytes[9]))) {
					return decodeString(3, 9,(byte) encodedBytes[9]);
				} else if (mee.substring(0, 1).equals("7")) {
					return "7";
				} else {
					String[] ISOTwo = {"93", "54", "61", "43", "32", "55", "56", "86", "57", "53", "45", "20", "33", "49", "30", "36", "91", "62", "98", "39", "81", "82", "60", "52", "31", "64", "47", "92", "51", "63", "48", "40", "65", "27", "34", "94", "46", "41", "66", "90", "44", "58", "84"};
					String ISOTwoStr = mee.substring(0, 2);
					if (Arrays.asList(ISOTwo).contains(ISOTwoStr)) {
						return ISOTwoStr;
					} else {
						String[] ISOThree = {"966", "355", "213", "376", "244", "374", "994", "973", "880", "375", "229", "975", "591", "387", "267", "673", "359", "359", "226", "855", "237", "236", "235", "269", "243", "506", "225", "385", "357", "420", "593", "503", "240", "372", "251", "358", "689", "241", "220", "995", "233", "590", "502", "224", "592", "599", "504", "852", "354", "964", "353", "972", "962", "254", "965", "996", "371", "961", "231", "218", "370", "352", "853", "389", "261", "265", "223", "356", "222", "230", "262", "373", "377", "382", "212", "258", "264", "977", "505", "227", "234", "968", "970", "507", "675", "595", "351", "974", "250", "221", "381", "248", "232", "421", "386", "252", "249", "268", "963", "886", "255", "228", "216", "993", "256", "380", "971", "598", "998", "967", "260", "263"};
						String ISOThreeStr = mee.substring(0, 3);
						if (Arrays.asList(ISOThree).contains(ISOThreeStr)) {
							return ISOThreeStr;
						}
					}
				}
			}
		}
		
		return countryCode;
	}
	
	
	/**
	 * Maps a three-digit mobile country code to a dialing code, for example "262" gives "49". The
	 * map is rebuilt on every call. Input equal to the decoded default returns that default, and
	 * null or unknown input also returns it.
	 */
	public static String mccToCountryCode(String mcc) {
		String cc = decodeString(3, 9,(byte) (encodedBytes[9] - 1));
		if (mcc != null) {
			if (mcc.equals(decodeString(3, 9,(byte) (encodedBytes[9] - 1)))) {
				return cc;
			}
			
			Map<String, String> cCodes = new HashMap<String, String>();
			cCodes.put("450", "82");
			cCodes.put("412", "93");
			cCodes.put("276", "355");
			cCodes.put("603", "213");
			cCodes.put("213", "376");
			cCodes.put("631", "244");
			cCodes.put("722", "54");
			cCodes.put("283", "374");
			cCodes.put("505", "61");
			cCodes.put("232", "43");
			cCodes.put("400", "994");
			cCodes.put("426", "973");
			cCodes.put("470", "880");
			cCodes.put("257", "375");
			cCodes.put("206", "32");
			cCodes.put("616", "229");
			cCodes.put("402", "975");
			cCodes.put("736", "591");
			cCodes.put("218", "387");
			cCodes.put("652", "267");
			cCodes.put("724", "55");
			cCodes.put("528", "673");
			cCodes.put("284", "359");
			cCodes.put("613", "226");
			cCodes.put("456", "855");
			cCodes.put("624", "237");
			cCodes.put("623", "236");
			cCodes.put("622", "235");
			cCodes.put("460", "86");
			cCodes.put("730", "56");
			cCodes.put("732", "57");
			cCodes.put("630", "243");
			cCodes.put("712", "506");
			cCodes.put("219", "385");
			cCodes.put("368", "53");
			cCodes.put("280", "357");
			cCodes.put("230", "420");
			cCodes.put("238", "45");
			cCodes.put("740", "593");
			cCodes.put("602", "20");
			cCodes.put("627", "240");
			cCodes.put("248", "372");
			cCodes.put("636", "251");
			cCodes.put("244", "358");
			cCodes.put("208", "33");
			cCodes.put("547", "689");
			cCodes.put("628", "241");
			cCodes.put("607", "220");
			cCodes.put("282", "995");
			cCodes.put("262", "49");
			cCodes.put("620", "233");
			cCodes.put("202", "30");
			cCodes.put("704", "502");
			cCodes.put("611", "224");
			cCodes.put("738", "592");
			cCodes.put("372", "509");
			cCodes.put("708", "504");
			cCodes.put("454", "852");
			cCodes.put("216", "36");
			cCodes.put("274", "354");
			cCodes.put("510", "62");
			cCodes.put("272", "353");
			cCodes.put("432", "98");
			cCodes.put("418", "964");
			cCodes.put("222", "39");
			cCodes.put("612", "225");
			cCodes.put("440", "81");
			cCodes.put("416", "962");
			cCodes.put("639", "254");
			cCodes.put("420", "966");
			cCodes.put("419", "965");
			cCodes.put("437", "996");
			cCodes.put("247", "371");
			cCodes.put("415", "961");
			cCodes.put("618", "231");
			cCodes.put("606", "218");
			cCodes.put("246", "370");
			cCodes.put("270", "352");
			cCodes.put("455", "853");
			cCodes.put("294", "389");
			cCodes.put("646", "261");
			cCodes.put("650", "265");
			cCodes.put("502", "60");
			cCodes.put("610", "223");
			cCodes.put("278", "356");
			cCodes.put("609", "222");
			cCodes.put("617", "230");
			cCodes.put("334", "52");
			cCodes.put("259", "373");
			cCodes.put("212", "377");
			cCodes.put("297", "382");
			cCodes.put("604", "212");
			cCodes.put("643", "258");
			cCodes.put("649", "264");
			cCodes.put("429", "977");
			cCodes.put("204", "31");
			cCodes.put("530", "64");
			cCodes.put("710", "505");
			cCodes.put("614", "227");
			cCodes.put("621", "234");
			cCodes.put("242", "47");
			cCodes.put("422", "968");
			cCodes.put("410", "92");
			cCodes.put("714", "507");
			cCodes.put("537", "675");
			cCodes.put("744", "595");
			cCodes.put("716", "51");
			cCodes.put("515", "63");
			cCodes.put("260", "48");
			cCodes.put("268", "351");
			cCodes.put("427", "974");
			cCodes.put("635", "250");
			cCodes.put("226", "40");
			cCodes.put("250", "7");
			cCodes.put("340", "590");
			cCodes.put("706", "503");
			cCodes.put("608", "221");
			cCodes.put("220", "381");
			cCodes.put("633", "248");
			cCodes.put("619", "232");
			cCodes.put("525", "65");
			cCodes.put("231", "421");
			cCodes.put("293", "386");
			cCodes.put("655", "27");
			cCodes.put("637", "252");
			cCodes.put("214", "34");
			cCodes.put("413", "94");
			cCodes.put("634", "249");
			cCodes.put("653", "268");
			cCodes.put("240", "46");
			cCodes.put("228", "41");
			cCodes.put("417", "963");
			cCodes.put("466", "886");
			cCodes.put("640", "255");
			cCodes.put("520", "66");
			cCodes.put("615", "228");
			cCodes.put("605", "216");
			cCodes.put("286", "90");
			cCodes.put("438", "993");
			cCodes.put("424", "971");
			cCodes.put("641", "256");
			cCodes.put("255", "380");
			cCodes.put("748", "598");
			cCodes.put("434", "998");
			cCodes.put("734", "58");
			cCodes.put("452", "84");
			cCodes.put("421", "967");
			cCodes.put("645", "260");
			cCodes.put("648", "263");
			
			try {
				if (cCodes.containsKey(mcc)) {
					return (String) cCodes.get(mcc);
				} else if(mcc.equals(decodeString(3, 9,(byte) encodedBytes[9]))) {
					return "310";
				} else if(mcc.equals("91")) {
					return "404";
				} else if(mcc.equals("44")) {
					return "234";
				} else if(mcc.equals("31")) {
					return "204";
				}
			} catch (Exception e) {
				return decodeString(3, 9,(byte) (encodedBytes[9] - 1));
			}
			
		}
		
		return cc;
	}
	
	
	public static String postForm(Context context, String url, List<NameValuePair> params) {
		
		// Used as both the connect and socket timeout, but only if this call is the one that
		// creates the shared client.
		long timeout = 15000; //ms
		
		HttpClient httpclient =  getHttpClient(context, (int) timeout, (int) timeout);
		HttpPost httppost = new HttpPost(ServerOverride.url(url));
		
		HttpResponse httpResp = null;
		
		try {
			
			// If the encoding is rejected, the post goes out with no body.
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			
		} catch (UnsupportedEncodingException e) {
		}
		byte b = (byte)-encodedBytes[6]; byte b2 = (byte)(encodedBytes[9] - 1);
		// Sends the value "close" under a header name built by decodeString.
		httppost.addHeader(decodeString(b, b2, (byte)(b2 | 0x13)), "close");
		
		// Execute HTTP Post Request
		try {
			httpResp = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			// rethrowUnchecked lets the checked exception escape unwrapped even though this method
			// declares no throws clause, so callers see the original exception type.
			throw NetworkUtils.<RuntimeException>rethrowUnchecked(e);
		} catch (IOException e) {
			// the method declares no exceptions, so the I/O failure is passed on unchecked
			throw NetworkUtils.<RuntimeException>rethrowUnchecked(e);
		}
		
		String resp = "";
		
		if (httpResp != null) {
			InputStream is = null;
			try {
				HttpEntity httpEntity = httpResp.getEntity();
				is = httpEntity != null ? httpEntity.getContent() : null;
			} catch (IllegalStateException e) {
				
			} catch (IOException e) {
				
			}
			// A missing entity leaves is null, and readStream then returns an empty string.
			resp = readStream(is);
		}
		
		return resp;
	}
	
	
	public static String getClientId(Context context) {
		// Always the same constant; the context is not used.
		return "1locally";
	}
	
	
	/**
	 * Reads UTF-8 text line by line, turning every line ending into "\n", including after the last
	 * line. Any error, even OutOfMemoryError, stops reading and returns what was read so far. The
	 * stream is always closed.
	 */
	public static String readStream(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();
		BufferedReader r;
		try {
			// A null stream makes the reader constructor throw. The generic catch absorbs that, so
			// the result is empty.
			r = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
			for (String line = r.readLine(); line != null; line = r.readLine()){
			   sb.append(line).append("\n");
			}
			inputStream.close();
		} catch (OutOfMemoryError e) {
			
		} catch (Exception e) {

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}

		return sb.toString();
	}
	
	/**
	 * Shared across all callers. Setting it back to null makes the next getHttpClient call build a
	 * new client.
	 */
	public static HttpClient httpClient = null;
	
	
	/**
	 * synchronized ensures that concurrent first calls build only one client. The first caller's
	 * timeouts and context are kept for the life of the process, and later arguments are ignored.
	 */
	public static synchronized	HttpClient getHttpClient(Context context, int connectionTimeOut, int socketTimeOut) {
		
		if (httpClient != null) {
			return httpClient;
		}
		
		// A session cache lets TLS sessions be resumed across connections. With no context, no
		// cache is used.
		SSLSessionCache ssl = context == null ? null : new SSLSessionCache(context);
		
		HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params,"utf-8");
		
		HttpConnectionParams.setConnectionTimeout(params,connectionTimeOut);
		HttpConnectionParams.setSoTimeout(params,socketTimeOut);
		
		// With expect-continue off, the request body is sent at once instead of waiting for a 100
		// Continue response.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme(decodeString(3, 6,(byte) (shift >>> 1)), PlainSocketFactory.getSocketFactory(),80));
		// The socket timeout also bounds the TLS handshake. The browser-compatible verifier
		// accepts a wildcard certificate for names at any subdomain depth.
		SSLSocketFactory httpFactory = SSLCertificateSocketFactory.getHttpSocketFactory(socketTimeOut, ssl);
		httpFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		registry.register(new Scheme(decodeString(7, 5,(byte) (shift >>> 1)), httpFactory, 443));
		
		// The thread-safe manager pools connections so that one client can serve requests from
		// several threads at the same time.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
		httpClient = new DefaultHttpClient(manager,params);
		
		return httpClient;
		
	}

	
	/**
	 * The output is 10 - base characters long, and the first char code is keyOffset + 48. Each
	 * further char adds the next table entry plus 16, reading from index 20 - localSeed upward. So
	 * localSeed and base must keep that walk inside the 20 entries. Results are interned.
	 */
	private static String decodeString(int localSeed, int base, short keyOffset) {
        byte[] currentBytes = encodedBytes;
        int cryptoKey = keyOffset + 48;
        int fieldB = 19 - localSeed;
        int resultLength = 10 - base;
        byte[] resultBytes = new byte[resultLength];
        int index = 0;

        if (currentBytes == null) {
            cryptoKey = fieldB + resultLength + 16;
        }

        do {
            resultBytes[index++] = (byte) cryptoKey;
            if (index == resultLength) {
                return new String(resultBytes, 0).intern();
            }
            fieldB++;
            cryptoKey = cryptoKey + currentBytes[fieldB] + 16;
        } while (true);
    }

	/**
	 * At each call site T is inferred as RuntimeException, and the cast is erased, so the checked
	 * exception is thrown unwrapped. The return type lets callers write throw for flow analysis.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
