package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes a coordinate pair to {@link CommandSink#tableSize(double, double)}.
 */
public final class PointCommand extends EngineCommand {

    private double x;

    private double y;

    /**
     * Creates a new table-size command.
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
        // Values are fixed at construction, so each execution calls tableSize again with the same
        // pair.
        s.tableSize(x, y);
    }
}
