package managers.background;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Sends microphone input straight to an AudioTrack. loopBack blocks its calling thread while
 * isRunning is true.
 */
public class RealTimePitcher {

    boolean isRecording = false;
    boolean isPlaying = false;
    // Defines the starting state of Audio Record and Audio Track
    private AudioRecord recorder = null;
    private AudioTrack player = null;
    private AudioManager audioManager = null;
    private volatile boolean isRunning = false;// Common sample rates, tried in order
    /**
     * findAudioRecord tries these rates from lowest to highest. The first rate that initializes
     * wins, even if a higher one would also work.
     */
    private static int[] mSampleRates = new int[] {8000, 11025, 22050, 44100};// Initializes sample rate and Audio Format
    private static int SAMPLE_RATE = 44100;
    private static int CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
    private static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;// Create byte array to hold recorded audio data
    private byte[] audioData;
    private String TAG = RealTimePitcher.class.getName();
    private AudioRecord.OnRecordPositionUpdateListener posUpdateListener;
    /**
     * Tries rate × 8/16-bit × mono/stereo and returns the first initialized AudioRecord, or null
     * if none initializes. The player is then made in the chosen rate, channels and encoding.
     */
    private AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] {AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        Log.d(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);
                        int minBufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        if (minBufferSize != AudioRecord.ERROR_BAD_VALUE && minBufferSize != AudioRecord.ERROR) {
                            // Record with twice the minimum buffer size
                            int bufSize = minBufferSize * 2;
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                return recorder;
                            }
                        }
                    } catch (Exception e) {
                        Log.v(TAG,rate + "Exception, keep trying." ,e);
                    }
                }
            }
        }
        return null;
    }

    public RealTimePitcher()
    {

    }

    private void stop(){
        if(isRecording){
            isRecording = false;
            stopRecording();
        }

        if(isPlaying){
            isPlaying = false;
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if(player != null)
            player.stop();

        if(player != null) {
            player.flush();
        }

        Log.e(TAG,"stop Playing");
    }

    private void stopRecording() {
        if(recorder != null)
            recorder.stop();

        Log.e(TAG,"stop Recording");
    }

    public void loopBack() {
        // Get the sample rate of the default output device
        SAMPLE_RATE = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        // A native rate below 4096 is treated as unusable and replaced with 44000.
        if (SAMPLE_RATE < 4096) {
            SAMPLE_RATE = 44000;
        }// Get the smallest buffer size possible
        int bufferSize = 1024;
        try {
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNELS, AUDIO_ENCODING);
            // Stereo may be rejected by the device, so a mono buffer size is tried.
            if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {// Try again in mono
                bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AUDIO_ENCODING);
            }
            if (bufferSize != AudioRecord.ERROR_BAD_VALUE && bufferSize != AudioRecord.ERROR) {
                // Initialize all AudioRecord and AudioTrack variables for loopback
                Log.i(TAG, "Initializing Audio Record and Audio Playing objects");
                Log.i(TAG, "bufferSize: " + bufferSize);
                // The recorder comes from findAudioRecord, and the player takes its rate, channels
                // and encoding. If it is null, the catch leaves isRunning unchanged.
                recorder = findAudioRecord();
                SAMPLE_RATE = recorder.getSampleRate();
                int channelsOut = recorder.getChannelCount() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                player = new AudioTrack(AudioManager.STREAM_ALARM, SAMPLE_RATE, channelsOut, recorder.getAudioFormat(), bufferSize * 2, AudioTrack.MODE_STREAM);
                player.setPlaybackRate(SAMPLE_RATE);
                audioData = new byte[bufferSize];// Create a byte array for audioData
                recorder.startRecording();
                isRunning = true;
                Log.i(TAG, "Audio Recording started");

                // Playback starts 200 ms after recording on the scheduled pool, so the loop below
                // can queue data before play().
                ThreadPoolManager.getThreadPoolManager().runDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        player.play();
                    }
                }, 200);


                Log.i(TAG, "Audio Playing started");
            } else {
                isRunning = false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }// Main Worker Thread


        while (isRunning) {
            Log.i(TAG, "loopback run");// Read currently recorded sample data into audioData
            if (AudioRecord.ERROR_INVALID_OPERATION != recorder.read(audioData, 0, bufferSize)) {
                try {
                    player.write(audioData, 0, audioData.length);// Play back whatever is stored within the audioData byte array
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "loopback exit");
    }

    /**
     * Can be called even if loopBack never ran, because every use of recorder and player checks
     * for null first.
     */
    public void onDestroy() {
        isRunning = false;
        stopRecording();
        stopPlaying();
        if(recorder != null)
            recorder.release();
        if(player != null)
            player.release();
        recorder = null;
        player = null;
        audioData = null;
        System.gc();
    }
}
