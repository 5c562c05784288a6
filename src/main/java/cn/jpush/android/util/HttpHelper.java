/*
 * Sends and fetches data over HTTP for the push client and turns each outcome into a status code,
 * a marker string or a byte array. postData signs a JSON body, gzips it, posts it to an address
 * kept in JsonStorage and maps the HTTP response to an int. fetchString and fetchBytes do blocking
 * GETs with retry loops and sleeps between tries. isBlank recognises the marker strings that
 * fetchString returns. Every header name, header value, request method and marker comes from the
 * shared strings table, which the static initializer fills once when the class loads.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public final class HttpHelper {
	/**
	 * Lookup table of 46 entries filled by the static initializer and read by fixed index in every
	 * method, so changing the order of its entries changes every header and marker that uses them.
	 */
	private static final String[] strings;
	public static boolean enabled;

	/**
	 * Returns -1 for a non-HTTP address or a transport exception, -2 for an empty body, -3 when
	 * the signature or token is empty, -4 when the body cannot be written, 200, 401, 404 or 429 as
	 * received, 500 for any 5xx and -5 for any other code.
	 */
	public static int postData(Context context, JSONObject body, boolean flag) {
		int status;

		String address = JsonStorage.getAddress(2);
		if (!URLUtil.isHttpUrl(address)) {
			LogUtil.error();

			return -1;
		}

		HttpURLConnection connection = HttpHelper.openConnection(context, address);
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		try {
			connection.setRequestMethod(strings[6]);
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}

		// A null body becomes an empty string, so the emptiness check below rejects it with -2
		// before any headers are set.
		String str = (body == null) ? "" : body.toString();
		if (StringUtils.isEmpty(str)) {
			LogUtil.debug();

			return -2;
		}

		if (connection == null) {
			LogUtil.error();
			status = 0;
		}

		else {
			connection.setRequestProperty(strings[32], strings[28]);
			connection.setRequestProperty(strings[9], strings[31]);
			connection.setRequestProperty(strings[34], strings[31]);

			String appKey = PushUtil.getAppKey(context);
			connection.setRequestProperty(strings[39], appKey);

			// str cannot be null here because empty bodies were already rejected, so the signature
			// is always computed over the JSON text with mode 2.
			String encoded = (str == null) ? JsonStorage.getUniqueKey() : JsonStorage.makeSignature(str, 2);
			if (StringUtils.isEmpty(encoded)) {
				LogUtil.debug();
				status = 0;
			} else {
				String token = JsonStorage.encodeKey(encoded);
				if (StringUtils.isEmpty(token)) {
					LogUtil.debug();
					status = 0;
				} else {
					// The authorization-style header value is a fixed table prefix followed by the
					// token that encodeKey derived from the signature.
					connection.setRequestProperty(strings[35], strings[29] + token);
					connection.setRequestProperty(strings[36], strings[4]);
					status = 1;
				}
			}
		}

		// status is 0 only when the signature or token step produced an empty value.
		if (status == 0) {
			LogUtil.debug();

			return -3;
		}

		try {
			// The body is gzip-compressed in memory first so that the length header can carry the
			// exact compressed byte count before the output stream is opened.
			byte[] bytes = str.getBytes(strings[4]);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			OutputStream gzip = new GZIPOutputStream(buffer);
			gzip.write(bytes);
			// The gzip stream must be closed before toByteArray, because closing writes the gzip
			// trailer; reading the buffer earlier would give a truncated body.
			gzip.close();
			byte[] compressed = buffer.toByteArray();
			buffer.close();

			connection.setRequestProperty(strings[33], String.valueOf(compressed.length));

			OutputStream out = connection.getOutputStream();
			out.write(compressed);
			out.flush();
			out.close();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

			return -4;
		} catch (IOException e1) {
			e1.printStackTrace();

			return -4;
		}

		InputStream stream = null;
		try {
			int code = connection.getResponseCode();
			// Codes of 400 and above are read through the error stream, because HttpURLConnection
			// throws from getInputStream for them. The stream is opened here only so that the
			// finally block can close it.
			stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			new StringBuilder(strings[30]).append(code);
			LogUtil.debug();

			switch (code) {
			case 200:
				return 200;
			case 401:
				LogUtil.warn();

				return 401;
			case 404:
				return 404;
			case 429:
				return 429;
			}

			// Integer division buckets every server error: 503 / 100 is 5, so 503 returns 500,
			// while 302 falls through to -5.
			if (code / 100 == 5) {
				return 500;
			} 

			return -5;

		} catch (ProtocolException e1) {
			new StringBuilder(strings[37]).append(e1.getMessage());
			LogUtil.error();
		} catch (IOException e1) {
			new StringBuilder(strings[38]).append(e1.getMessage());
			LogUtil.error();
		} catch (AssertionError e1) {
			new StringBuilder(strings[22]).append(e1.toString());
			LogUtil.error();
		} finally {
			// Closing the stream and disconnecting run on every path after the response code is
			// requested, including the early returns in the switch.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					;
				}
			}

			if (connection != null) {
				connection.disconnect();
			}

		}

		return -1;
	}

	/**
	 * Connect to the server and retrieve the body of the response as a String.  This operation is blocking.
	 * Failed connections are retried without limit; a response other than 200 is retried up to 5 times.
	 *
	 * @param address  The URL to connect to
	 * @param attempts Not used
	 * @param delay    The number of milliseconds to wait between attempts; values outside 200..60000 become 2000
	 * @return Either the response body in String form, or one of the string constants of this class
	 */
	public static String fetchString(String address, int attempts, long delay) {
		String response = null;

		new StringBuilder(strings[20]).append(address);
		LogUtil.debug();

		if ((delay < 200L) || (delay > 60000L))
			delay = 2000L;

		int attempt = 0;

		HttpURLConnection connection = null;
		InputStream is = null;
		int status;

		while (true) {
			// Stays 0 unless a 200 response with a body was read
			status = 0;
			try {
				connection = (HttpURLConnection) new URL(address).openConnection();
				connection.addRequestProperty(strings[11], strings[10]);
				connection.setRequestProperty(strings[9], strings[14]);

				int code = connection.getResponseCode();
				is = code < 400 ? connection.getInputStream() : connection.getErrorStream();

				// Only a 200 with a stream sets status. Any other code counts toward the limit, so
				// the fifth non-200 response returns strings[2]. Exceptions leave attempt
				// unchanged.
				if ((code == 200) && (is != null)) {
					response = new String(StreamUtils.readBytes(is), strings[4]);
					status = code;
				} else if (++attempt >= 5) {
					return strings[2];
				}

			} catch (SSLPeerUnverifiedException ex0) {
				// SSL peer verification failures are logged and then retried like any other
				// exception, after the same delay.
				LogUtil.logError(strings[17], strings[13]);
			} catch (Exception ex1) {
				LogUtil.exception();
			} catch (AssertionError er) {
				new StringBuilder(strings[22]).append(er.toString());
				LogUtil.error();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

				if (connection != null)
					connection.disconnect();
			}

			// status 0 covers both a counted non-200 response and an exception, and both wait
			// delay milliseconds before opening a new connection.
			if (status == 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException ex) {
				}

				continue;
			}

			// Reaching this point means a 200 body was decoded with the table charset, so the text
			// is returned to the caller.
			if ((status >= 200) && (status < 300)) {
				if (response == null) {
					try {
						LogUtil.exception();

						return strings[0];
					} catch (Exception ex) {
						LogUtil.failure();

						return strings[0];
					}
				}

				return response;
			}

			if ((status >= 400) && (status < 500)) {
				if (400 == status) {
					new StringBuilder(strings[25]).append(address);
					LogUtil.debug();

					return strings[3];
				}
				if (401 == status) {
					new StringBuilder(strings[23]).append(address);
					LogUtil.debug();

					return strings[0];
				} 
				if (404 == status) {
					new StringBuilder(strings[12]).append(address);
					LogUtil.debug();

					return strings[0];
				} 
				if (406 == status) {
					new StringBuilder(strings[21]).append(address);
					LogUtil.debug();

					return strings[0];
				} 
				if (408 == status) {
					new StringBuilder(strings[26]).append(address);
					LogUtil.debug();

					return strings[0];
				} 
				if (409 == status) {
					new StringBuilder(strings[24]).append(address);
					LogUtil.debug();

					return strings[0];
				} 

				return null;
			}

			if ((status < 500) || (status >= 600)) {
				new StringBuilder(strings[18]).append(status).append(strings[15]).append(address);

				LogUtil.debug();

				return strings[0];
			}

			new StringBuilder(strings[27]).append(status).append(strings[15]).append(address);
			LogUtil.debug();

			return strings[0];
		}
	}

	/**
	 * Returns a connection that may go through an HTTP proxy on port 80, or null if the URL is
	 * malformed or opening it throws. postData configures the result right away.
	 */
	private static HttpURLConnection openConnection(Context context, String address) {
		HttpURLConnection connection = null;

		URL url;

		try {
			url = new URL(address);

			// A check result of 0 is PackageManager.PERMISSION_GRANTED. Without the permission the
			// network type is not inspected and a direct connection is opened.
			if (context.getPackageManager().checkPermission(strings[41], context.getPackageName()) == 0) {

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(strings[44]);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// Type 1 is ConnectivityManager.TYPE_WIFI, so only a non-Wi-Fi active network
				// whose extra info matches one of three table names gets the proxy.
				if ((info != null) && (info.getType() != 1)) {
					String extraInfo = info.getExtraInfo();
					if ((extraInfo != null) && ((extraInfo.equals(strings[42])) || (extraInfo.equals(strings[43])) || (extraInfo.equals(strings[40])))) {
						InetSocketAddress proxy = new InetSocketAddress(strings[45], 80);
						connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
					}
				}
			}

			// This covers every case where no proxy was chosen: no permission, no active network,
			// Wi-Fi, or a non-matching extra info.
			if (connection == null) {
				connection = (HttpURLConnection) url.openConnection();
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return connection;
	}
	
	/**
	 * When post is true, the connection is also switched to output and given the table request
	 * method. Cache disabling, two table headers and the 30-second connect and read timeouts are
	 * applied either way.
	 */
	public static void setupConnection(HttpURLConnection connection, boolean post) {
		if (connection == null) {
			LogUtil.error();
		}
		if(post) {
			try {
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod(strings[6]);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
		connection.setUseCaches(false);
		connection.setRequestProperty(strings[8], strings[7]);
		connection.setRequestProperty(strings[5], strings[4]);
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);		
	}

    public static boolean isBlank(String t) {
        // TextUtils.isEmpty also treats null as empty. The four table entries compared here
        // include the markers strings[0], strings[2] and strings[3] that fetchString returns in
        // place of a body.
        return (TextUtils.isEmpty(t)) || (t.equals(strings[0])) || (t.equals(strings[3])) || (t.equals(strings[2])) || (t.equals(strings[1]));
    }

    // Tries the download up to four times; only the address is taken from the parameters
    public static byte[] fetchBytes(String address, int count, long milliseconds, int limit) {
        byte[] data = null;

        // Each call to downloadBytes makes up to five connection attempts, so a URL that keeps
        // failing is tried up to 20 times before null is returned.
        for (int i = 0; i < 4; ++i) {
            data = downloadBytes(address, 5, 5000L);

            if (data != null)
                return data;
        }

        return data;
    }

    /**
     * Returns the full response body for a 200, and null for a 200 with a zero or short content
     * length, for other statuses, or once count attempts have failed.
     */
    private static byte[] downloadBytes(String address, int count, long milliseconds) {
        // count is forced to 1 when outside 1..10 and milliseconds to 2000 when outside
        // 200..60000. For example, a count of 0 gives a single attempt with no sleep.
        if ((count <= 0) || (count > 10))
            count = 1;

        if ((milliseconds < 200L) || (milliseconds > 60000L))
            milliseconds = 2000L;

        new StringBuilder(strings[16]).append(address);
        LogUtil.debug();

        HttpURLConnection connection = null;
        InputStream is = null;
        int attempt = 0;

        while (true) {
            byte[] response = null;
            int status = 0;
            int total = 0;
            boolean received = false;
            try {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setRequestProperty(strings[9], strings[14]);
                connection.addRequestProperty(strings[11], strings[10]);
                is = connection.getInputStream();

                // The body is read before the status is checked. For codes of 400 and above,
                // getInputStream throws, so those responses reach the catch blocks and are
                // retried.
                response = StreamUtils.readBytes(is);
                status = connection.getResponseCode();

                // Only a 200 marks the result as received. Other codes that do not throw leave
                // received false and are retried like failures.
                if ((status == 200) && (is != null)) {
                    total = connection.getContentLength();
                    received = true;
                }

            } catch (SSLPeerUnverifiedException ex0) {
                LogUtil.logError(strings[17], strings[13]);
            } catch (Exception ex1) {
                LogUtil.exception();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                    }
                }

                if (connection != null)
                    connection.disconnect();
            }

            if (received) {
                if (200 == status) {
                    try {
                        // getContentLength returns -1 when the length is unknown. That passes both
                        // checks and the bytes are returned, while a declared 0 gives null.
                        if (total == 0) {
                            LogUtil.debug();
                            return null;
                        }

                        // A body shorter than the declared length is dropped. A declared 1000
                        // bytes with 800 read returns null.
                        if (response.length < total) {
                            LogUtil.debug();
                            response = null;
                        }

                        return response;
                    } catch (Exception e) {
                        LogUtil.exception();
                        return null;
                    }
                }

                if (400 == status) {
                    new StringBuilder(strings[19]).append(address);
                    LogUtil.debug();

                    return null;
                }
                if (404 == status) {
                    new StringBuilder(strings[12]).append(address);
                    LogUtil.debug();

                    return null;
                }

                new StringBuilder(strings[18]).append(status).append(strings[15]).append(address);

                LogUtil.debug();

                return null;
            }

            attempt++;
            if (attempt >= count)
                break;

            try {
                // The wait grows linearly. With the 5000 ms that fetchBytes passes, the waits
                // after attempts 1 to 4 are 5, 10, 15 and 20 seconds, 50 seconds in total before
                // the fifth attempt.
                Thread.sleep(attempt * milliseconds);
            } catch (InterruptedException e) {
            }
        }

        // This disconnects the connection from the last attempt once the retry limit ends the
        // loop.
        if (connection != null)
            connection.disconnect();

        return null;
    }
    
	// Decodes the obfuscated string table
	static {
		// index points at the last filled slot, so the first stored entry lands in slot 0.
		int index = -1;
		String table[] = new String[46];
		String encoded = "";
		int state = -1;
		while (true) {
			char chars[] = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			// Each character is XORed with one of five key characters chosen by its position
			// modulo 5, so positions 0, 5 and 10 share one key.
			do {
				char c = chars[pos];
				char key;
				switch (pos % 5) {
				default:
					key = '\036';
					break;
				case 0:
					key = 'L';
					break;
				case 1:
					key = 'f';
					break;
				case 2:
					key = 'y';
					break;
				case 3:
					key = 'j';
				}
				chars[pos] = (char) (key ^ c);
				pos++;
			} while (pos < length);
			// Interning makes equal decoded entries share one instance. isBlank still compares
			// them with equals.
			String decoded = new String(chars).intern();
			// state walks from -1 through 1 to 45. Each step stores one decoded entry in the next
			// slot and resets encoded, so all 46 slots fill in order and state 45 sets -1 to end
			// the loop.
			switch (state) {
			default:
				index++;
				table[index] = decoded;
				state = 1;
				encoded = "";
				break;
			case 1:
				index++;
				table[index] = decoded;
				state = 2;
				encoded = "";
				break;
			case 2:
				index++;
				table[index] = decoded;
				state = 3;
				encoded = "";
				break;
			case 3:
				index++;
				table[index] = decoded;
				state = 4;
				encoded = "";
				break;
			case 4:
				index++;
				table[index] = decoded;
				state = 5;
				encoded = "";
				break;
			case 5:
				index++;
				table[index] = decoded;
				state = 6;
				encoded = "";
				break;
			case 6:
				index++;
				table[index] = decoded;
				state = 7;
				encoded = "";
				break;
			case 7:
				index++;
				table[index] = decoded;
				state = 8;
				encoded = "";
				break;
			case 8:
				index++;
				table[index] = decoded;
				state = 9;
				encoded = "";
				break;
			case 9:
				index++;
				table[index] = decoded;
				state = 10;
				encoded = "";
				break;
			case 10:
				index++;
				table[index] = decoded;
				state = 11;
				encoded = "";
				break;
			case 11:
				index++;
				table[index] = decoded;
				state = 12;
				encoded = "";
				break;
			case 12:
				index++;
				table[index] = decoded;
				state = 13;
				encoded = "";
				break;
			case 13:
				index++;
				table[index] = decoded;
				state = 14;
				encoded = "";
				break;
			case 14:
				index++;
				table[index] = decoded;
				state = 15;
				encoded = "";
				break;
			case 15:
				index++;
				table[index] = decoded;
				state = 16;
				encoded = "";
				break;
			case 16:
				index++;
				table[index] = decoded;
				state = 17;
				encoded = "";
				break;
			case 17:
				index++;
				table[index] = decoded;
				state = 18;
				encoded = "";
				break;
			case 18:
				index++;
				table[index] = decoded;
				state = 19;
				encoded = "";
				break;
			case 19:
				index++;
				table[index] = decoded;
				state = 20;
				encoded = "";
				break;
			case 20:
				index++;
				table[index] = decoded;
				state = 21;
				encoded = "";
				break;
			case 21:
				index++;
				table[index] = decoded;
				state = 22;
				encoded = "";
				break;
			case 22:
				index++;
				table[index] = decoded;
				state = 23;
				encoded = "";
				break;
			case 23:
				index++;
				table[index] = decoded;
				state = 24;
				encoded = "";
				break;
			case 24:
				index++;
				table[index] = decoded;
				state = 25;
				encoded = "";
				break;
			case 25:
				index++;
				table[index] = decoded;
				state = 26;
				encoded = "";
				break;
			case 26:
				index++;
				table[index] = decoded;
				state = 27;
				encoded = "";
				break;
			case 27:
				index++;
				table[index] = decoded;
				state = 28;
				encoded = "";
				break;
			case 28:
				index++;
				table[index] = decoded;
				state = 29;
				encoded = "";
				break;
			case 29:
				index++;
				table[index] = decoded;
				state = 30;
				encoded = "";
				break;
			case 30:
				index++;
				table[index] = decoded;
				state = 31;
				encoded = "";
				break;
			case 31:
				index++;
				table[index] = decoded;
				state = 32;
				encoded = "";
				break;
			case 32:
				index++;
				table[index] = decoded;
				state = 33;
				encoded = "";
				break;
			case 33:
				index++;
				table[index] = decoded;
				state = 34;
				encoded = "";
				break;
			case 34:
				index++;
				table[index] = decoded;
				state = 35;
				encoded = "";
				break;
			case 35:
				index++;
				table[index] = decoded;
				state = 36;
				encoded = "";
				break;
			case 36:
				index++;
				table[index] = decoded;
				state = 37;
				encoded = "";
				break;
			case 37:
				index++;
				table[index] = decoded;
				state = 38;
				encoded = "";
				break;
			case 38:
				index++;
				table[index] = decoded;
				state = 39;
				encoded = "";
				break;
			case 39:
				index++;
				table[index] = decoded;
				state = 40;
				encoded = "";
				break;
			case 40:
				index++;
				table[index] = decoded;
				state = 41;
				encoded = "";
				break;
			case 41:
				index++;
				table[index] = decoded;
				state = 42;
				encoded = "";
				break;
			case 42:
				index++;
				table[index] = decoded;
				state = 43;
				encoded = "";
				break;
			case 43:
				index++;
				table[index] = decoded;
				state = 44;
				encoded = "";
				break;
			case 44:
				index++;
				table[index] = decoded;
				state = 45;
				encoded = "";
				break;
			case 45:
				index++;
				table[index] = decoded;
				state = -1;
			}
			if (state == -1) {
				break;
			}
		}
		// The table is published only after every slot is filled, and enabled starts false.
		strings = table;
		enabled = false;
	}
}
