/*
 * Stateless conversions between media positions in milliseconds, clock strings and whole-number
 * progress percentages.
 */
package com.zendanor.audioebookreader;

public class Utilities {

    /**
     * Accepts "h:m:s" or "m:s"; any other part count returns 0. "1:02:03" gives 3,600,000 +
     * 120,000 + 3,000 = 3,723,000. A non-numeric part throws NumberFormatException.
     */
    public long convertTimerToMillis(String timer) {
        String arrTimer[] = timer.split(":");
        long timerToMillis = 0, hours = 0, minutes = 0, seconds = 0;
        if (arrTimer.length == 3) {
            hours = Integer.parseInt(arrTimer[0]) * 60 * 60 * 1000;
            minutes = Integer.parseInt(arrTimer[1]) * 60 * 1000;
            seconds = Integer.parseInt(arrTimer[2]) * 1000;
            timerToMillis = hours + minutes + seconds;
        } else if (arrTimer.length == 2) {
            minutes = Integer.parseInt(arrTimer[0]) * 60 * 1000;
            seconds = Integer.parseInt(arrTimer[1]) * 1000;
            timerToMillis = minutes + seconds;
        }
        return timerToMillis;
    }

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        // Both values are cut to whole seconds: 90,500 of 181,000 ms gives 90/181 = 49.7, returned
        // as 49. A total under 1,000 ms divides by zero, giving 0 if current is also under a
        // second, else Integer.MAX_VALUE.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds / totalSeconds) * 100);
        return percentage.intValue();
    }

    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String hoursString = "";
        String minutesString = "";
        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // 3,723,000 ms yields 1 h, 2 min, 3 s and the string "1:2:03"; hours appear only when
        // above zero and only seconds are zero-padded.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            hoursString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        minutesString = minutes + ":";
        // Append in [h:]m:ss format
        finalTimerString = hoursString + minutesString + secondsString;
        return finalTimerString;
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      progress in percent
     * @param totalDuration total duration in milliseconds
     * @return current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Works in whole seconds, so 50% of 181,500 ms is 50% of 181 = 90.5, truncated to 90 and
        // returned as 90,000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
