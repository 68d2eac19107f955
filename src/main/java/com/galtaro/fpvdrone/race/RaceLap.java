/*
 * Plain fields for one lap record: track, user, millis and creation time.
 */
package com.galtaro.fpvdrone.race;

public class RaceLap {
    public String raceLapId;
    public String raceTrackId;
    public String userId;
    public String userName;
    public int millis;
    public String version;
    public long dateCreated;
}
