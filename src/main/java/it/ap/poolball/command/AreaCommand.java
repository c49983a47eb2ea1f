package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes five values to
 * {@link CommandSink#area(double, double, double, double, double)}.
 */
public final class AreaCommand extends EngineCommand {

    private double x1;

    private double y1;

    private double x2;

    private double y2;

    private double weight;

    /**
     * Creates a new area command.
     *
     * @param x1 the first x value
     * @param y1 the first y value
     * @param x2 the second x value
     * @param y2 the second y value
     * @param weight the fifth value
     */
    public AreaCommand(double x1, double y1, double x2, double y2, double weight) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.weight = weight;
    }

    @Override
    public final void execute(CommandSink sink) {
        // The two pairs are passed as given, so no ordering such as x1 <= x2 is enforced; the
        // fifth value follows unchanged.
        sink.area(x1, y1, x2, y2, weight);
    }
}
