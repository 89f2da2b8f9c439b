/*
 * Stands in for the office's HTTP server: reads the multipart/form-data uploads the app sends
 * (UploadFile.ashx and the web views' uploads).
 */
package oaserver;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class Multipart {

	private Multipart() {
	}

	static void parse(byte[] body, String contentType, List<OaServer.Part> into) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) return;
		String boundary = contentType.substring(b + 9).split(";")[0].trim();
		if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			OaServer.Part p = new OaServer.Part();
			for (String line : head.split("\r\n")) {
				String l = line.toLowerCase();
				if (l.startsWith("content-disposition")) {
					p.name = attr(line, "name");
					p.filename = attr(line, "filename");
				} else if (l.startsWith("content-type")) {
					p.contentType = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			int end = next - 2; // CRLF before the delimiter
			p.data = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, p.data, 0, p.data.length);
			into.add(p);
			pos = next;
		}
	}

	private static String attr(String line, String name) {
		String key = " " + name + "=\"";
		int i = line.indexOf(key);
		if (i < 0) key = ";" + name + "=\"";
		i = line.indexOf(key);
		if (i < 0) return null;
		int s = i + key.length();
		return line.substring(s, line.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (a[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
