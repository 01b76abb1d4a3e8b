package com.daldelin.ypos.usdk.para;

import android.content.Intent;

/**
 * mag card base information
 */
public class OutputBaseMagCardInfo extends BaseDecoration {
    /**
     * mag tracks
     */
    public static final String TRACK_FLAG     = "tracks";
    /**
     * has tracks
     */
    public static final String HAS_TRACK_FLAG = "hasTrack";

    /**
     * OutputBaseMagCardInfo constructor
     */
    public OutputBaseMagCardInfo() {
        super();
    }

    /**
     * OutputBaseMagCardInfo constructor
     *
     * @param intent intent
     */
    public OutputBaseMagCardInfo(Intent intent) {
        super(intent);
    }

    /**
     * get tracks array
     *
     * @return array of track
     */
    public String[] getTracks() {
        // Returns null when no tracks array has been stored on the intent.
        return intent.getStringArrayExtra(TRACK_FLAG);
    }

    /**
     * set tracks array
     *
     * @param track array of track
     * @return OutputBaseMagCardInfo
     */
    public OutputBaseMagCardInfo setTracks(String[] track) {
        intent.putExtra(TRACK_FLAG, track);
        return this;
    }

    /**
     * get track content
     *
     * @param i track i  1--3
     * @return track content
     */
    public String getTrack(int i) {
        // Out-of-range indexes and a missing tracks array both yield null, not an exception.
        String str = null;
        // Track numbers are 1-based: track 1 is stored at index 0, track 3 at index 2.
        if (1 <= i && 3 >= i) {
            final String[] temp = getTracks();
            if (temp != null) {
                // The stored array must hold at least i entries; a shorter array throws
                // ArrayIndexOutOfBoundsException here.
                str = temp[i - 1];
            }
        }
        return str;
    }

    /**
     * is there that track
     *
     * @param i track i 1--3
     * @return track exist or not
     */
    public boolean hasTrack(int i) {
        // Out-of-range indexes and a missing flags array both report the track as absent.
        boolean flag = false;

        if (1 <= i && 3 >= i) {
            final boolean[] temp = getHasTracks();
            if (temp != null) {
                // The flags array uses the same 1-based mapping as getTrack and must also hold at
                // least i entries.
                flag = temp[i - 1];
            }
        }
        return flag;
    }

    /**
     * set all three tracks exist or not
     *
     * @param hasTracks array of boolean
     * @return OutputBaseMagCardInfo
     */
    public OutputBaseMagCardInfo setHasTracks(boolean[] hasTracks) {
        // These flags are stored separately from the tracks, so nothing keeps them in step with
        // the strings given to setTracks.
        intent.putExtra(HAS_TRACK_FLAG, hasTracks);
        return this;
    }

    /**
     * get all three tracks exist or not
     *
     * @return boolean array
     */
    public boolean[] getHasTracks() {
        return intent.getBooleanArrayExtra(HAS_TRACK_FLAG);
    }
}
