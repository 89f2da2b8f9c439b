/*
 * Sends form data over HTTP in two ways. For multipart uploads, upload computes the exact
 * Content-Length from the text fields, each file's part header, content and trailing CRLF, and the
 * closing boundary. It then writes an HTTP/1.1 request onto a raw socket and reads only the status
 * line. While that runs, the socket sits in uploadSocket, so another thread can close it to abort.
 * Url-encoded posts go through HttpURLConnection and return the whole response body.
 */
package com.dorratra.module.oa.support.web.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts forms to the server: multipart uploads written straight onto a socket (so large files
 * are streamed, and the socket can be closed from outside through uploadSocket), and plain
 * url-encoded forms.
 */
public class SocketHttpRequester {
	/**
	 * Every part starts with two dashes plus this value; ENDLINE adds two more dashes to close the
	 * body.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String ENDLINE = "--" + BOUNDARY + "--\r\n";

	/** The socket of the upload in progress, null when none. */
	public static Socket uploadSocket;

	/**
	 * Uploads the files with the text fields as multipart/form-data. True when the server
	 * answers 200.
	 */
	public static boolean post(String path, Map<String, String> params, FormFile[] files) throws Exception {
		// Only status 200 counts as success.
		return upload(path, params, files) == 200;
	}

	/**
	 * Uploads one file with the text fields. Returns the HTTP status 200, or -1 when the upload
	 * failed.
	 */
	public static int post(String path, Map<String, String> params, FormFile file) {
		try {
			// Any exception, including a connection failure, becomes -1, as does any status other
			// than 200.
			return upload(path, params, new FormFile[] { file }) == 200 ? 200 : -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Posts the fields url-encoded in the given encoding and returns the body of the answer.
	 */
	public static byte[] post(String path, Map<String, String> params, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: {a=1, b="x y"} becomes a=1&b=x+y; keys are not encoded, null values are
				// sent empty, and pairs follow the map's iteration order.
				sb.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encoding));
			}
		}
		byte[] entity = sb.toString().getBytes(encoding);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(5 * 1000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The length is the byte count in the chosen encoding, not the character count.
		conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
		OutputStream out = conn.getOutputStream();
		out.write(entity);
		out.flush();
		out.close();
		// A non-200 answer returns null instead of throwing.
		if (conn.getResponseCode() != 200) {
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		return bos.toByteArray();
	}

	private static int upload(String path, Map<String, String> params, FormFile[] files) throws Exception {
		StringBuilder textEntity = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				textEntity.append("--").append(BOUNDARY).append("\r\n");
				textEntity.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
				textEntity.append(entry.getValue()).append("\r\n");
			}
		}
		// The text is encoded as UTF-8 up front so its byte length can go into Content-Length.
		byte[] textBytes = textEntity.toString().getBytes("UTF-8");
		long fileDataLength = 0;
		for (FormFile file : files) {
			fileDataLength += fileHeader(file).length;
			// Each file adds its header bytes, its content length and 2 for the CRLF written after
			// it; for a stream this is the File's length, so the stream must yield exactly that
			// many bytes.
			fileDataLength += file.getInStream() != null ? file.getFile().length() : file.getData().length;
			fileDataLength += 2;
		}
		// Example: 50 text bytes and one file with a 120-byte header and 1000 bytes of content
		// give 50 + 120 + 1000 + 2 + the ENDLINE length.
		long dataLength = textBytes.length + fileDataLength + ENDLINE.getBytes("UTF-8").length;

		URL url = new URL(path);
		// With no port in the URL the request goes to port 80; the path with its query becomes the
		// request target, and "/" is used when it is empty.
		int port = url.getPort() == -1 ? 80 : url.getPort();
		String file = url.getFile();
		Socket socket = new Socket(InetAddress.getByName(url.getHost()), port);
		uploadSocket = socket;
		try {
			OutputStream out = socket.getOutputStream();
			StringBuilder head = new StringBuilder();
			head.append("POST ").append(file.length() == 0 ? "/" : file).append(" HTTP/1.1\r\n");
			head.append("Accept: */*\r\n");
			head.append("Accept-Language: zh-CN\r\n");
			head.append("Content-Type: multipart/form-data; boundary=").append(BOUNDARY).append("\r\n");
			head.append("Content-Length: ").append(dataLength).append("\r\n");
			// Connection: close makes the server end the connection after its answer, so the
			// request is not reused.
			head.append("Connection: close\r\n");
			head.append("Host: ").append(url.getHost()).append(':').append(port).append("\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			out.write(textBytes);
			for (FormFile formFile : files) {
				out.write(fileHeader(formFile));
				if (formFile.getInStream() != null) {
					byte[] buffer = new byte[4096];
					int len;
					// Copies the stream in 4096-byte chunks and closes it once it is exhausted.
					while ((len = formFile.getInStream().read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, len);
					}
					formFile.getInStream().close();
				} else {
					out.write(formFile.getData(), 0, formFile.getData().length);
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(ENDLINE.getBytes("UTF-8"));
			out.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Only the status line is read, for example "HTTP/1.1 200 OK" gives 200; a missing or
			// unparsable line gives -1.
			String status = reader.readLine();
			int code = -1;
			if (status != null) {
				String[] parts = status.split(" ");
				if (parts.length > 1) {
					try {
						code = Integer.parseInt(parts[1]);
					} catch (NumberFormatException e) {
						code = -1;
					}
				}
			}
			out.close();
			reader.close();
			return code;
		} finally {
			// Runs on success and failure alike, so the socket is always closed and uploadSocket
			// cleared.
			socket.close();
			uploadSocket = null;
		}
	}

	/**
	 * Called twice per file, once for the length sum and once for the write, and both calls
	 * produce the same bytes.
	 */
	private static byte[] fileHeader(FormFile file) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data;name=\"").append(file.getParameterName())
				.append("\";filename=\"").append(file.getFilname()).append("\"\r\n");
		sb.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
		return sb.toString().getBytes("UTF-8");
	}
}
