/*
 * Stands in for the office's HTTP server: keeps the XMPP account of a user in step when the user
 * changes the password (the office's server does this with its IM server).
 */
package oaserver;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;

final class Xmpp {

	private Xmpp() {
	}

	/** The XMPP password the app logs in with: SHA-1 of userid + password (GB2312), hex, upper case. */
	static String password(String userid, String password) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-1").digest((userid + password).getBytes(Charset.forName("GB2312")));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02X", b));
		return sb.toString();
	}

	/** Runs the command in OA_XMPP_SETPASS (stubs/xmpp/setpass.sh) with the user and the new XMPP password, if set. */
	static void passwordChanged(String userid, String newPassword) {
		String cmd = System.getProperty("oaserver.xmppSetpass", System.getenv("OA_XMPP_SETPASS"));
		if (cmd == null || cmd.isEmpty() || !new File(cmd).canExecute()) return;
		try {
			Process p = new ProcessBuilder(cmd, userid, password(userid, newPassword)).inheritIO().start();
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
