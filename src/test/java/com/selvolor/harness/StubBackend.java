package com.selvolor.harness;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Starts the stand-in backend (stubs/server/StubServer.java) once per JVM as its own process on ports 443/80 of
 * the loopback address -Dstub.address; the JVM's hosts file (target/hosts) points the code's host names there. Ended when the JVM ends.
 */
public final class StubBackend {

	private static Process process;

	private StubBackend() {
	}

	public static synchronized void ensureStarted() throws Exception {
		// A running server is reused, and one that has ended is started again.
		if (process != null && process.isAlive())
			return;
		File root = new File(System.getProperty("user.dir"));
		// Each start gets a fresh state directory, so the server begins without anything stored by
		// earlier runs.
		File state = Files.createTempDirectory("stub-server-state").toFile();
		String address = System.getProperty("stub.address", "127.0.0.1");
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the single-file source with this JVM's own java. The server's keystore is the file
		// this JVM uses as its truststore.
		ProcessBuilder pb = new ProcessBuilder(java, "stubs/server/StubServer.java", "--bind", address, "--port", "443", "--http-port", "80",
				"--keystore", System.getProperty("javax.net.ssl.trustStore"), "--storepass", "changeit",
				"--data", "stubs/server/data", "--state", state.getPath());
		pb.directory(root);
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(root, "target/stub-server.log"));
		process = pb.start();
		// The server ends when this JVM ends.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls every 100 ms, for up to 60 s, until port 443 accepts a connection. A server that
		// exits meanwhile fails at once.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket(address, 443)) {
				return;
			} catch (Exception e) {
				if (!process.isAlive())
					throw new IllegalStateException("stub server ended, see target/stub-server.log");
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stub server did not start");
	}
}
