/*
 * Builds and drives a ten-band parametric equalizer, plus bass-boost and reverb effects, on a BASS
 * audio channel, and stores its settings per preset in Constants.localDataBase. The static fields
 * hold the current BASS effect handles and the active preset name, so every method works on the
 * same shared set of effects. initEqualizer calls resetEqualizer to create the bands, then reads
 * stored or default values through getSavedBounds and getSavedEffects and applies them with
 * updateFX and the four effect setters. Stored keys are built from the preset name, which
 * loadPresetIfNeeded refreshes from the "equalizer_preset" index, or sets to "Normal" when
 * "enable_equalizer" is false.
 */
package managers.audioFx;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.un4seen.bass.BASS;

import java.util.ArrayList;
import java.util.List;

import objects.Constants;

public class CustomEqualizer {

    private static final String TAG = CustomEqualizer.class.getName();

    /**
     * Index positions in the four-value effect arrays; initEqualizer applies savedEffects in this
     * same order: low frequency, high frequency, reverb, then bass boost.
     */
    public static final int LOW_FREQ = 0;
    public static final int HIGHT_FREQ = 1;
    public static final int REVERB = 2;
    public static final int BASS_BOOST = 3;

    /**
     * Name of the active preset, used as the prefix of stored keys such as "Rock_eq3" or
     * "Rock_eff_eq2"; it is overwritten by loadPresetIfNeeded before each read or save.
     */
    private static String preset = "Default";

    /**
     * BASS effect handles; they start at 0 and are replaced each time setBassBoost, setReverb or
     * resetEqualizer recreates the effect.
     */
    private static int fxBass;
    private static int fxReverb;
    /**
     * One PARAMEQ handle per band, in rising center frequency from 32 Hz (index 0) to 16000 Hz
     * (index 9), as set in resetEqualizer.
     */
    private static int[] fxBands = new int[10];

    /**
     * Maps a 0..100 progress value to a bandwidth multiplier of 1..4: 0 gives 1, 50 gives 2.5, 100
     * gives 4.
     */
    public static float convertProgressToFreq(int i) {
        return ((((float)i)*3)/100)+1;
    }

    /**
     * Maps a 0..100 progress value linearly to a gain: 0 gives -15, 50 gives 0, 100 gives 15.
     */
    public static double convertProgressToGain(double i) {
        return ((i*3)/10)-15;
    }

    /**
     * Default effect values for a preset index, in the order low frequency, high frequency,
     * reverb, bass boost.
     */
    private static float[] getPresetDefaultEffects(int preset){
        float[] values = {25f,25f,-96f,25f};
        // Only indexes 0 to 6 and 10 change the starting array; Jazz, Pop and Rock (7 to 9) and
        // any index outside 0..10 keep {25, 25, -96, 25}.
        switch (preset)
        {
            case 0://Normal
            case 1://Classic
            case 2://Dance
            case 3://Flat
            case 4://Folk
            case 5://HeavyMetal
            case 6://HipHop
                values[0] = 40f;
                values[1] = 50f;
                values[2] = -90f;
                values[3] = 50f;
                break;
            case 10://SuperBass
                values[0] = 100f;
                values[1] = 100f;
                values[2] = -90f;
                values[3] = 100f;
                break;
        }
        return values;
    }

