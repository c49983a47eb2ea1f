package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes a table image to
 * {@link CommandSink#tableImage(int, int, double, double, double, double, int)}.
 *
 * <p>The stored mode 0, 1 and 2 is handed to the sink as 2, 1 and 0; any
 * other mode sends nothing.</p>
 */
public final class DirectionCommand extends EngineCommand {

    private int id;

    private double startX;

    private double startY;

    private double endX;

    private double endY;

    private int kind;

    private int mode;

    /**
     * Creates a new table-image command.
     *
     * @param mode the mode, remapped when dispatched
     * @param id the image id
     * @param startX the first x value
     * @param startY the first y value
     * @param endX the second x value
     * @param endY the second y value
     * @param kind the last value passed to the sink
     */
    public DirectionCommand(int mode, int id, double startX, double startY, double endX, double endY, int kind) {
        this.id = id;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.kind = kind;
        // The mode is stored as the caller gave it; the remapping happens at each execution, not
        // here.
        this.mode = mode;
    }

    @Override
    public final void execute(CommandSink sink) {
        // Stored 0 and 2 swap places and 1 stays 1, so a sink value of 0 comes from stored mode 2.
        switch (mode) {
            case 0: {
                // Apart from the first argument, all three branches pass id, the four
                // coordinates and kind in constructor order.
                sink.tableImage(2, id, startX, startY, endX, endY, kind);
                break;
            }
            case 1: {
                sink.tableImage(1, id, startX, startY, endX, endY, kind);
                break;
            }
            case 2: {
                sink.tableImage(0, id, startX, startY, endX, endY, kind);
                break;
            }
        }
    }
}
