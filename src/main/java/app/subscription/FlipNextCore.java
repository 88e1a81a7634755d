/*
 * Launches and stops a helper core process from the app's native library directory, feeding it a
 * config through stdin. A caller stores config and port in the volatile statics. startCore takes
 * the config once, kills any previous process, starts the binary and waits up to 4 seconds for its
 * local TCP port to accept a connection. stopCore clears the config and ends the stored process.
 * computeSignature is a separate helper that shortens a SHA-256 digest to a 32-character string.
 */
package app.subscription;

import android.app.Service;
import android.os.Build;
import android.util.Log;

import app.tasks.IndexedRunnable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class FlipNextCore {
    /**
     * Read and then set to null by startCore, so one stored config starts at most one process.
     */
    public static volatile String config;

    public static volatile int port;

    public static volatile Process coreProcess;

    public static final SecureRandom random = new SecureRandom();

    /**
     * Null appId, userId or extra become empty strings, so null and "" give the same signature.
     * For example, appId "a" with null userId and null extra hashes "flip-own|a||".
     */
    public static String computeSignature(String appId, String userId, String extra) throws IOException, NoSuchAlgorithmException {
        if (extra == null) {
            extra = "";
        }
        StringBuilder builder = new StringBuilder("flip-own|").append(appId == null ? "" : appId).append("|").append(userId == null ? "" : userId).append("|");
        builder.append(extra);
        String string = builder.toString();
        byte[] bytes = string.getBytes(Charsets.UTF_8);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        // A limit of -1 joins every digest byte as formatted by MultiFunction(9). take(32) then
        // keeps the first 32 characters.
        return StringsKt.take(ArraysKt.joinToString(digest, "", "", "", -1, "...", new MultiFunction(9)), 32);
    }

    public static void startCore(Service service) {
        String coreConfig = config;
        if (coreConfig != null) {
            int corePort = port;
            // Cleared before starting, so a repeat call without a new config returns at once.
            // stopCore also clears config, which is why the local copy carries the value forward.
            config = null;
            stopCore();
            File file = new File(service.getApplicationInfo().nativeLibraryDir, "libxraynext.so");
            // A missing binary makes startCore return silently.
            if (!file.isFile()) {
                file = null;
            }
            if (file != null) {
                try {
                    // Passes "stdin:" as the config argument, and the config is then written to
                    // the process's stdin. stderr is merged into stdout for the log thread.
                    Process process = new ProcessBuilder(file.getAbsolutePath(), "run", "-c", "stdin:").directory(service.getNoBackupFilesDir()).redirectErrorStream(true).start();
                    OutputStream outputStream = process.getOutputStream();
                    try {
                        byte[] bytes = coreConfig.getBytes(Charsets.UTF_8);
                        outputStream.write(bytes);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(outputStream, t);
                        throw t;
                    }
                    // Closing stdin marks the end of the config.
                    outputStream.close();
                    // A daemon thread, so it does not hold the JVM open.
                    Thread logThread = new Thread(new IndexedRunnable(23, process), "flip-next-core-log");
                    logThread.setDaemon(true);
                    logThread.start();
                    // Stored before the port wait, so stopCore can kill the process even if it
                    // never opens the port.
                    coreProcess = process;
                    // Each round takes at most a 150 ms connect attempt plus a 100 ms sleep, so at
                    // least about 16 rounds fit in the 4 seconds.
                    long deadline = System.currentTimeMillis() + 4000;
                    // Wait until the core accepts connections on its port.
                    while (System.currentTimeMillis() < deadline) {
                        try {
                            Socket socket = new Socket();
                            try {
                                socket.connect(new InetSocketAddress("127.0.0.1", corePort), 150);
                            } catch (Throwable t) {
                                CloseableKt.closeFinally(socket, t);
                                throw t;
                            }
                            socket.close();
                            return;
                        } catch (Exception ignored) {
                        }
                        // A process that has died ends the wait early and falls through to the
                        // warning.
                        if (!process.isAlive()) {
                            break;
                        }
                        Thread.sleep(100L);
                    }
                    Log.w("FlipNextCore", "helper core did not open its port");
                    return;
                } catch (Exception e) {
                    // Only the exception's class name is logged.
                    Log.w("FlipNextCore", "helper core start failed: " + e.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * Asks the process to stop, waits up to 800 ms, then forces it. Timed waitFor exists only from
     * API 26, so older devices get destroy alone. coreProcess is cleared even if these calls
     * throw.
     */
    public static void stopCore() {
        config = null;
        Process process = coreProcess;
        if (process != null) {
            try {
                process.destroy();
                try {
                    if (Build.VERSION.SDK_INT >= 26 && !process.waitFor(800L, TimeUnit.MILLISECONDS)) {
                        process.destroyForcibly();
                    }
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }
        }
        coreProcess = null;
    }
}
