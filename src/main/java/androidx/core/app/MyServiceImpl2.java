package androidx.core.app;

/**
 * Common base of the app's background jobs (AsyncManager, AlbumCoversAutoFind). They queue work
 * with enqueueWork(Context, Class, int, Intent) and do it in onHandleWork(Intent), both as
 * JobIntentService provides them.
 */
public abstract class MyServiceImpl2 extends JobIntentService {
}