    /**
     * Default gains for the ten bands of a preset, indexed like getPresets; an index outside 0..10
     * matches no case and returns all zeros.
     */
    private static float[] getPresetDefaultSettings(int preset) {
        // Starting at all zeros means the Normal and Flat cases leave the gains unchanged.
        float[] values = {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
        switch (preset)
        {
            case 0://Normal
                values[0] = 0f;
                values[1] = 0f;
                values[2] = 0f;
                values[3] = 0f;
                values[4] = 0f;
                values[5] = 0f;
                values[6] = 0f;
                values[7] = 0f;
                values[8] = 0f;
                values[9] = 0f;
                break;
            case 1://Classic
                values[0] = 0f;
                values[1] = 0f;
                values[2] = 0f;
                values[3] = 0f;
                values[4] = 0f;
                values[5] = 0f;
                values[6] = -3f;
                values[7] = -3f;
                values[8] = -3f;
                values[9] = -4.5f;
                break;
            case 2://Dance
                values[0] = 5.8f;
                values[1] = 3.2f;
                values[2] = 2.1f;
                values[3] = 0f;
                values[4] = 0f;
                values[5] = -2.7f;
                values[6] = -2f;
                values[7] = -2.2f;
                values[8] = -0.6f;
                values[9] = 0.1f;
                break;
            case 3://Flat
                values[0] = 0f;
                values[1] = 0f;
                values[2] = 0f;
                values[3] = 0f;
                values[4] = 0f;
                values[5] = 0f;
                values[6] = 0f;
                values[7] = 0f;
                values[8] = 0f;
                values[9] = 0f;
                break;
            case 4://Folk
                values[0] = 5.5f;
                values[1] = 2.5f;
                values[2] = 0.9f;
                values[3] = -2.6f;
                values[4] = -5f;
                values[5] = -10.6f;
                values[6] = -12.4f;
                values[7] = -13.3f;
                values[8] = -10.6f;
                values[9] = -6.7f;
                break;
            case 5://HeavyMetal
                values[0] = 5.8f;
                values[1] = 5.8f;
                values[2] = 3f;
                values[3] = 0f;
                values[4] = -1.5f;
                values[5] = -1.5f;
                values[6] = 0f;
                values[7] = 1.5f;
                values[8] = 5.8f;
                values[9] = 5.8f;
                break;
            case 6://HipHop
                values[0] = 3f;
                values[1] = 3f;
                values[2] = 3f;
                values[3] = 0f;
                values[4] = -3f;
                values[5] = -3f;
                values[6] = 0f;
                values[7] = 0f;
                values[8] = 0f;
                values[9] = 0f;
                break;
            case 7://Jazz
                values[0] = -4.5f;
                values[1] = -3.8f;
                values[2] = 2.2f;
                values[3] = 2.2f;
                values[4] = 2.2f;
                values[5] = 2.2f;
                values[6] = 2.1f;
                values[7] = 1.5f;
                values[8] = 1.5f;
                values[9] = 1.5f;
                break;
            case 8://Pop
                values[0] = 1.5f;
                values[1] = 4.5f;
                values[2] = 5.8f;
                values[3] = 3f;
                values[4] = 1.5f;
                values[5] = 0f;
                values[6] = 0f;
                values[7] = 0f;
                values[8] = 1.5f;
                values[9] = 3f;
                break;
            case 9://Rock
                values[0] = 5.8f;
                values[1] = 3.2f;
                values[2] = 1.3f;
                values[3] = -3f;
                values[4] = -2.3f;
                values[5] = 2.2f;
                values[6] = 3.6f;
                values[7] = 5.8f;
                values[8] = 5.8f;
                values[9] = 5.8f;
                break;
            case 10://SuperBass
                values[0] = 3f;
                values[1] = 3f;
                values[2] = 3f;
                values[3] = 0f;
                values[4] = -3f;
                values[5] = -3f;
                values[6] = 0f;
                values[7] = 0f;
                values[8] = 0f;
                values[9] = 0f;
                break;
        }
        return values;
    }

    /**
     * Builds a new list on each call; its order defines the integer stored under
     * "equalizer_preset" and the case numbers in both default tables, so reordering it changes
     * which stored keys and defaults a preset uses.
     */
    public static List<String> getPresets(){
        List<String> list = new ArrayList<String>();

        list.add("Normal");
        list.add("Classic");
        list.add("Dance");
        list.add("Flat");
        list.add("Folk");
        list.add("Heavy Metal");
        list.add("Hip Hop");
        list.add("Jazz");
        list.add("Pop");
        list.add("Rock");
        list.add("Super Bass");

        return list;
    }

    /**
     * Returns the ten band gains: when the equalizer is disabled, always the Normal defaults;
     * otherwise a stored int for the band if one exists, or else the preset's default.
     */
    public static double[] getSavedBounds(){
        loadPresetIfNeeded();
        Log.d(TAG, "getSavedBounds: "+preset);
        float[] defaultValues = new float[10];
        try {
            // If reading the preset index throws, defaultValues stays all zeros, so missing bands
            // fall back to 0 gain.
            int presetIndex = 0;
            if (Constants.localDataBase.getBoolean("enable_equalizer"))
                presetIndex = Constants.localDataBase.getInt("equalizer_preset");
            defaultValues = getPresetDefaultSettings(presetIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        double[] result = new double[10];
        try {
            for(int i=0; i<result.length;i++) {
                try {
                    Log.d(TAG, "try load " + preset + "_eq" + ": " + preset + "_eq" + i);
                    // Example: enabled with preset "Rock" and no "Rock_eq3" key, band 3 gets the
                    // Rock default of -3.
                    if (!Constants.localDataBase.getBoolean("enable_equalizer"))
                        result[i] = defaultValues[i];
                    else if (Constants.localDataBase.hasIntKey(preset + "_eq" + i)) {
                        Log.d(TAG, "load " + preset + "_eq" + ": " + preset + "_eq" + i);
                        result[i] = (double) Constants.localDataBase.getInt(preset + "_eq" + i);
                    } else result[i] = defaultValues[i];
                }catch (Exception e){
                    e.printStackTrace();
                    // A failure on one band only resets that band to its default; the remaining
                    // bands are still read.
                    result[i] = defaultValues[i];
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same lookup as getSavedBounds for the four effects, using "_eff_eq" keys; the float defaults
     * are truncated to int, which keeps them unchanged because all are whole numbers.
     */
    public static int[] getSavedEffects(){
        loadPresetIfNeeded();
        float[] defaultValues = new float[4];
        try {
            int presetIndex = 0;
            if (Constants.localDataBase.getBoolean("enable_equalizer"))
                presetIndex = Constants.localDataBase.getInt("equalizer_preset");
            defaultValues = getPresetDefaultEffects(presetIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        int[] result = new int[4];
        // Unlike getSavedBounds, this loop has no per-item catch, so an exception from the
        // database propagates to the caller.
        for(int i=0; i<result.length; i++){
            if (!Constants.localDataBase.getBoolean("enable_equalizer"))
                result[i] = (int) defaultValues[i];
            else if (Constants.localDataBase.hasIntKey(preset + "_eff_eq" + i))
                result[i] = Constants.localDataBase.getInt(preset + "_eff_eq" + i);
            else result[i] = (int) defaultValues[i];
        }
        return result;
    }

    /**
     * Rebuilds all effects on the channel and applies stored or default settings; resetEqualizer
     * must come first because updateFX, setLowFreq and setHighFreq read parameters from the
     * fxBands handles it creates.
     */
    public static void initEqualizer(Context context, int channel) {
        Log.d(TAG, "initEqualizer");
        try {
            CustomEqualizer.resetEqualizer(channel);
            // This check only writes log messages; the saved bounds and effects below are applied
            // in every case.
            if (Constants.proActivated || Constants.subscriptionActivated) {
                if (Constants.localDataBase.getBoolean("enable_equalizer"))
                    Log.d(TAG, "initEqualizer - " +  Constants.localDataBase.getBoolean("enable_equalizer"));
                else
                    Log.d(TAG, "initEqualizer - not allowed");
            } else
                Log.d(TAG, "initEqualizer - not allowed");

            // Gains are applied before the bandwidth setters, and both only change their own field
            // because each reads the band's current parameters first.
            double[] bounds = getSavedBounds();
            for (int i = 0; i < bounds.length; i++) {
                CustomEqualizer.updateFX(bounds[i], i);
            }
            int[] savedEffects = getSavedEffects();
            CustomEqualizer.setLowFreq(savedEffects[0]);
            CustomEqualizer.setHighFreq(savedEffects[1]);
            CustomEqualizer.setReverb(savedEffects[2]);
            CustomEqualizer.setBassBoost(savedEffects[3]);

            // The compressor handle is not stored in any field.
            BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_COMPRESSOR, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "equalizer_preset" as an index into getPresets; an index outside 0..10 makes get
     * throw, and this method does not catch it.
     */
    private static void loadPresetIfNeeded() {
        if (!Constants.localDataBase.getBoolean("enable_equalizer")) {
            Log.d(TAG, "Default Preset");
            preset = getPresets().get(0);
        }else {
            preset = getPresets().get(Constants.localDataBase.getInt("equalizer_preset"));
        }
        Log.d(TAG, "Preset: "+preset);
    }

    /**
     * Removes the earlier band, reverb and bass handles from AudioPlayer432.channel, then creates
     * ten fresh PARAMEQ effects on the given channel with 0 gain.
     */
    public static void resetEqualizer(int channel) {
        Log.d(TAG, "resetEqualizer");
        try {
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[0]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[1]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[2]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[3]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[4]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[5]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[6]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[7]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[8]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBands[9]);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxReverb);
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBass);

            // A new array replaces the old handles so every index holds a handle from this call.
            fxBands = new int[10];
            fxBands[0] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[1] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[2] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[3] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[4] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[5] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[6] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[7] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[8] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            fxBands[9] = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);

            // One parameter object is reused for every band; fGain is set once to 0 and only
            // center and bandwidth change between calls.
            BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();

            eq.fGain = 0;
            eq.fCenter = 32; //Hz
            eq.fBandwidth = 3;
            BASS.BASS_FXSetParameters(fxBands[0], eq);

            eq.fCenter = 64; //Hz
            eq.fBandwidth = 4;
            BASS.BASS_FXSetParameters(fxBands[1], eq);

            eq.fCenter = 125; //Hz
            eq.fBandwidth = 5;
            BASS.BASS_FXSetParameters(fxBands[2], eq);

            eq.fCenter = 250; //Hz
            eq.fBandwidth = 6;
            BASS.BASS_FXSetParameters(fxBands[3], eq);

            eq.fCenter = 500; //Hz
            eq.fBandwidth = 8;
            BASS.BASS_FXSetParameters(fxBands[4], eq);

            eq.fCenter = 1000; //Hz
            eq.fBandwidth = 10;
            BASS.BASS_FXSetParameters(fxBands[5], eq);

            eq.fCenter = 2000; //Hz
            eq.fBandwidth = 12;
            BASS.BASS_FXSetParameters(fxBands[6], eq);

            eq.fCenter = 4000; //Hz
            eq.fBandwidth = 12;
            BASS.BASS_FXSetParameters(fxBands[7], eq);

            eq.fCenter = 8000; //Hz
            eq.fBandwidth = 8;
            BASS.BASS_FXSetParameters(fxBands[8], eq);

            eq.fCenter = 16000; //Hz
            eq.fBandwidth = 36;
            BASS.BASS_FXSetParameters(fxBands[9], eq);


            eq.fCenter = 25; //Hz
            eq.fBandwidth = 8;
            BASS.BASS_FXSetParameters(fxBass, eq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current preset's default effects and band gains into storage under its keys, so
     * later reads return the defaults.
     */
    public static void resetEqualizerPreset() {
        try {
            loadPresetIfNeeded();
            float[] effects = new float[4];
            float[] settings = new float[10];
            try{
                // If reading the flag or index throws, both arrays stay zeros and zeros are
                // written.
                effects = getPresetDefaultEffects(Constants.localDataBase.getBoolean("enable_equalizer") ?
                        Constants.localDataBase.getInt("equalizer_preset") : 0);
                settings = getPresetDefaultSettings(Constants.localDataBase.getBoolean("enable_equalizer") ?
                        Constants.localDataBase.getInt("equalizer_preset") : 0);
            }catch (Exception e){
                e.printStackTrace();
            }
            // These writes use putDouble, while saveBound and saveEffect store the same keys with
            // putInt.
            for(int i=0; i<effects.length; i++)
                Constants.localDataBase.putDouble(preset + "_eff_eq" + i, effects[i]);
            for(int i=0; i<settings.length; i++)
                Constants.localDataBase.putDouble(preset + "_eq" + i, settings[i]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores a band gain for the current preset; the cast truncates toward zero, so 5.8 is saved
     * as 5 and -4.5 as -4.
     */
    public static void saveBound(double bound, int index){
        loadPresetIfNeeded();
        try {
            Log.d(TAG, "save "+preset + "_eq" + ": " + preset + "_eq" + index);
            int intBound = (int) bound;
            Log.d(TAG, intBound+"");
            Constants.localDataBase.putInt(preset + "_eq" + index, intBound);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores one effect value for the current preset under "<preset>_eff_eq<index>", where index
     * follows LOW_FREQ..BASS_BOOST.
     */
    public static void saveEffect(int value, int index){
        loadPresetIfNeeded();
        try {
            Constants.localDataBase.putInt(preset + "_eff_eq" + index, value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //region FXUpdateEQForUpdateBands

    public static void updateFX(double gain, int index){
        // Sets only the gain of one band by reading its current parameters first, so the center
        // and bandwidth from resetEqualizer or the bandwidth setters are kept; an index outside
        // 0..9 throws and is caught here.
        try
        {
            BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
            BASS.BASS_FXGetParameters(fxBands[index], eq);
            eq.fGain = (float) gain;
            BASS.BASS_FXSetParameters(fxBands[index], eq);
    } catch (Exception e) {
            e.printStackTrace();
    }
    }
    //endregion

    public static void setBassBoost(int value) {
        // The bass effect is removed and recreated on each call, so repeated calls do not stack
        // several bass filters.
        try{
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxBass);
            fxBass = BASS.BASS_ChannelSetFX(AudioPlayer432.channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
            BASS.BASS_DX8_PARAMEQ peq = new BASS.BASS_DX8_PARAMEQ();
            // The stored 0..100 value maps to a gain of -15..+15 dB; the center and bandwidth
            // match the 25 Hz band set in resetEqualizer.
            peq.fGain = (float) convertProgressToGain(value);
            peq.fCenter = 25; //Hz
            peq.fBandwidth = 8;
            BASS.BASS_FXSetParameters(fxBass, peq);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Widens or narrows the six lowest bands: bands 0 to 2 get 0.5 times the multiplier, bands 3
     * to 5 get 2 times, e.g. value 50 gives 1.25 and 5, value 100 gives 2 and 8.
     */
    public static void setLowFreq(int value) {
        for (int i = 0; i < 6; i++) {
            try {
                BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
                BASS.BASS_FXGetParameters(fxBands[i], eq);
                // Reading the band first keeps its gain and center; only the bandwidth set by
                // resetEqualizer is overwritten.
                if (i < 3)
                    eq.fBandwidth = 0.5f * convertProgressToFreq(value);
                else
                    eq.fBandwidth = 2 * convertProgressToFreq(value);
                BASS.BASS_FXSetParameters(fxBands[i], eq);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Adjusts the four highest bands: bands 6 and 7 get 4 times the multiplier, bands 8 and 9 get
     * 8 times, e.g. value 0 gives 4 and 8, value 100 gives 16 and 32.
     */
    public static void setHighFreq(int value) {
        for (int i = 6; i < 10; i++) {
            try {
                BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
                BASS.BASS_FXGetParameters(fxBands[i], eq);
                if (i < 8)
                    eq.fBandwidth = 4 * convertProgressToFreq(value);
                else
                    eq.fBandwidth = 8 * convertProgressToFreq(value);
                BASS.BASS_FXSetParameters(fxBands[i], eq);
            }catch (Exception e){
            e.printStackTrace();
        }
        }
    }

    /**
     * Recreates the reverb effect on each call and passes the value to fReverbMix unconverted,
     * unlike setBassBoost, which maps its value through convertProgressToGain.
     */
    public static void setReverb(int value) {

        try {
            BASS.BASS_ChannelRemoveFX(AudioPlayer432.channel, fxReverb);
            fxReverb = BASS.BASS_ChannelSetFX(AudioPlayer432.channel, BASS.BASS_FX_DX8_REVERB, 0);
            BASS.BASS_DX8_REVERB reverb = new BASS.BASS_DX8_REVERB();
            // Reading the new effect's parameters first keeps every reverb setting except the mix
            // at what BASS returns for a fresh effect.
            BASS.BASS_FXGetParameters(fxReverb, reverb);
            reverb.fReverbMix = value;
            BASS.BASS_FXSetParameters(fxReverb, reverb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
