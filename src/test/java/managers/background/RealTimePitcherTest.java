/*
 * Runs RealTimePitcher.loopBack on its own thread against Robolectric's shadow recorder and audio
 * track. It checks that recorded bytes reach playback unchanged and in order, in the recorder's
 * format, and that onDestroy ends the loop. The recorder source fills each read from a running
 * byte counter, and the track listener collects everything played. Two latches set the order: the
 * test waits until four reads have begun, destroys the pitcher while the fourth is held, then
 * releases it. tearDown clears both static shadow setups so they cannot reach other tests.
 */
package managers.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** The microphone loopback: what is recorded is played back whole, in its own format. */
@RunWith(RobolectricTestRunner.class)
public class RealTimePitcherTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void everyRecordedByteIsPlayedInTheRecordersFormatUntilDestroy() throws Exception {
        final AtomicReference<AudioRecord> recorder = new AtomicReference<>();
        // A one-element array lets the lambda advance the shared counter; the int is cast to a
        // byte when written, so the values wrap.
        final int[] next = {0};
        final CountDownLatch fourReads = new CountDownLatch(4);
        final CountDownLatch destroyed = new CountDownLatch(1);
        ShadowAudioRecord.setSourceProvider(record -> {
            // Keeps the AudioRecord the pitcher created so the format checks compare against the
            // recorder it really used.
            recorder.set(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // Counting down before the check makes the fourth call the first to wait;
                    // later calls also pass through the await, which returns at once after
                    // destroyed is released.
                    fourReads.countDown();
                    if (fourReads.getCount() == 0) {
                        // the fourth read, after three chunks played, is still under way when the
                        // pitcher is destroyed
                        try {
                            destroyed.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // If interrupted while waiting, the read reports no bytes.
                            return 0;
                        }
                    }
                    for (int i = 0; i < size; i++) {
                        // Byte n of the whole stream holds n cast to a byte; for example, the
                        // 300th byte holds 300 minus 256, which is 44.
                        data[offset + i] = (byte) next[0]++;
                    }
                    return size;
                }
            };
        });
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        final AtomicReference<AudioFormat> format = new AtomicReference<>();
        ShadowAudioTrack.addAudioDataListener((track, data, audioFormat) -> {
            played.write(data, 0, data.length);
            format.set(audioFormat);
        });
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        RealTimePitcher pitcher = new RealTimePitcher();
        Thread loop = new Thread(pitcher::loopBack);
        // Exceptions thrown on the loop thread would otherwise be lost, and catching them here
        // lets the test fail on them.
        loop.setUncaughtExceptionHandler((thread, throwable) -> failure.set(throwable));
        loop.start();

        assertTrue(fourReads.await(5, TimeUnit.SECONDS));
        pitcher.onDestroy();
        destroyed.countDown();
        // The join is bounded, so the next assert shows onDestroy made loopBack return instead of
        // hanging the test.
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(failure.get());

        byte[] bytes = played.toByteArray();
        assertTrue(bytes.length > 0);
        // Every played byte matches its index, so nothing was dropped, repeated or reordered; this
        // holds whether or not the held fourth chunk was played.
        for (int i = 0; i < bytes.length; i++) {
            assertEquals(i + "", (byte) i, bytes[i]);
        }
        // Sample rate, encoding and channel count of the track must all match the recorder's.
        assertEquals(recorder.get().getSampleRate(), format.get().getSampleRate());
        assertEquals(recorder.get().getAudioFormat(), format.get().getEncoding());
        assertEquals(recorder.get().getChannelCount(), format.get().getChannelCount());
    }
}
