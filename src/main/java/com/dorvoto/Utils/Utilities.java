package com.dorvoto.Utils;

/**
 * Text of the players' time labels and of the song range labels.
 */
public class Utilities {

    /**
     * Minutes and two-digit seconds, with the hours in front when there are any: 65000 gives
     * "1:05" and 3725000 gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
