/*
 * Shared test harness. start copies stubs/catalogue into target/test-catalogue. It then launches
 * stubs/server/Server.java as a child process, unless one started earlier is still alive, and
 * waits until ports 80 and 443 accept connections. write and makeBig change the copied catalogue
 * and nothing else. waitFor runs Robolectric's main looper so work the app posts from background
 * threads reaches the views. texts and grantStorage are view and permission helpers for the tests.
 */
package com.miritro.buddhawajana;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the stand-in servers (stubs/server) serving a fresh copy of stubs/catalogue, and
 * waiting on the main looper for the app's background work.
 */
public final class StandIn {
    /**
     * The copy the server is pointed at; tests edit this copy, never stubs/catalogue.
     */
    public static final File CATALOGUE = new File("target/test-catalogue");
    private static Process server;

    public static synchronized void start() throws Exception {
        // The copy runs on every call, even when the server is already up, so each test starts
        // from the stubs/catalogue files.
        copyCatalogue();
        if (server != null && server.isAlive()) return;
        // inheritIO sends the server's output to the test run's console.
        server = new ProcessBuilder("java", "stubs/server/Server.java", CATALOGUE.getPath(), "target/stand-in")
                .inheritIO().start();
        // The shutdown hook destroys the child process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60_000;
        // Both ports must accept connections. The loop gives up after 60 seconds, or at once if
        // the process has died.
        while (!listening(80) || !listening(443)) {
            if (System.currentTimeMillis() > end || !server.isAlive()) throw new IllegalStateException("stand-in did not start");
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        // A successful TCP connect counts as listening; try-with-resources closes the socket
        // straight away.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyCatalogue() throws IOException {
        Path from = Paths.get("stubs/catalogue");
        // Files.walk yields a directory before its contents, so each target directory exists
        // before files are copied into it. REPLACE_EXISTING undoes earlier rewrites, but a file
        // that exists only in the copy is left in place.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = CATALOGUE.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(to);
                else Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites a catalogue file. */
    public static void write(String name, String text) throws IOException {
        // Replaces the whole file with the UTF-8 bytes of text.
        Files.write(new File(CATALOGUE, name).toPath(), text.getBytes("UTF-8"));
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // idle runs the tasks already due on the main looper, so callbacks posted by
            // background threads reach the views before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // The short sleep gives background threads time to make progress between checks.
            Thread.sleep(30);
        }
    }

    /** The texts shown in a view tree, one a line. */
    public static String texts(View view) {
        // A TextView, Button included, gives its text plus a newline and is not searched further.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only VISIBLE children count, so invisible and gone views add no text. The root's
                // own visibility is not checked.
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Grants the storage permissions that downloads ask for. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Makes a catalogue file big enough for a download to be caught while it runs. */
    public static void makeBig(String name) throws IOException {
        try (RandomAccessFile big = new RandomAccessFile(new File(CATALOGUE, "files/" + name), "rw")) {
            // setLength extends the file to 200,000,000 bytes without writing any data.
            big.setLength(200_000_000);
        }
    }

    private StandIn() {
    }
}
