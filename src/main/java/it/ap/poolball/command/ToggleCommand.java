package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Calls {@link CommandSink#pocket(int)} or {@link CommandSink#unpocket(int)}
 * for one ball, depending on the stored flag.
 */
public final class ToggleCommand extends EngineCommand {

    private int ball;

    private boolean pocketed;

    /**
     * Creates a new pocketed-state update.
     *
     * @param ball the ball number
     * @param pocketed true to call pocket, false to call unpocket
     */
    public ToggleCommand(int ball, boolean pocketed) {
        this.ball = ball;
        this.pocketed = pocketed;
    }

    @Override
    public final void execute(CommandSink sink) {
        // Exactly one of the two sink methods runs per execution, and the flag is fixed at
        // construction, so repeating repeats the same call.
        if (pocketed) {
            sink.pocket(ball);
        } else {
            sink.unpocket(ball);
        }
    }
}
