/*
 * Runs nginx as a child process for tests and hands out RTMP URLs and recording paths under its
 * own temporary prefix. The constructor creates the prefix, picks a free port, and writes the
 * config with @PREFIX@ and @PORT@ filled in. It then starts nginx and blocks until the port
 * accepts a connection. close stops the process and deletes the prefix.
 */
package com.ydh6.sports.sdk;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/** Test helper: Debian's nginx with the rtmp module (stubs/nginx/nginx.conf) in a temp prefix on a free port. */
final class RtmpServer implements AutoCloseable {
	final File prefix;
	final int port;
	private final Process process;

	RtmpServer() throws Exception {
		prefix = Files.createTempDirectory("rtmp").toFile();
		new File(prefix, "logs").mkdirs();
		new File(prefix, "rec").mkdirs();
		// Binding port 0 gets a free port from the system. The socket is closed so that nginx can
		// bind the same port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		String conf = new String(Files.readAllBytes(Paths.get("stubs/nginx/nginx.conf")), StandardCharsets.UTF_8);
		File confFile = new File(prefix, "nginx.conf");
		Files.write(confFile.toPath(), conf.replace("@PREFIX@", prefix.getPath()).replace("@PORT@", "" + port).getBytes(StandardCharsets.UTF_8));
		process = new ProcessBuilder("/usr/sbin/nginx", "-p", prefix.getPath(), "-c", confFile.getPath())
				.redirectErrorStream(true).redirectOutput(new File(prefix, "logs/out.txt")).start();
		// Retries every 50 ms. It throws with the error log after 102 failed attempts (about 5 s
		// of sleeps), or as soon as nginx has exited.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				if (i > 100 || !process.isAlive())
					throw new IllegalStateException("nginx did not start: " + log());
				Thread.sleep(50);
			}
		}
	}

	String url(String name) {
		return "rtmp://127.0.0.1:" + port + "/live/" + name;
	}

	File recording(String name) {
		return new File(prefix, "rec/" + name + ".flv");
	}

	String log() throws Exception {
		File f = new File(prefix, "logs/error.log");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor(5, TimeUnit.SECONDS);
		// Reverse order puts children before their parents, so each directory is empty when it is
		// deleted. The exists check makes a repeated close harmless.
		if (prefix.exists())
			Files.walk(prefix.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile)
					.forEach(File::delete);
	}
}
