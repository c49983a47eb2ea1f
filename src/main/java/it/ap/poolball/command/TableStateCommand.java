package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes the state of the table to
 * {@link CommandSink#tableState(int, boolean, boolean, int[], int, int, int, int[])}.
 */
public final class TableStateCommand extends EngineCommand {

    private int player;

    private boolean aiTurn;

    private boolean formationPhase;

    private int[] hits;

    private int half;

    private int shot;

    private int shotsPerHalf;

    private int[] remaining;

    /**
     * Creates a new table-state command.
     *
     * @param player the current player
     * @param aiTurn whether the computer plays
     * @param formationPhase whether the teams take their formation
     * @param hits the goals of each player
     * @param half the half, from 1
     * @param shot the shot in the half, from 1
     * @param shotsPerHalf the shots in a half
     * @param remaining the moves left to each player
     */
    public TableStateCommand(int player, boolean aiTurn, boolean formationPhase, int[] hits, int half, int shot, int shotsPerHalf, int[] remaining) {
        this.player = player;
        this.aiTurn = aiTurn;
        this.formationPhase = formationPhase;
        // The arrays are kept by reference, not copied, so a caller that changes them before
        // execution changes what the sink receives.
        this.hits = hits;
        this.half = half;
        this.shot = shot;
        this.shotsPerHalf = shotsPerHalf;
        this.remaining = remaining;
    }

    @Override
    public final void execute(CommandSink sink) {
        // Both arrays are handed on as the same objects, so the sink and the caller share them.
        sink.tableState(player, aiTurn, formationPhase, hits, half, shot, shotsPerHalf, remaining);
    }
}
