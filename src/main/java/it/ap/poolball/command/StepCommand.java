package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Calls {@link CommandSink#showHalfTime()} for direction 0 and
 * {@link CommandSink#showGameOver()} for direction 1; other values are
 * ignored.
 */
public final class StepCommand extends EngineCommand {

    private int direction;

    /**
     * Creates a new step command.
     *
     * @param direction 0 for the next step, 1 for the previous one
     */
    public StepCommand(int direction) {
        this.direction = direction;
    }

    @Override
    public final void execute(CommandSink sink) {
        // With no default branch, an out-of-range direction passes without an exception, so
        // nothing signals a bad value to the caller.
        switch (direction) {
            case 0: {
                sink.showHalfTime();
                break;
            }
            case 1: {
                sink.showGameOver();
                break;
            }
        }
    }
}
