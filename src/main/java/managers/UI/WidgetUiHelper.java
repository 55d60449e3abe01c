/*
 * Draws the music widget's contents and pushes them to every placed instance of
 * MusicManagerWidget. updateWidget is the public entry point: it builds a new RemoteViews for
 * widget_layout with the stored background color, then calls private helpers chosen by a
 * TYPE_CALLBACK value. Each helper sets some views on that one RemoteViews object and then calls
 * partiallyUpdateAppWidget for all widget ids. Because the object builds up, each later push also
 * resends the views set earlier, and one action can lead to several pushes. Playback state such as
 * selectedSongToPlay, player, isShuffle, isRepeat and whichPitch is read from Constants.
 */
package managers.UI;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvinix.music_pitcher.R;
import com.glidebitmappool.GlideBitmapFactory;

import managers.data.MusicPlayingHelper;

import objects.Constants;

public class WidgetUiHelper {

	/**
	 * Log tag, also passed to MusicPlayingHelper.isRadioActive.
	 */
	private static String TAG = "managers.UI.WidgetUiHelper";
	
	/**
	 * Resets the widget to its idle look: it decodes the small app icon at 100x100, passes it to
	 * ImagesHelper.widgetScaleDownBitmap with 60, shows the play icon, then redraws the title and
	 * extras before its own push. Errors other than the update call are dropped without a log.
	 */
	private static void clearWidget(Context context,RemoteViews remoteViews){
		try {
            final Bitmap dummyCover = GlideBitmapFactory.decodeResource(context.getResources(), R.mipmap.player_icon_small_color, 100, 100);
            remoteViews.setImageViewBitmap(R.id.albumCover, ImagesHelper.widgetScaleDownBitmap(context, dummyCover, 60));
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_play);
			handleSongTitle(context, remoteViews);
			handlePlayerExtras(context, remoteViews);
			try {
				int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {}
	}

    /**
     * Always returns a new RemoteViews; when the database exists, primaryWidgetColor is refreshed
     * from "widget_primary_color" first, otherwise the last value held in Constants is used.
     */
    private static RemoteViews getRemoteView(Context context){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        if(Constants.localDataBase != null){
            Constants.primaryWidgetColor = Constants.localDataBase.getInt("widget_primary_color");
        }

        // A color of 0 sets no background, so the color from the layout stays.
        if (Constants.primaryWidgetColor != 0) {
            Log.d(TAG, "Constants.primaryWidgetColor - " + Constants.primaryWidgetColor);
            remoteViews.setInt(R.id.widget_bg, "setBackgroundColor", Constants.primaryWidgetColor);
        }

        return remoteViews;
    }

    /**
     * Loads a string resource and, when whichPitch equals the NONE or the LOVE value, replaces
     * every "432" in it with "528"; for any other pitch value the resource text is returned
     * unchanged.
     */
    private static String getStringByVersion(Context context, int resId){
        String returnString = context.getString(resId);

        if(Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()){
            returnString = returnString.replaceAll("432", "528");
        }else if(Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()){
            returnString = returnString.replaceAll("432", "528");
        }

        return returnString;
    }
	
	/**
	 * The label comes from player.isBypassedPitch(): bypass_440 text when bypassed, bypass_432
	 * text otherwise. When player is null neither is set, but the update is still pushed with
	 * whatever the views already hold.
	 */
	private static void handleBypassWidget(Context context,RemoteViews remoteViews){
		try {
			String bypassOn = getStringByVersion(context, R.string.bypass_440);
			String bypassOff = getStringByVersion(context, R.string.bypass_432);
			
			if(Constants.player != null && Constants.player.isBypassedPitch())
			{
				Log.d(TAG, "Set Widget Bypass On - " + bypassOn);
				remoteViews.setTextViewText(R.id.bypassWidget, bypassOn);
			}
			else if(Constants.player != null)
			{
				Log.d(TAG, "Set Widget Bypass Off - " + bypassOff);
				remoteViews.setTextViewText(R.id.bypassWidget, bypassOff);
			}
			
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the play icon, which is the look for a paused state; handlePlayButton below does the
	 * reverse and shows the pause icon while something plays.
	 */
	private static void handlePauseButton(Context context,RemoteViews remoteViews){

		try {
			Log.d(TAG, "handlePauseButton");
			remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_play);
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void handlePlayButton(Context context,RemoteViews remoteViews){

		try {
			Log.d(TAG, "handlePlayButton");
			remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the stopped state: app icon as cover, all four transport buttons visible again
	 * after radio may have hidden them, play icon, current repeat and shuffle icons, and the "not
	 * active" texts. The two nested helpers push first, so this call makes three updates in all.
	 */
	private static void handlePlayerExit(Context context, RemoteViews remoteViews){
		try {
			remoteViews.setImageViewResource(R.id.albumCover, R.mipmap.player_icon_small_color);
			remoteViews.setViewVisibility(R.id.btnNext, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.btnRepeat, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.btnShuffle, View.VISIBLE);
			remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_play);
			
			handleRepeatButton(context, remoteViews);
			handleShuffleButton(context, remoteViews);

            String notActiveString = getStringByVersion(context, R.string.player_not_active);
            String notActiveStringAlbum = getStringByVersion(context, R.string.player_not_active_album);

            remoteViews.setTextViewText(R.id.songName, notActiveString);
            remoteViews.setTextViewText(R.id.album_name, notActiveStringAlbum);
			
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For radio, next, previous, repeat and shuffle are hidden with INVISIBLE, which keeps their
	 * space in the layout, and the cover becomes player_icon; for any other source the four
	 * buttons are shown again.
	 */
	private static void handlePlayerExtras(Context context, RemoteViews remoteViews){
		try {
			if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
				remoteViews.setImageViewResource(R.id.albumCover, R.mipmap.player_icon);
				remoteViews.setViewVisibility(R.id.btnNext, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.btnPrevious, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.btnRepeat, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.btnShuffle, View.INVISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.btnNext, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btnRepeat, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btnShuffle, View.VISIBLE);
			}

			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void handleRepeatButton(Context context,RemoteViews remoteViews){
		try {
			// isRepeat 1 shows the repeat-once icon and 2 the repeat-all icon; 0 or any other
			// value shows the off icon.
			if (Constants.isRepeat == 1) {
				Log.d("Widget Reciever","Set Repeat Once On");
				remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.img_btn_repeat_1);
			} else if (Constants.isRepeat == 2) {
				Log.d("Widget Reciever", "Set Repeat On");
				remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.btn_repeat_focused);
			} else {
				Log.d("Widget Reciever", "Set Repeat Off");
				remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.btn_repeat);
			}
			
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void handleShuffleButton(Context context,RemoteViews remoteViews){
		try {
			if (Constants.isShuffle) {
				Log.d("Widget Reciever", "Set Shuffle On");
				remoteViews.setImageViewResource(R.id.btnShuffle,R.drawable.btn_shuffle_focused);
			} else {
				Log.d("Widget Reciever", "Set Shuffle Off");
				remoteViews.setImageViewResource(R.id.btnShuffle,R.drawable.btn_shuffle);
			}
			
			int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * With a selected song, the title and album text are set, and then the bypass, shuffle and
     * repeat helpers each push the built-up views. If getAlbum throws, the title set just before
     * is kept. Without a song, the placeholder texts and a 100x100 app icon are pushed instead.
     */
    private static void handleSongTitle(Context context,RemoteViews remoteViews){
        if(Constants.selectedSongToPlay != null){
            Log.i(TAG, "handleSongTitle - " + Constants.selectedSongToPlay.getTitle());
            remoteViews.setTextViewText(R.id.songName,Constants.selectedSongToPlay.getTitle());
            try {
                remoteViews.setTextViewText(R.id.album_name,Constants.selectedSongToPlay.getAlbum());
                remoteViews.setTextViewText(R.id.songName,Constants.selectedSongToPlay.getTitle());
            } catch (Exception e) {}

            handleBypassWidget(context, remoteViews);
            handleShuffleButton(context, remoteViews);
            handleRepeatButton(context, remoteViews);
        }else{
            Log.i(TAG, "handleSongTitle - App Closing");
            Bitmap dummyCover = GlideBitmapFactory.decodeResource(context.getResources(), R.mipmap.player_icon_small_color, 100, 100);
            String notActiveString = getStringByVersion(context, R.string.player_not_active);
            String notActiveStringAlbum = getStringByVersion(context, R.string.player_not_active_album);

            remoteViews.setTextViewText(R.id.songName,notActiveString);
            remoteViews.setTextViewText(R.id.album_name, notActiveStringAlbum);
            remoteViews.setImageViewBitmap(R.id.albumCover, dummyCover);
            int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(allWidgetIds, remoteViews);
        }
    }

	/**
	 * Entry point for widget redraws. Values that match no branch change nothing, and any
	 * exception from a helper is printed and ignored.
	 */
	public static void updateWidget(Context context,final int whichAction){
        Log.d(TAG, "updateWidget - " + whichAction);
        RemoteViews remoteViews = getRemoteView(context);

        try {
            // Play Action
            if (whichAction == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue()) {
                if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    if (!MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                        handlePlayButton(context, remoteViews);
                    } else {
                        handlePauseButton(context, remoteViews);
                    }
                }else{
                    handlePlayButton(context,remoteViews);
                }

                // forceUpdateWidget asks for a one-time full redraw and is cleared before the
                // helpers run, so the next PLAY_ACTION only changes the button unless the flag is
                // set again.
                if(Constants.forceUpdateWidget) {
                    Log.d(TAG, "updateWidget - forceUpdateWidget");
                    Constants.forceUpdateWidget = false;
                    handleBypassWidget(context, remoteViews);
                    handlePlayerExtras(context, remoteViews);
                    handleShuffleButton(context, remoteViews);
                    handleSongTitle(context, remoteViews);
                    updateWidgetCover(context, remoteViews);
                }
            } else if(whichAction == Constants.TYPE_CALLBACK.BYPASS.getValue()){
                handleBypassWidget(context, remoteViews);
            } else if(whichAction == Constants.TYPE_CALLBACK.ALBUM_COVER.getValue()){
                // A cover change also redraws the extras and title first, so the button visibility
                // and text match the new song before the image is sent.
                handlePlayerExtras(context, remoteViews);
                handleSongTitle(context, remoteViews);
                updateWidgetCover(context, remoteViews);
            } else if(whichAction == Constants.TYPE_CALLBACK.SHUFFLE.getValue()){
                handleShuffleButton(context, remoteViews);
            } else if(whichAction == Constants.TYPE_CALLBACK.REPEAT.getValue()){
                handleRepeatButton(context, remoteViews);
            } else if(whichAction == Constants.TYPE_CALLBACK.TITLE.getValue()){
                handleSongTitle(context, remoteViews);
            } else if(whichAction == Constants.TYPE_CALLBACK.EXTRAS.getValue()){
                handlePlayerExtras(context, remoteViews);
            } else if(whichAction == Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue()){
                // Pause mirrors the Play branch: for radio the icon again follows whether the
                // radio is paused, and any other source always shows the play icon.
                if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    if (!MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                        handlePauseButton(context, remoteViews);
                    } else {
                        handlePlayButton(context, remoteViews);
                    }
                }else{
                    handlePauseButton(context, remoteViews);
                }
            } else if(whichAction == Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue()){
                // UPDATE_ACTION changes only radio state; when radio is not active, nothing is
                // drawn.
                if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    if (!MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                        handlePlayButton(context, remoteViews);
                    } else {
                        handlePauseButton(context, remoteViews);
                    }
                }
            } else if(whichAction == Constants.TYPE_CALLBACK.EXIT.getValue()) {
                handlePlayerExit(context, remoteViews);
            }

        } catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Sends the selected song's thumbnail as the cover only when it is not null, has a byte count
     * above 0 and is not recycled. In any other case the previous cover stays, and errors are
     * printed rather than thrown.
     */
    private static void updateWidgetCover(final Context context, final RemoteViews remoteViews) {
        try {
            if (Constants.selectedSongToPlay != null) {
                Bitmap newAlbumCover = Constants.selectedSongToPlay.getThumbAlbumArtBitmap(context);
                    if (newAlbumCover != null && newAlbumCover.getByteCount() > 0) {
                        if (!newAlbumCover.isRecycled()) {
                            try {
                                remoteViews.setImageViewBitmap(R.id.albumCover, newAlbumCover);
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                ComponentName thisWidget = new ComponentName(context, MusicManagerWidget.class);
                                // Uses a partial update, so only the views set in this
                                // RemoteViews change and the rest of the widget keeps its
                                // state.
                                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
