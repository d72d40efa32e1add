/*
 * Runs a real smbd for tests. start writes an smb.conf that binds only to loopback on port 445 and
 * keeps all state under the given folder. It creates the system user if missing and sets the
 * user's SMB password with smbpasswd. It then launches smbd in the foreground with its output
 * logged, and polls the port until it accepts while the process lives. The instance keeps the
 * process, so stop can end it and its children; a JVM shutdown hook also calls stop, so stop can
 * run twice.
 */
package com.lansalix.communication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Test helper: a real smbd (Debian package "samba") on 127.0.0.1 with one share "share" in a temporary folder and
 * one user. Port 445, since NetworkShareSender connects by host name only. Needs root.
 */
public class SambaShare {
	public static final String SHARE = "share";
	private final File folder;
	private final Process smbd;
	private final File log;

	private SambaShare(File folder, Process smbd, File log) {
		this.folder = folder;
		this.smbd = smbd;
		this.log = log;
	}

	/** Starts smbd with state in dir/samba and the share in dir/share; waits until the port accepts. */
	public static SambaShare start(File dir, String user, String password) throws IOException, InterruptedException {
		File state = new File(dir, "samba");
		File folder = new File(dir, SHARE);
		folder.mkdirs();
		// Creates each directory the configuration below points at.
		for (String d : new String[] {"lock", "state", "cache", "pid", "private", "ncalrpc"}) new File(state, d).mkdirs();
		String s = state.getAbsolutePath();
		File conf = new File(state, "smb.conf");
		FileWriter w = new FileWriter(conf);
		// force user = root makes every file written through the share owned by root.
		w.write("[global]\nworkgroup = WORKGROUP\nnetbios name = LOCALTEST\nserver role = standalone server\n"
				+ "interfaces = lo\nbind interfaces only = yes\nsmb ports = 445\ndisable netbios = yes\n"
				+ "lock directory = " + s + "/lock\nstate directory = " + s + "/state\ncache directory = " + s + "/cache\n"
				+ "pid directory = " + s + "/pid\nprivate dir = " + s + "/private\nncalrpc dir = " + s + "/ncalrpc\n"
				+ "passdb backend = tdbsam:" + s + "/private/passdb.tdb\nlog file = " + s + "/log.smbd\n"
				+ "load printers = no\nprinting = bsd\nprintcap name = /dev/null\ndisable spoolss = yes\n"
				+ "[" + SHARE + "]\npath = " + folder.getAbsolutePath() + "\nread only = no\nvalid users = " + user
				+ "\nforce user = root\n");
		w.close();
		// The share user must exist as a system user; when missing, it is created without a home
		// and with no login shell.
		if (run(null, "id", "-u", user) != 0) run(null, "useradd", "-M", "-s", "/usr/sbin/nologin", user);
		// With -s, smbpasswd reads the password and its confirmation from stdin, hence the two
		// lines.
		if (run(password + "\n" + password + "\n", "smbpasswd", "-c", conf.getPath(), "-a", "-s", user) != 0)
			throw new IOException("smbpasswd failed for " + user);
		File log = new File(state, "smbd.out");
		// -F keeps smbd in the foreground, so this Process is smbd itself and destroy reaches it.
		Process p = new ProcessBuilder("smbd", "-F", "--debug-stdout", "-s", conf.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		final SambaShare share = new SambaShare(folder, p, log);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				share.stop();
			}
		});
		// Up to 100 tries, with 100 ms between failed connects; the loop ends early once smbd has
		// exited.
		for (int i = 0; i < 100 && p.isAlive(); i++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 445), 200);
				// After a connect succeeds, waits 200 ms and requires smbd to still be alive
				// before returning.
				Thread.sleep(200);
				if (p.isAlive()) return share;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// On failure, stops the process and puts the log into the exception.
		share.stop();
		throw new IOException("smbd did not start: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	private static int run(String input, String... cmd) throws IOException, InterruptedException {
		// Output is discarded; only the exit code is used.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		OutputStream in = p.getOutputStream();
		if (input != null) in.write(input.getBytes(StandardCharsets.UTF_8));
		// stdin is closed even without input, so a command reading it sees end of input.
		in.close();
		return p.waitFor();
	}

	public int port() {
		return 445;
	}

	/** The path form NetworkShareSender parses: smb://host/share[/sub]. */
	public String url() {
		return "smb://127.0.0.1/" + SHARE;
	}

	/** The folder behind the share: what was uploaded arrives here. */
	public File folder() {
		return folder;
	}

	public File log() {
		return log;
	}

	/** Stops smbd and every process it forked, and waits for them to end. */
	public void stop() {
		List<ProcessHandle> children = new ArrayList<ProcessHandle>();
		// Children are collected before destroy, because once smbd is gone they can no longer be
		// found through it.
		for (Iterator<ProcessHandle> it = smbd.descendants().iterator(); it.hasNext(); ) children.add(it.next());
		smbd.destroy();
		for (ProcessHandle h : children) h.destroy();
		try {
			smbd.waitFor();
			for (ProcessHandle h : children) h.onExit().get();
		} catch (Exception e) {
			// A failed or interrupted wait becomes an unchecked exception, so stop declares none.
			throw new IllegalStateException(e);
		}
	}
}
