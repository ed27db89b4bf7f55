package com.talrotix.jdbc.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

/**
 * Runs an external command and takes the token from its standard output.
 *
 * <p>This is the {@code AuthProvider=command} provider. It is deliberately
 * generic: the driver knows nothing about the helper it runs, only that it
 * prints a token and exits with status zero.</p>
 */
public final class CommandProvider implements KiCredentialProvider {

    /** The command line to run. */
    public static final String PARAM_COMMAND = "command";

    /** Optional timeout in seconds; defaults to one minute. */
    public static final String PARAM_TIMEOUT = "commandTimeoutSeconds";

    private static final long DEFAULT_TIMEOUT_SECONDS = 60;

    /** Most bytes kept from each of the command's output streams. */
    private static final int MAX_OUTPUT_BYTES = 1_048_576;

    /** How long to wait for the output drainers once the process exits. */
    private static final long READER_JOIN_MILLIS = 5_000;

    @Override
    public Credential obtain(AuthContext ctx) throws SQLException {
        // Relies on validate having already rejected a missing or blank command, so the parameter
        // is non-null here.
        String command = ctx.param(PARAM_COMMAND).trim();
        long timeoutSeconds = timeoutSeconds(ctx);

        Process process;
        try {
            // Stderr stays separate so it can go into the error message while stdout carries
            // nothing but the token.
            process = new ProcessBuilder(shellCommand(command))
                .redirectErrorStream(false)
                .start();
        } catch (IOException e) {
            // 08001 is the SQLState for a connection that could not be established; every failure
            // here uses it.
            throw new SQLException(
                "Auth." + PARAM_COMMAND + " could not be started: " + e.getMessage(),
                "08001", e);
        }
        try {
            // Nothing is ever written to the command; close it now
            // rather than have it sit waiting on stdin.
            process.getOutputStream().close();
        } catch (IOException ignored) {
            // Not worth failing over.
        }

        // Drain both streams concurrently. Draining stdout on this
        // thread while the process writes to a full stderr pipe is the
        // classic way to hang: fill the pipe buffer and both sides wait
        // on the other forever.
        Reader outReader = new Reader(process.getInputStream());
        Reader errReader = new Reader(process.getErrorStream());
        // Both readers start before the wait, so neither pipe can fill while this thread is
        // blocked.
        outReader.start();
        errReader.start();

        String stdout;
        String stderr;
        try {
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                // The child is killed before throwing so it does not outlive the failed attempt.
                process.destroyForcibly();

                // A command whose helper program is waiting on input
                // WILL come here. Say so plainly instead of letting it
                // look like a slow network.
                throw new SQLException("Auth." + PARAM_COMMAND
                    + " did not finish within " + timeoutSeconds + "s. Raise Auth."
                    + PARAM_TIMEOUT + " if it is expected to take longer, but note"
                    + " that a command which waits for input will never finish.",
                    "08001");
            }
            // Each wait is bounded by READER_JOIN_MILLIS. A reader still running after that yields
            // an empty string, because content is assigned only at the end of run.
            stdout = outReader.await();
            stderr = errReader.await();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            // Restores the interrupt flag that waitFor cleared, so callers further up still see
            // it.
            Thread.currentThread().interrupt();
            throw new SQLException("Interrupted while running Auth." + PARAM_COMMAND + ".",
                "08001", e);
        }

        // exitValue cannot throw here: waitFor returned true, so the process has ended.
        if (process.exitValue() != 0) {
            throw new SQLException("Auth." + PARAM_COMMAND + " exited with status "
                + process.exitValue()
                + (stderr.isEmpty() ? "." : ": " + firstLines(stderr)),
                "08001");
        }

        // Trimming drops the trailing newline most commands print after the token.
        String token = stdout.trim();
        if (token.isEmpty()) {
            throw new SQLException("Auth." + PARAM_COMMAND + " succeeded but printed no token"
                + " on standard output.", "08001");
        }
        return BearerCredential.fromJwt(token, ctx.tokenNameClaim());
    }

    /**
     * Run the command through the platform shell: it is a shell snippet,
     * so pipes, redirection and quoting all work.
     */
    private static String[] shellCommand(String command) {
        // A missing os.name reads as "", which selects sh.
        boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
        return windows
            ? new String[] {"cmd.exe", "/c", command}
            : new String[] {"sh", "-c", command};
    }

    /**
     * A missing, blank, non-numeric, zero or negative value gives the default. For example "45"
     * gives 45, while "0", "-5" and "abc" all give 60.
     */
    private static long timeoutSeconds(AuthContext ctx) {
        String v = ctx.param(PARAM_TIMEOUT);
        try {
            if (v == null || v.trim().isEmpty()) {
                return DEFAULT_TIMEOUT_SECONDS;
            }
            long parsed = Long.parseLong(v.trim());
            return parsed > 0 ? parsed : DEFAULT_TIMEOUT_SECONDS;
        } catch (NumberFormatException e) {
            return DEFAULT_TIMEOUT_SECONDS;
        }
    }

    /**
     * Drains one of the child's streams, keeping at most
     * {@link #MAX_OUTPUT_BYTES} and stopping once that is reached.
     */
    private static final class Reader extends Thread {
        private final InputStream in;
        /**
         * Volatile so the value written on the reader thread is visible to the thread that joins
         * it.
         */
        private volatile String content = "";

        Reader(InputStream in) {
            this.in = in;
            // Daemon, so a reader stuck on an open pipe never keeps the JVM alive.
            setDaemon(true);
            setName("talrotix-auth-command-reader");
        }

        @Override
        public void run() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    // This keeps only what still fits and stops reading. For example, with
                    // 1,048,000 bytes held and n = 8192, just 576 more are written.
                    if (out.size() + n > MAX_OUTPUT_BYTES) {
                        out.write(buffer, 0, MAX_OUTPUT_BYTES - out.size());
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            } catch (IOException ignored) {
                // Keep whatever was read before the stream failed.
            }
            // Malformed UTF-8 is replaced rather than rejected, so this never throws.
            content = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        String await() throws InterruptedException {
            // A timed join returns whether or not the thread has finished.
            join(READER_JOIN_MILLIS);
            return content;
        }
    }

    /**
     * First few lines of the child's stderr, for the error message. A
     * command that fails tends to say why on stderr.
     */
    private static String firstLines(String s) {
        // The limit of 4 leaves any lines past the third in the last element, which is dropped.
        // "a\nb\r\nc\nd\ne" gives "a | b | c".
        String[] lines = s.trim().split("\\R", 4);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(lines.length, 3); i++) {
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(lines[i].trim());
        }
        return sb.toString();
    }

    /** Checks the configuration before anything connects. */
    static void validate(AuthContext ctx) throws SQLException {
        // Called at provider selection, so a missing command fails before any process is started.
        String command = ctx.param(PARAM_COMMAND);
        if (command == null || command.trim().isEmpty()) {
            throw new SQLException("AuthProvider=command requires Auth." + PARAM_COMMAND
                + ".", "08001");
        }
    }
}
