// Stand-in for com.un4seen.bass.BASS_FX, the Java face of the native BASS_FX add-on (not in any
// Maven registry). A tempo channel is a new playable channel over a decode channel, kept in the
// channel table of the BASS stand-in; its tempo attributes are stored like any other attribute.
package com.un4seen.bass;

public class BASS_FX {

    public static final int BASS_FX_FREESOURCE = 0x10000;

    // tempo channel attributes
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_ATTRIB_TEMPO_OPTION_USE_QUICKALGO = 0x10002;

    /**
     * Wraps a decode channel (BASS_STREAM_DECODE). With BASS_FX_FREESOURCE, freeing the tempo
     * channel frees the decode channel too. Returns 0 on failure (BASS.BASS_ErrorGetCode tells why).
     */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        return BASS.createTempo(chan, flags, BASS_FX_FREESOURCE);
    }
}
