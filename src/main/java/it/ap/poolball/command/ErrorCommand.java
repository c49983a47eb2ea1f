package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Carries an error raised on the engine thread to the thread that executes
 * the commands.
 */
public final class ErrorCommand extends EngineCommand {

    private Throwable cause;

    /**
     * Creates a new error command.
     *
     * @param cause the error caught on the engine thread
     */
    public ErrorCommand(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Rethrows the stored error wrapped in a {@link RuntimeException}.
     *
     * @param s unused
     * @throws RuntimeException always, with the stored error as cause
     */
    @Override
    public final void execute(CommandSink s) {
        // Throws instead of calling the sink, so the engine-thread error surfaces on the executing
        // thread with the original kept as cause.
        throw new RuntimeException("Engine thread error", cause);
    }
}
