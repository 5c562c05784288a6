// Stand-in for the Alipay SDK's obfuscated pay result "d" (not served): parses the SDK's result string
// "resultStatus={..};result={..};memo={..}" into a (resultStatus), b (result) and c (memo).
package com.alipay.a;

public class d {
	public String a;
	public String b;
	public String c;

	public d(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				a = value;
			} else if ("result".equals(key)) {
				b = value;
			} else if ("memo".equals(key)) {
				c = value;
			}
		}
	}
}
