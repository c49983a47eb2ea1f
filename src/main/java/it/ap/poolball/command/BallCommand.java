package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes a mark id, its centre and its radius to
 * {@link CommandSink#circleMark(int, double, double, double)}.
 */
public final class BallCommand extends EngineCommand {

    private int id;

    private double x;

    private double y;

    private double radius;

    /**
     * Creates a new circle-mark command.
     *
     * @param id the mark id
     * @param x the x coordinate
     * @param y the y coordinate
     * @param radius the radius
     */
    public BallCommand(int id, double x, double y, double radius) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    @Override
    public final void execute(CommandSink s) {
        // Arguments reach the sink in constructor order: id, x, y, radius. The fields never
        // change after construction, so every execution sends the same values.
        s.circleMark(id, x, y, radius);
    }
}
