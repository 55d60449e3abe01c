// Stand-in for com.un4seen.bass.BASS, the Java face of the native BASS audio library (not in any
// Maven registry). It plays no sound: it keeps a table of channels (what was opened, play state,
// a position that moves with the wall clock while playing, attributes, effects, syncs) so that the
// player code runs as it would on a device. Stream lengths are read with jaudiotagger.
package com.un4seen.bass;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BASS {

    // error codes (BASS_ErrorGetCode)
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_FORMAT = 6;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_ILLTYPE = 19;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_FILEFORM = 41;
    public static final int BASS_ERROR_DECODE = 38;

    // BASS_Init flags
    public static final int BASS_DEVICE_FREQ = 0x1;
    public static final int BASS_DEVICE_AUDIOTRACK = 0x2;

    // stream flags
    public static final int BASS_SAMPLE_FLOAT = 0x100;
    /**
     * The value differs from the native library's BASS_STREAM_DECODE (0x200000), so flag words
     * built with these names do not equal the native numbers.
     */
    public static final int BASS_STREAM_DECODE = 0x200;
    public static final int BASS_STREAM_STATUS = 0x400;

    // BASS_SetConfig options
    public static final int BASS_CONFIG_FLOATDSP = 1;
    public static final int BASS_CONFIG_DEV_PERIOD = 2;
    public static final int BASS_CONFIG_DEV_BUFFER = 3;
    public static final int BASS_CONFIG_ANDROID_AAUDIO = 4;
    public static final int BASS_CONFIG_ANDROID_SESSIONID = 5;

    // BASS_ChannelIsActive results
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    // channel attributes
    public static final int BASS_ATTRIB_FREQ = 1;
    public static final int BASS_ATTRIB_VOL = 2;

    public static final int BASS_POS_BYTE = 0;

    public static final int BASS_SYNC_END = 2;

    // effect types
    public static final int BASS_FX_DX8_COMPRESSOR = 1;
    /**
     * The native library numbers PARAMEQ 7 and REVERB 8, and it knows more DX8 types than the
     * three that BASS_ChannelSetFX accepts here.
     */
    public static final int BASS_FX_DX8_PARAMEQ = 2;
    public static final int BASS_FX_DX8_REVERB = 3;

    public static class FloatValue {
        public float value;
    }

    public static class BASS_INFO {
        public int flags;
        public int hwsize;
        public int hwfree;
        public int freesam;
        public int free3d;
        public int minrate;
        public int maxrate;
        public boolean eax;
        public int minbuf;
        public int dsver;
        public int latency;
        public int initflags;
        public int speakers;
        public int freq;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    public static class BASS_DX8_REVERB {
        public float fReverbMix;
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    /** Fixed output layout of every stream: 2 channels of 16-bit or (BASS_SAMPLE_FLOAT) 32-bit samples. */
    private static final int CHANNELS = 2;
    private static final int URL_TIMEOUT_MS = 5000;

    private static class Channel {
        String source;
        int flags;
        int freq;
        /** bytes per second of decoded sample data */
        int byteRate;
        /** length in bytes, -1 for an internet stream of unknown length */
        long length;
        int state = BASS_ACTIVE_STOPPED;
        /** position in bytes at the moment given by since */
        long position;
        long since;
        /** decode channel wrapped by a tempo channel, 0 if none */
        int tempoSource;
        boolean freeSource;
        final Map<Integer, Float> attributes = new HashMap<>();
        final Map<Integer, Sync> syncs = new HashMap<>();
    }

    private static class Sync {
        int type;
        SYNCPROC proc;
        Object user;
    }

    private static class Effect {
        int channel;
        int type;
        Object parameters;
    }

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Effect> effects = new HashMap<>();
    private static final Map<Integer, Integer> config = new HashMap<>();
    private static final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> BASS_OK);
    private static int nextHandle = 1;
    private static boolean initialised;
    private static int initFreq;
    private static int initFlags;
    private static float volume = 1f;
    private static ScheduledExecutorService endTimer;

    private static boolean error(int code) {
        lastError.set(code);
        return code == BASS_OK;
    }

    private static Channel channel(int handle) {
        Channel channel = channels.get(handle);
        error(channel == null ? BASS_ERROR_HANDLE : BASS_OK);
        return channel;
    }

    public static int BASS_ErrorGetCode() {
        return lastError.get();
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialised) {
            return error(BASS_ERROR_ALREADY);
        }
        initialised = true;
        initFreq = freq;
        initFlags = flags;
        return error(BASS_OK);
    }

    /** Frees every channel, effect and sync along with the output. */
    public static synchronized boolean BASS_Free() {
        if (!initialised) {
            return error(BASS_ERROR_INIT);
        }
        initialised = false;
        channels.clear();
        effects.clear();
        return error(BASS_OK);
    }

    public static synchronized boolean BASS_SetDevice(int device) {
        return error(initialised ? BASS_OK : BASS_ERROR_INIT);
    }

    /**
     * Fills fixed values from the BASS_Init arguments and the stored config: two speakers, and the
     * init rate as both min and max rate. The native library asks the output device instead.
     */
    public static synchronized boolean BASS_GetInfo(BASS_INFO info) {
        if (!initialised) {
            return error(BASS_ERROR_INIT);
        }
        info.freq = initFreq;
        info.initflags = initFlags;
        info.minrate = initFreq;
        info.maxrate = initFreq;
        info.speakers = CHANNELS;
        info.minbuf = BASS_GetConfig(BASS_CONFIG_DEV_BUFFER);
        info.latency = BASS_GetConfig(BASS_CONFIG_DEV_PERIOD);
        return error(BASS_OK);
    }

    /**
     * The volume is only stored; no channel's position or state depends on it.
     */
    public static synchronized boolean BASS_SetVolume(float volume) {
        if (!initialised) {
            return error(BASS_ERROR_INIT);
        }
        BASS.volume = volume;
        return error(BASS_OK);
    }

    public static synchronized boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return error(BASS_OK);
    }

    /** An option never set reads as 0. */
    public static synchronized int BASS_GetConfig(int option) {
        error(BASS_OK);
        Integer value = config.get(option);
        return value == null ? 0 : value;
    }

    /** Add-ons are native libraries; none can be loaded here. */
    public static int BASS_PluginLoad(String file, int flags) {
        error(new File(file).isFile() ? BASS_ERROR_FILEFORM : BASS_ERROR_FILEOPEN);
        return 0;
    }

    /** lengthMs below 0: unknown length. */
    private static int addChannel(String source, int flags, int freq, long lengthMs) {
        Channel channel = new Channel();
        channel.source = source;
        channel.flags = flags;
        channel.freq = freq;
        channel.byteRate = freq * CHANNELS * ((flags & BASS_SAMPLE_FLOAT) != 0 ? 4 : 2);
        channel.length = lengthMs < 0 ? -1 : (long) (lengthMs * channel.byteRate / 1000.0) / frame(channel) * frame(channel);
        int handle = nextHandle++;
        channels.put(handle, channel);
        error(BASS_OK);
        return handle;
    }

    private static int frame(Channel channel) {
        return channel.byteRate / channel.freq;
    }

    /**
     * Opens a local file. offset is a byte offset in the file: the stream then holds the part of
     * the track from there on, taken as a share of the file size. length 0 means to the end.
     */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        if (!initialised) {
            error(BASS_ERROR_INIT);
            return 0;
        }
        File audioFile = new File(file);
        if (!audioFile.isFile() || !audioFile.canRead()) {
            error(BASS_ERROR_FILEOPEN);
            return 0;
        }
        AudioHeader header;
        try {
            header = AudioFileIO.read(audioFile).getAudioHeader();
        } catch (Exception e) {
            error(BASS_ERROR_FILEFORM);
            return 0;
        }
        long fileSize = audioFile.length();
        long end = length > 0 ? Math.min(fileSize, offset + length) : fileSize;
        double share = fileSize > 0 ? Math.max(0, end - offset) / (double) fileSize : 0;
        long lengthMs = (long) (header.getPreciseTrackLength() * 1000 * share);
        int freq = header.getSampleRateAsNumber() > 0 ? header.getSampleRateAsNumber() : 44100;
        return addChannel(file, flags, freq, lengthMs);
    }

    /**
     * Connects to the URL and reads its first block; the stream fails when the server does not
     * answer within the timeout or answers with an error. The length of an internet stream is
     * unknown (-1) and it never ends by itself.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        synchronized (BASS.class) {
            if (!initialised) {
                error(BASS_ERROR_INIT);
                return 0;
            }
        }
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(URL_TIMEOUT_MS);
            connection.setReadTimeout(URL_TIMEOUT_MS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                ((HttpURLConnection) connection).disconnect();
                error(BASS_ERROR_FILEOPEN);
                return 0;
            }
            byte[] block = new byte[8192];
            int read;
            try (InputStream in = connection.getInputStream()) {
                read = in.read(block);
            }
            if (read <= 0) {
                error(BASS_ERROR_FILEFORM);
                return 0;
            }
            if (proc != null) {
                // The download callback gets only this first block, once. The native library keeps
                // handing it data for as long as the stream downloads.
                proc.DOWNLOADPROC(ByteBuffer.wrap(block, 0, read), read, user);
            }
        } catch (Exception e) {
            error(BASS_ERROR_FILEOPEN);
            return 0;
        }
        synchronized (BASS.class) {
            // The rate is fixed at 44100 Hz whatever the server sends, where the native library
            // takes it from the decoded format.
            return addChannel(url, flags, 44100, -1);
        }
    }

    /** Used by BASS_FX_TempoCreate: a new playable channel over a decode channel. */
    static synchronized int createTempo(int source, int flags, int freeSourceFlag) {
        // The new channel runs at normal speed: any tempo attribute set on it is only stored, and
        // the position advances at byteRate as for any stream.
        Channel decoder = channel(source);
        if (decoder == null) {
            return 0;
        }
        if ((decoder.flags & BASS_STREAM_DECODE) == 0) {
            error(BASS_ERROR_DECODE);
            return 0;
        }
        Channel tempo = new Channel();
        tempo.source = decoder.source;
        tempo.flags = (decoder.flags & ~BASS_STREAM_DECODE) | (flags & BASS_STREAM_DECODE);
        tempo.freq = decoder.freq;
        tempo.byteRate = decoder.byteRate;
        tempo.length = decoder.length;
        tempo.position = decoder.position;
        tempo.tempoSource = source;
        tempo.freeSource = (flags & freeSourceFlag) != 0;
        int handle = nextHandle++;
        channels.put(handle, tempo);
        error(BASS_OK);
        return handle;
    }

    /** Frees a stream or tempo channel with its effects and syncs. */
    public static synchronized boolean BASS_MusicFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null) {
            return error(BASS_ERROR_HANDLE);
        }
        Iterator<Effect> iterator = effects.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().channel == handle) {
                iterator.remove();
            }
        }
        if (channel.freeSource) {
            BASS_MusicFree(channel.tempoSource);
        }
        return error(BASS_OK);
    }

    private static long position(Channel channel) {
        long position = channel.position;
        if (channel.state == BASS_ACTIVE_PLAYING) {
            long elapsedMs = (System.nanoTime() - channel.since) / 1000000L;
            // Progress depends only on byteRate, so raising BASS_ATTRIB_FREQ does not make the
            // position move faster, unlike native playback.
            position += (long) (elapsedMs * channel.byteRate / 1000.0) / frame(channel) * frame(channel);
        }
        return channel.length >= 0 ? Math.min(position, channel.length) : position;
    }

    /** Moves the position to "now" (the start of a new play stretch). */
    private static void settle(Channel channel) {
        channel.position = position(channel);
        channel.since = System.nanoTime();
    }

    /**
     * A playing channel that reached its length stops; the END syncs to call are returned (to be
     * called outside the lock).
     */
    private static List<Runnable> checkEnd(final int handle) {
        List<Runnable> calls = new ArrayList<>();
        Channel channel = channels.get(handle);
        if (channel != null && channel.state == BASS_ACTIVE_PLAYING && channel.length >= 0
                && position(channel) >= channel.length) {
            channel.position = channel.length;
            channel.state = BASS_ACTIVE_STOPPED;
            for (final Map.Entry<Integer, Sync> entry : channel.syncs.entrySet()) {
                if (entry.getValue().type == BASS_SYNC_END) {
                    calls.add(() -> entry.getValue().proc.SYNCPROC(entry.getKey(), handle, 0, entry.getValue().user));
                }
            }
        }
        return calls;
    }

    private static void runEnd(int handle) {
        List<Runnable> calls;
        synchronized (BASS.class) {
            calls = checkEnd(handle);
        }
        for (Runnable call : calls) {
            call.run();
        }
    }

    /**
     * A channel read while it passes its length stops at once; its END syncs still run on the sync
     * thread, never in the caller's thread.
     */
    private static synchronized void stopAtEnd(int handle) {
        for (Runnable call : checkEnd(handle)) {
            syncThread().execute(call);
        }
    }

    private static ScheduledExecutorService syncThread() {
        if (endTimer == null) {
            endTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "BASS end sync");
                thread.setDaemon(true);
                return thread;
            });
        }
        return endTimer;
    }

    /** Schedules an end check for when a playing channel will reach its length. */
    private static void scheduleEnd(final int handle, Channel channel) {
        if (channel.state != BASS_ACTIVE_PLAYING || channel.length < 0) {
            return;
        }
        long remainingMs = (long) Math.ceil((channel.length - channel.position) * 1000.0 / channel.byteRate);
        syncThread().schedule(() -> runEnd(handle), remainingMs + 1, TimeUnit.MILLISECONDS);
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        if ((channel.flags & BASS_STREAM_DECODE) != 0) {
            return error(BASS_ERROR_DECODE);
        }
        if (restart) {
            channel.position = 0;
        } else if (channel.state == BASS_ACTIVE_PLAYING) {
            return true;
        }
        channel.since = System.nanoTime();
        channel.state = BASS_ACTIVE_PLAYING;
        scheduleEnd(handle, channel);
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        if (channel.state != BASS_ACTIVE_PLAYING) {
            return error(BASS_ERROR_NOPLAY);
        }
        settle(channel);
        channel.state = BASS_ACTIVE_PAUSED;
        return true;
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        settle(channel);
        channel.state = BASS_ACTIVE_STOPPED;
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        stopAtEnd(handle);
        Channel channel = channel(handle);
        return channel == null ? BASS_ACTIVE_STOPPED : channel.state;
    }

    /** Byte position; -1 for an invalid handle. */
    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        stopAtEnd(handle);
        Channel channel = channel(handle);
        return channel == null ? -1 : position(channel);
    }

    /** Byte position; an internet stream or a position past the end cannot be set. */
    public static synchronized boolean BASS_ChannelSetPosition(int handle, long position, int mode) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        if (channel.length < 0 || position < 0 || position > channel.length) {
            return error(BASS_ERROR_POSITION);
        }
        channel.position = position / frame(channel) * frame(channel);
        channel.since = System.nanoTime();
        scheduleEnd(handle, channel);
        return true;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long position) {
        Channel channel = channel(handle);
        if (channel == null || position < 0) {
            return -1;
        }
        return position / (double) channel.byteRate;
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double position) {
        Channel channel = channel(handle);
        if (channel == null) {
            return -1;
        }
        return (long) (position * channel.byteRate) / frame(channel) * frame(channel);
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        channel.attributes.put(attrib, value);
        return true;
    }

    /** An attribute never set reads as its default: the stream's rate for FREQ, 1 for VOL, else 0. */
    public static synchronized boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        Float stored = channel.attributes.get(attrib);
        if (stored != null) {
            value.value = stored;
        } else if (attrib == BASS_ATTRIB_FREQ) {
            value.value = channel.freq;
        } else {
            value.value = attrib == BASS_ATTRIB_VOL ? 1f : 0f;
        }
        return true;
    }

    /** With no sound to fade, a slide sets the target value at once. */
    public static boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
        return BASS_ChannelSetAttribute(handle, attrib, value);
    }

    /** Returns the sync handle; END syncs are called when a playing channel reaches its end. */
    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        // param is ignored, and only END syncs are ever called; syncs of other types are stored
        // but never fire, unlike in the native library.
        Channel channel = channel(handle);
        if (channel == null) {
            return 0;
        }
        Sync sync = new Sync();
        sync.type = type;
        sync.proc = proc;
        sync.user = user;
        int syncHandle = nextHandle++;
        channel.syncs.put(syncHandle, sync);
        return syncHandle;
    }

    /**
     * priority is ignored, and the effect only records its type and parameters; nothing about the
     * channel's position or state changes.
     */
    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (channel(handle) == null) {
            return 0;
        }
        if (type != BASS_FX_DX8_PARAMEQ && type != BASS_FX_DX8_REVERB && type != BASS_FX_DX8_COMPRESSOR) {
            error(BASS_ERROR_ILLTYPE);
            return 0;
        }
        Effect effect = new Effect();
        effect.channel = handle;
        effect.type = type;
        int fxHandle = nextHandle++;
        effects.put(fxHandle, effect);
        return fxHandle;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Effect effect = effects.get(fx);
        if (effect == null || effect.channel != handle) {
            return error(BASS_ERROR_HANDLE);
        }
        effects.remove(fx);
        return error(BASS_OK);
    }

    /** Keeps a copy of the parameter object. */
    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        Effect effect = effects.get(handle);
        if (effect == null) {
            return error(BASS_ERROR_HANDLE);
        }
        try {
            // The copy needs a public no-argument constructor on the parameter class; without one
            // this returns ILLTYPE, where the native library would just read the struct.
            Object copy = params.getClass().getDeclaredConstructor().newInstance();
            copyFields(params, copy);
            effect.parameters = copy;
        } catch (Exception e) {
            return error(BASS_ERROR_ILLTYPE);
        }
        return error(BASS_OK);
    }

    /** Fills params with the values last set; an effect never set leaves params as they are. */
    public static synchronized boolean BASS_FXGetParameters(int handle, Object params) {
        Effect effect = effects.get(handle);
        if (effect == null) {
            return error(BASS_ERROR_HANDLE);
        }
        if (effect.parameters != null) {
            if (effect.parameters.getClass() != params.getClass()) {
                return error(BASS_ERROR_ILLTYPE);
            }
            try {
                copyFields(effect.parameters, params);
            } catch (IllegalAccessException e) {
                return error(BASS_ERROR_ILLTYPE);
            }
        }
        return error(BASS_OK);
    }

    private static void copyFields(Object from, Object to) throws IllegalAccessException {
        for (Field field : from.getClass().getFields()) {
            field.set(to, field.get(from));
        }
    }
}
