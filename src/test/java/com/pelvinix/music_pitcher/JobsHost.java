package com.pelvinix.music_pitcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.app.JobIntentService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import managers.background.ThreadPoolManager;
import standin.MediaStoreStandIn;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part that the app leans on and Robolectric leaves out, shared by the start command
 * and the tests: the music on external storage, the media provider, the storage permission, the
 * binding of the app's own services, and the running of the JobIntentService work it enqueues
 * (list {@link Scheduler} in {@code @Config(shadows = ...)} and call {@link #runJobs()}).
 */
public final class JobsHost {

    private JobsHost() {
    }

    /**
     * Sets up the phone before the app starts: the files of {@code music} (may be null) go to the
     * Music folder of external storage, the media provider (stand-in) lists the audio among them,
     * the storage permission is granted as the device owner would, and a bindService to one of the
     * app's services creates and binds it as the system does (Robolectric's real bound services:
     * the service is created once the caller has bound, e.g. MusicService after Main's onCreate;
     * the setting is a system property, so it stays on for the later tests of the run), and the
     * metadata retriever knows the length and bit rate of each audio file in the Music folder.
     */
    public static void preparePhone(Path music) throws IOException {
        // Clears jobs and schedulers left by an earlier test before anything can enqueue new work.
        Scheduler.reset();
        // Must be set before the app starts binding its services.
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path musicFolder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).toPath();
        // With music null nothing is copied, but files already in the Music folder are still
        // described.
        if (music != null) {
            copyFolder(music, musicFolder);
        }
        // The folder exists only if something was copied into it.
        if (Files.isDirectory(musicFolder)) {
            describeAudio(musicFolder);
        }
        // Registered under MediaStore.AUTHORITY so the app's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Copies the folder as a user copies music to the phone, keeping the files' dates.
     */
    private static void copyFolder(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                try {
                    // Resolving the relative path as a string lets from and to lie on different
                    // file systems. Path.resolve(Path) across providers throws
                    // ProviderMismatchException.
                    Path target = to.resolve(from.relativize(file).toString());
                    // Creates nested subfolders of the source as needed.
                    Files.createDirectories(target.getParent());
                    // REPLACE_EXISTING lets a second preparePhone overwrite. COPY_ATTRIBUTES keeps
                    // modification times.
                    Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // The lambda cannot throw IOException, so a copy failure leaves preparePhone
                    // as an UncheckedIOException.
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /**
     * Gives the metadata retriever each audio file's length (ms) and bit rate (bits/s), read from
     * the file as a phone's retriever reads it; other files are left unknown.
     */
    private static void describeAudio(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                try {
                    AudioHeader header = AudioFileIO.read(file.toFile()).getAudioHeader();
                    String path = file.toFile().getAbsolutePath();
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                            String.valueOf(Math.round(header.getPreciseTrackLength() * 1000)));
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                            String.valueOf(header.getBitRateAsNumber() * 1000));
                } catch (Exception e) {
                    // not an audio file
                }
            });
        }
    }

    /**
     * Runs the enqueued jobs, with the main looper their services answer on, until none has work
     * left (work that a job enqueues runs too) and the app's thread pool is quiet, or 30 s are up.
     */
    public static void runJobs() throws Exception {
        // When the deadline passes the loop just returns without failing, so callers must check
        // the outcome themselves.
        long deadline = System.currentTimeMillis() + 30_000;
        do {
            // The first idle runs what the jobs posted. The sleep gives pool threads time to post
            // to the main looper, and the second idle runs that. As a do-while loop, it always
            // makes at least one pass.
            stepJobs();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!(jobsIdle() && ThreadPoolManager.getThreadPool().getActiveCount() == 0)
                && System.currentTimeMillis() < deadline);
    }

    /**
     * Takes each job one step: ends a run whose work is done, starts one for waiting work.
     */
    public static void stepJobs() throws Exception {
        // Iterates a copy, so work enqueued during a step does not disturb the loop.
        for (Job job : Scheduler.jobs()) {
            job.step();
        }
    }

    public static boolean jobsIdle() {
        for (Job job : Scheduler.jobs()) {
            if (!job.idle()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The system's part in JobIntentService work. Robolectric's JobScheduler drops the work items
     * that enqueue hands it; this one keeps them for the jobs to run.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Scheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        /**
         * One queue per job service, whatever the job id. LinkedHashMap steps jobs in the order
         * their service first enqueued.
         */
        private static final Map<ComponentName, Job> JOBS = new LinkedHashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            Job queue;
            synchronized (JOBS) {
                // Only the JobInfo of a service's first enqueue is kept. Later ones for the same
                // service reuse it.
                queue = JOBS.computeIfAbsent(job.getService(), service -> new Job(job));
            }
            // Added outside the JOBS lock. The Job has its own lock.
            queue.add(work);
            // super still records the job as Robolectric's scheduler does.
            return super.enqueue(job, work);
        }

        /**
         * Forgets the jobs of an earlier test, and the job schedulers that JobIntentService keeps
         * for each service across tests (one made under another shadow cannot be used here).
         */
        @Resetter
        public static void reset() {
            synchronized (JOBS) {
                JOBS.clear();
            }
            // Fails if androidx renames this static field, since the field is looked up by name.
            ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        }

        private static List<Job> jobs() {
            synchronized (JOBS) {
                // A snapshot, so callers iterate without holding the lock while new jobs are
                // enqueued.
                return new ArrayList<>(JOBS.values());
            }
        }
    }

    /**
     * One job service's queue and run, and the callback through which its service takes the work:
     * as the system does, a run creates and binds the job's service, starts the job, hands out the
     * work while the service asks for it, and unbinds and destroys the service once it is done.
     */
    private static final class Job extends IJobCallback.Stub {

        private final JobInfo info;
        private final ArrayDeque<JobWorkItem> queue = new ArrayDeque<>();
        private ServiceController<? extends Service> service;
        /**
         * Items dequeued but not yet completed. The service stays bound until this reaches 0.
         */
        private int handedOut;
        /**
         * Set once dequeueWork found the queue empty or the service reported the job finished.
         */
        private boolean finished;

        Job(JobInfo info) {
            this.info = info;
        }

        synchronized void add(JobWorkItem work) {
            queue.add(work);
        }

        synchronized boolean idle() {
            // A run that has finished still counts as busy until a later step ends it.
            return service == null && queue.isEmpty();
        }

        synchronized void step() throws Exception {
            // Ending happens only here, so the service is never destroyed during one of its own
            // calls into this callback.
            if (service != null && finished && handedOut == 0) {
                service.unbind().destroy();
                service = null;
            }
            // A new run starts only for waiting work. Work added during a run is handed out by the
            // same run's dequeueWork.
            if (service == null && !queue.isEmpty()) {
                Intent intent = new Intent().setComponent(info.getService());
                // Only created here. Binding goes through onBind below.
                service = Robolectric.buildService(Class.forName(info.getService().getClassName()).asSubclass(Service.class), intent).create();
                finished = false;
                // this is the callback, so the service's dequeueWork, completeWork and jobFinished
                // calls land on this Job.
                JobParameters parameters = new JobParameters(this, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                        info.getClipData(), 0, false, false, false, null, null, null);
                IJobService.Stub.asInterface(service.get().onBind(intent)).startJob(parameters);
            }
        }

        @Override
        public synchronized JobWorkItem dequeueWork(int jobId) {
            // An empty queue returns null, which ends the run once handed-out work is completed.
            JobWorkItem work = queue.poll();
            if (work == null) {
                finished = true;
            } else {
                handedOut++;
            }
            return work;
        }

        @Override
        public synchronized boolean completeWork(int jobId, int workId) {
            handedOut--;
            return true;
        }

        @Override
        public synchronized void jobFinished(int jobId, boolean reschedule) {
            finished = true;
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
            // ongoing false means onStartJob returned false, which counts as finished.
            if (!ongoing) {
                jobFinished(jobId, false);
            }
        }

        /**
         * Stop, transfer, network and notification reports have no effect here.
         */
        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long transferredBytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long transferredBytes) {
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long transferredDownloadBytes, long transferredUploadBytes) {
        }

        @Override
        public void setNotification(int jobId, int notificationId, Notification notification, int jobEndNotificationPolicy) {
        }
    }
}
