package com.pelvinix.music_pitcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import managers.background.ThreadPoolManager;
import objects.Constants;
import standin.MediaStoreStandIn;
import standin.WebServicesStandIn;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The start command: runs the app on a folder of music and shows what its first screen shows.
 *
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic=DIR [-Dshot=target/screen.png] [-Dwait=60]
 *
 * It does the phone's part and no more: the files of DIR go to the Music folder of external
 * storage, the media provider (stand-in) lists the audio among them, the storage permission is
 * granted as the device owner would, the web services the app calls answer from the local
 * stand-in, Main is started, and the system's work is done while the app scans (its main looper,
 * the JobIntentService jobs it enqueues). Then it prints the pager's tabs and the songs page, and
 * saves a PNG of the window. Without -Dmusic it is skipped; its name keeps it out of the normal
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.WorkKeepingJobScheduler.class)
public class StartApp {

    // kept here so that the level stays set: the tag reader logs every chunk it reads
    private static final Logger TAG_READER_LOG = Logger.getLogger("org.jaudiotagger");

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        Assume.assumeTrue("no -Dmusic=DIR given", music != null);
        TAG_READER_LOG.setLevel(Level.WARNING);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        copyFolder(Paths.get(music), new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).toPath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        WebServicesStandIn.install();
        WebServicesStandIn web = WebServicesStandIn.start();
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            waitForScan(main, Long.parseLong(System.getProperty("wait", "60")));

            printScreen(main);
            saveScreenshot(main, new File(System.getProperty("shot", "target/screen.png")));
        } finally {
            web.stop();
        }
    }

    /**
     * Copies the folder as a user copies music to the phone, keeping the files' dates.
     */
    private static void copyFolder(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                try {
                    Path target = to.resolve(from.relativize(file).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /**
     * Runs the main looper and the enqueued jobs until the pages exist and no job, queued work or
     * pool thread has been busy for a second, or the time is up.
     */
    private static void waitForScan(Main main, long seconds) throws Exception {
        long deadline = System.currentTimeMillis() + seconds * 1000;
        int quietRounds = 0;
        while (quietRounds < 10 && System.currentTimeMillis() < deadline) {
            WorkKeepingJobScheduler.stepJobs();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            boolean quiet = main.viewPager.getAdapter() != null && WorkKeepingJobScheduler.jobsIdle()
                    && ThreadPoolManager.getThreadPool().getActiveCount() == 0;
            quietRounds = quiet ? quietRounds + 1 : 0;
        }
        if (quietRounds < 10) {
            System.out.println("still busy after " + seconds + " s (-Dwait=SECONDS gives more time)");
        }
    }

    private static void printScreen(Main main) {
        System.out.println("== screen ==");
        PagerAdapter pages = main.viewPager.getAdapter();
        if (pages == null) {
            System.out.println("no pages (the scan did not finish)");
            return;
        }
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            tabs.add((i == main.viewPager.getCurrentItem() ? "*" : "") + pages.getPageTitle(i));
        }
        System.out.println("tabs: " + String.join(" | ", tabs));

        RecyclerView list = find(main.mainPage, RecyclerView.class);
        int rows = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        System.out.println("songs page: " + rows + " rows (songs found: "
                + (Constants.songsList == null ? 0 : Constants.songsList.size()) + ")");
        for (int i = 0; list != null && i < list.getChildCount() && i < 10; i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            System.out.println("  " + String.join(" | ", texts));
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void saveScreenshot(Main main, File file) throws IOException {
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * The system's part in JobIntentService work. Robolectric's JobScheduler drops the work items
     * that enqueue hands it; this one keeps them, and stepJobs runs them as the system does: it
     * creates and binds the job's service, starts the job, hands out the work while the service
     * asks for it, and unbinds and destroys the service once the job is done.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        private static final Map<ComponentName, Job> JOBS = new LinkedHashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            Job queue;
            synchronized (JOBS) {
                queue = JOBS.computeIfAbsent(job.getService(), service -> new Job(job));
            }
            queue.add(work);
            return super.enqueue(job, work);
        }

        private static List<Job> jobs() {
            synchronized (JOBS) {
                return new ArrayList<>(JOBS.values());
            }
        }

        static void stepJobs() throws Exception {
            for (Job job : jobs()) {
                job.step();
            }
        }

        static boolean jobsIdle() {
            for (Job job : jobs()) {
                if (!job.idle()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * One job service's queue and run, and the callback through which its service takes the work.
     */
    private static final class Job extends IJobCallback.Stub {

        private final JobInfo info;
        private final ArrayDeque<JobWorkItem> queue = new ArrayDeque<>();
        private ServiceController<? extends Service> service;
        private int handedOut;
        private boolean finished;

        Job(JobInfo info) {
            this.info = info;
        }

        synchronized void add(JobWorkItem work) {
            queue.add(work);
        }

        synchronized boolean idle() {
            return service == null && queue.isEmpty();
        }

        /**
         * Ends the run whose work is done, then starts one for waiting work.
         */
        synchronized void step() throws Exception {
            if (service != null && finished && handedOut == 0) {
                service.unbind().destroy();
                service = null;
            }
            if (service == null && !queue.isEmpty()) {
                Intent intent = new Intent().setComponent(info.getService());
                service = Robolectric.buildService(Class.forName(info.getService().getClassName()).asSubclass(Service.class), intent).create();
                finished = false;
                JobParameters parameters = new JobParameters(this, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                        info.getClipData(), 0, false, false, false, null, null, null);
                IJobService.Stub.asInterface(service.get().onBind(intent)).startJob(parameters);
            }
        }

        @Override
        public synchronized JobWorkItem dequeueWork(int jobId) {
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
            if (!ongoing) {
                jobFinished(jobId, false);
            }
        }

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
