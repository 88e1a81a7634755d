package app.tasks;

import app.flip.LogStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Kind 23 drains the helper core's output (stderr is merged into stdout) into the app log until
 * EOF, so the pipe never fills up and blocks the child process.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Process process;

    public IndexedRunnable(int kind, Process process) {
        this.kind = kind;
        this.process = process;
    }

    @Override
    public final void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    LogStore.log("CORE", line);
                }
            }
        } catch (IOException e) {
            // The stream closes when the core is destroyed; nothing is left to drain.
        }
    }
}
