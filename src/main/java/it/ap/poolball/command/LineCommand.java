package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes an id and two coordinate pairs to
 * {@link CommandSink#rectMark(int, double, double, double, double)}.
 */
public final class LineCommand extends EngineCommand {

    private int id;

    private double x1;

    private double y1;

    private double x2;

    private double y2;

    /**
     * Creates a new rectangle-mark command.
     *
     * @param id the mark id
     * @param x1 the first x value
     * @param y1 the first y value
     * @param x2 the second x value
     * @param y2 the second y value
     */
    public LineCommand(int id, double x1, double y1, double x2, double y2) {
        this.id = id;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public final void execute(CommandSink s) {
        // The id goes first, then the first pair and the second pair as given; the endpoints are
        // not reordered or normalised.
        s.rectMark(id, x1, y1, x2, y2);
    }
}
