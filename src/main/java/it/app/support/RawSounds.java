package it.app.support;

import it.ap.poolball.R;

/**
 * The raw sound resources that SoundEffects loads.
 */
public final class RawSounds
{
    public static final int crowdcheer = R.raw.crowdcheer;
    public static final int turn = R.raw.turn;
    public static final int but1 = R.raw.but1;
    public static final int but2 = R.raw.but2;
    public static final int bbhit = R.raw.bbhit;
    public static final int bbhit_2 = R.raw.bbhit_2;
    public static final int bbhit_3 = R.raw.bbhit_3;
    public static final int bwhit = R.raw.bwhit;
    public static final int zap = R.raw.zap;
}
