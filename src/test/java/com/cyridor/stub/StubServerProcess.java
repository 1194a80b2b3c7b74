package com.cyridor.stub;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts the stand-in server (stubs/server) as its own process once per test run, and stops it at the end. */
public final class StubServerProcess {
    private StubServerProcess() {
    }

    /**
     * Synchronized so that two tests starting at once cannot launch two servers.
     */
    public static synchronized void ensureStarted() throws IOException, InterruptedException {
        if (System.getProperty("stub.server.started") != null || listening()) {
            return;
        }
        File target = new File("target");
        // The classpath is the compiled test classes plus the trimmed contents of
        // target/stub-classpath.txt.
        String classpath = new File(target, "test-classes").getAbsolutePath() + File.pathSeparator
                + new String(Files.readAllBytes(new File(target, "stub-classpath.txt").toPath()), StandardCharsets.UTF_8).trim();
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
                "com.cyridor.stub.StubServer", new File(target, "stub-keystore.jks").getAbsolutePath());
        // Output and errors both go to target/stub-server.log.
        builder.redirectErrorStream(true).redirectOutput(new File(target, "stub-server.log"));
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Waits up to 200 × 100 ms, about 20 s, for the port to open, and fails early if the child
        // exits.
        for (int i = 0; i < 200 && !listening(); i++) {
            if (!process.isAlive()) {
                throw new IOException("stand-in server stopped; see target/stub-server.log");
            }
            Thread.sleep(100);
        }
        System.setProperty("stub.server.started", "true");
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Uses a 200 ms connect timeout; any IOException, whether refused or timed out, reads
            // as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
