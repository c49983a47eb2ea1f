package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes the state of the table to
 * {@link CommandSink#tableState(int, boolean, boolean, int[], int, int, int, int[])}.
 */
public final class TableStateCommand extends EngineCommand {

    private int player;

    private boolean foul;

    private boolean breakShot;

    private int[] pocketed;

    private int score;

    private int shots;

    private int streak;

    private int[] remaining;

    /**
     * Creates a new table-state command.
     *
     * @param player the current player
     * @param foul the first flag
     * @param breakShot the second flag
     * @param pocketed the first ball list
     * @param score the first counter
     * @param shots the second counter
     * @param streak the third counter
     * @param remaining the second ball list
     */
    public TableStateCommand(int player, boolean foul, boolean breakShot, int[] pocketed, int score, int shots, int streak, int[] remaining) {
        this.player = player;
        this.foul = foul;
        this.breakShot = breakShot;
        // The arrays are kept by reference, not copied, so a caller that changes them before
        // execution changes what the sink receives.
        this.pocketed = pocketed;
        this.score = score;
        this.shots = shots;
        this.streak = streak;
        this.remaining = remaining;
    }

    @Override
    public final void execute(CommandSink sink) {
        // Both arrays are handed on as the same objects, so the sink and the caller share them.
        sink.tableState(player, foul, breakShot, pocketed, score, shots, streak, remaining);
    }
}
