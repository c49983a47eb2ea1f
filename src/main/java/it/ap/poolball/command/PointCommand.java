package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes a coordinate pair to {@link CommandSink#point(double, double)}.
 */
public final class PointCommand extends EngineCommand {

    private double x;

    private double y;

    /**
     * Creates a new point command.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public PointCommand(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final void execute(CommandSink s) {
        // Values are fixed at construction, so each execution calls point again with the same
        // pair.
        s.point(x, y);
    }
}
