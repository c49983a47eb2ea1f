/*
 * Paces a loop to about one frame per 15 ms; start sets the first baseline once.
 */
package it.ap.poolball.view;

public final class FrameLimiter {

    private long nextFrameTime = 0;

    public final void start() {
        if (nextFrameTime == 0) {
            nextFrameTime = System.currentTimeMillis();
        }
    }

    public final void waitForFrame() {
        long start = System.currentTimeMillis();
        nextFrameTime += 15;
        // An interrupt resumes sleeping for the remaining time. Afterwards the baseline resets to
        // now, so an overrun is not caught up.
        while (start < nextFrameTime) {
            try {
                Thread.sleep(nextFrameTime - start);
                break;
            } catch (InterruptedException e) {
                start = System.currentTimeMillis();
            }
        }
        nextFrameTime = System.currentTimeMillis();
    }

}
