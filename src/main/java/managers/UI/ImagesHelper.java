/*
 * Bitmap helpers for song artwork and the colors derived from it. They load art from a web link, a
 * content URI, a file path or a bundled resource, center-crop it to a square with optional
 * downsampling, compose 2×2 collages and corner watermarks, and pick background and text colors
 * from a palette. getSongBitmap tries its sources in order and passes results through
 * rescaleBitmap. decideLayoutColorsAccordingToSong takes the current song's thumbnail and hands it
 * to decideColorsFromArt. That method writes into the shared Constants color fields when adaptive
 * colors are on, and reports the colors through the callback.
 */
package managers.UI;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.glidebitmappool.GlideBitmapFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import managers.callbacks.OnAmbientColorChange;

import objects.Constants;
import objects.Song;

public class ImagesHelper {
    private static String TAG = ImagesHelper.class.getName();
    public static Map<String, String[]> artistImagesMap;

    /**
     * Draws src onto a new ARGB_8888 bitmap of the same size, then overlays the watermark scaled
     * so its height is proportion of the source height, anchored at the bottom-right corner.
     * Example: src 1000×800, proportion 0.1, watermark 200×100 gives a target height of 80 and
     * scale 0.8, a mapped rect of 160×80, and an offset of (840, 720).
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark, float proportion) {
        Log.d(TAG, "addWatermark");
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  // Create the new bitmap
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(result);
        // Draw the original bitmap
        canvas.drawBitmap(src, 0, 0, paint);

        float proportionalHeight = (h * proportion);
        float scale = proportionalHeight / watermark.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        RectF r = new RectF(0, 0, watermark.getWidth(), watermark.getHeight());
        // mapRect yields the watermark's scaled size, so the offset below puts its scaled corner
        // on the source's corner; postTranslate comes after the scale so the offset itself is not
        // scaled.
        matrix.mapRect(r);
        matrix.postTranslate(w - r.width(), h - r.height());

        // Draw the watermark
        canvas.drawBitmap(watermark, matrix, paint);
        return result;
    }

    /**
     * Scales only the alpha channel and keeps RGB; for example factor 0.5 on alpha 255 gives
     * round(127.5) = 128.
     */
    public static int adjustAlpha(float factor, int color) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Lays out the list as a 2×2 grid on a canvas twice the size of the first non-null bitmap:
     * entry i goes to column i % 2 and row i / 2, offset by its own width and height, so entries
     * 0–3 fill the four cells when all are the same size. Null entries leave their cell
     * transparent; an empty or all-null list returns null.
     */
    public static Bitmap combineAlbumArt(ArrayList<Bitmap> imageResults) {
        Bitmap targetBitmap = null;

        for (Bitmap bitmap : imageResults) {
            if (bitmap != null) {
                targetBitmap = bitmap;
                break;
            }
        }
        if (targetBitmap == null) {
            return null;
        }

        Bitmap combinedBitmap = Bitmap.createBitmap(targetBitmap.getWidth() * 2,
                targetBitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas combinedImage = new Canvas(combinedBitmap);

        Paint paint = new Paint();
        for (int i = 0; i < imageResults.size(); i++) {
            if ((imageResults.get(i) != null)) {
                combinedImage.drawBitmap(imageResults.get(i),
                        imageResults.get(i).getWidth() * (i % 2),
                        imageResults.get(i).getHeight() * (i / 2),
                        paint);
            }
        }

        return combinedBitmap;
    }

    /**
     * The lock only covers starting palette generation: generate with a listener returns at once
     * and onGenerated runs later, so two calls can still deliver colors in either order. With the
     * adaptive_colors setting on, the background color is stored in primaryColor, the primary text
     * color in primaryBottomColor and the secondary color in primaryWidgetColor. The callback then
     * receives all three values. A null bitmap throws at the log call and is caught here.
     */
    public static void decideColorsFromArt(final Context context, final OnAmbientColorChange ambientColorChange, Bitmap imageBitmap) {
        synchronized (ImagesHelper.class) {
            try {
                Log.d(TAG, "decideRadioColorsFromArt: " + imageBitmap.getByteCount());
                Palette.from(imageBitmap).maximumColorCount(6).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        try {
                            // Dominant swatch, with the vibrant one falling back to it
                            Palette.Swatch vibrant =
                                    palette.getDominantSwatch();
                            Palette.Swatch vibrant2 =
                                    palette.getVibrantSwatch();
                            // Without a vibrant swatch the primary text color falls back to the
                            // dominant swatch; with no dominant swatch nothing is changed or
                            // reported.
                            if (vibrant2 == null)
                                vibrant2 = vibrant;
                            if (vibrant != null) {
                                int backgroundColor = vibrant.getRgb();
                                int primaryTextColor = vibrant2.getRgb();
                                int secondaryTextColor = vibrant.getTitleTextColor();

                                Log.d(TAG, "onPaletteLoaded backgroundColor:" + backgroundColor);
                                Log.d(TAG, "onPaletteLoaded primaryTextColor:" + primaryTextColor);
                                Log.d(TAG, "onPaletteLoaded secondaryTextColor: " + secondaryTextColor);

                                // A zero color is treated as missing and replaced by the current
                                // shared default.
                                if (backgroundColor == 0)
                                    backgroundColor = Constants.primaryBottomColor;

                                if (primaryTextColor == 0)
                                    primaryTextColor = Constants.primaryColor;

                                if (secondaryTextColor == 0)
                                    secondaryTextColor = Constants.primaryWidgetColor;

                                // Bright backgrounds are darkened by mixing all three colors
                                // halfway toward black. For example, white has luma 1, so 1 − 1 =
                                // 0 < 0.5 and it blends to about mid-gray.
                                if (decideIfTooLight(backgroundColor)) {
                                    backgroundColor = ColorUtils.blendARGB(backgroundColor, Color.BLACK, 0.5f);
                                    primaryTextColor = ColorUtils.blendARGB(primaryTextColor, Color.BLACK, 0.5f);
                                    secondaryTextColor = ColorUtils.blendARGB(secondaryTextColor, Color.BLACK, 0.5f);
                                }

                                if (Constants.localDataBase.getBoolean("adaptive_colors")) {
                                    Constants.primaryColor = backgroundColor;
                                    Constants.primaryBottomColor = primaryTextColor;
                                    Constants.primaryWidgetColor = secondaryTextColor;
                                }

                                if (ambientColorChange != null) {
                                    ambientColorChange.onBackColorChange(backgroundColor);
                                    ambientColorChange.onPrimaryColorChange(primaryTextColor);
                                    ambientColorChange.onSecondaryColorChange(secondaryTextColor);
                                }
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                });
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Uses luma weights 0.299/0.587/0.114 normalized to 0..1 and calls the color dark when 1 −
     * luma exceeds 0.5, that is when luma is below 127.5 on the 0..255 scale. Example: pure red
     * has luma 0.299, so 0.701 > 0.5 and it is dark.
     */
    public static boolean decideIfDark(int color) {
        try {
            return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 > 0.5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Mirror of decideIfDark with a strict less-than, so a color at exactly 0.5 counts as neither
     * dark nor too light.
     */
    public static boolean decideIfTooLight(int color) {
        try {
            return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when no song is selected. Any exception is swallowed, including one from a null
     * thumbnail at the final log call. If the activity behind the weak reference has been
     * collected, both calls receive null.
     */
    public static void decideLayoutColorsAccordingToSong(final WeakReference<Main> context,
                                                         final OnAmbientColorChange ambientColorChange) {
        Log.d(TAG, "decideLayoutColorsAccordingToSong");
        try {
            if (Constants.selectedSongToPlay == null)
                return;
            Bitmap imageBitmap = Constants.selectedSongToPlay.getThumbAlbumArtBitmap(context.get());
            ImagesHelper.decideColorsFromArt(context.get(), ambientColorChange, imageBitmap);

            Log.d(TAG, "decided Layout Colors According To Song: " + imageBitmap.getByteCount());
        } catch (Exception e) {
        }
    }

    /**
     * With reSize the decoded image is forced to exactly 75×75, ignoring its aspect ratio. A null
     * URI or stream returns null. If decoding fails with reSize on, createScaledBitmap throws, and
     * the exception is logged before null is returned.
     */
    public static final Bitmap getBitmap(ContentResolver cr, Uri url, final boolean reSize) {
        if (url == null) {
            return null;
        }
        try {
            Log.d(TAG, "getBitmap " + url.getPath());
            InputStream input = cr.openInputStream(url);
            if (input == null) {
                return null;
            }
            Bitmap bitmap;

            if (reSize) {
                Bitmap decodedStream = BitmapFactory.decodeStream(input);
                bitmap = Bitmap.createScaledBitmap(decodedStream, 75, 75, true);
            } else {
                bitmap = BitmapFactory.decodeStream(input);
            }
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries the sources in order. An http link is fetched through Glide; otherwise the content URI
     * is tried, then the file path, then the bundled icon at 50×50. The first usable bitmap goes
     * through rescaleBitmap and is returned. The Glide fetch blocks the calling thread until the
     * load finishes, so this must run off the main thread.
     */
    public static Bitmap getSongBitmap(final Context context, final Song song, boolean reSize) {
        if (song == null)
            return null;
        Log.d(TAG, "getSongBitmap: " + song.getPath());
        Bitmap bitmap = null;
        try {
            Bitmap artBitmap = null;
            try {
                if (song.getAlbumArtLink() != null && song.getAlbumArtLink().contains("http")) {
                    artBitmap = Glide.with(context)
                            .asBitmap()
                            .load(song.getAlbumArtLink() != null ? song.getAlbumArtLink() : song.getAlbumArtUri())
                            .centerCrop()
                            .submit()
                            .get();
                    if (artBitmap != null && !artBitmap.isRecycled())
                        return rescaleBitmap(reSize, artBitmap);
                } else {
                    try {
                        if (song.getCleanAlbumArtUri() != null) {
                            // Although the clean URI is what gets checked, the raw album-art URI
                            // is loaded, and always with reSize true, so this source yields at
                            // most 75×75 pixels.
                            bitmap = getBitmap(context.getContentResolver(), song.getAlbumArtUri(), true);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                Log.d(TAG, "getSongBitmap from uri: " + bitmap.getByteCount());
                                return rescaleBitmap(reSize, bitmap);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (song.getCleanAlbumArt() != null) {
                            bitmap = loadImageFromStorage(song.getCleanAlbumArt());
                            if (bitmap != null && !bitmap.isRecycled()) {
                                Log.d(TAG, "getSongBitmap from link: " + bitmap.getByteCount());
                                return rescaleBitmap(reSize, bitmap);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only when neither the URI nor the file gave a usable bitmap, since a
                    // usable one returned above; the bundled icon becomes the fallback.
                    if (bitmap == null || bitmap.getByteCount() <= 0 || bitmap.isRecycled()) {
                        Log.d(TAG, "No Art - " + song.getTitle());
                        artBitmap = GlideBitmapFactory.decodeResource(context.getResources(), R.mipmap.player_icon_small_color, 50, 50);
                    } else {
                        artBitmap = bitmap;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return bitmap;
            }

            // A stored default image replaces the fallback art when set
            try {
                // A non-empty default_image path overrides the fallback art. It also overrides a
                // Glide result that came back null or recycled. If that file fails to decode, the
                // method returns null.
                if (Constants.localDataBase.getString("default_image") != null && Constants.localDataBase.getString("default_image").length() > 0)
                    artBitmap = ImagesHelper.loadImageFromStorage(Constants.localDataBase.getString("default_image"));
            } catch (Exception ignore) {
            }
            bitmap = artBitmap;
            if (bitmap == null || bitmap.isRecycled())
                return bitmap;

            return rescaleBitmap(reSize, bitmap);
        } catch (Exception error) {
            error.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the file at full size as ARGB_8888. BitmapFactory returns null on an unreadable
     * path; the log line then throws, and the catch turns that into a null result.
     */
    public static Bitmap loadImageFromStorage(String path) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap b = BitmapFactory.decodeFile(path, bmOptions);
            Log.d(TAG, "loadImageFromStorage: " + b.getByteCount());
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When reSize is set, the bitmap is halved while it exceeds 71000 bytes, at most four times.
     * At 4 bytes per ARGB_8888 pixel that limit is about 133×133. It is then center-cropped to a
     * square on its shorter side. Example: 1000×1000 (4,000,000 bytes) goes to 500, then 250, then
     * 125 (62,500 bytes) and stops. On any failure the possibly downsampled input is returned
     * uncropped.
     */
    public static Bitmap rescaleBitmap(boolean reSize, Bitmap thisSongArt) {
        Bitmap resultBitmap;
        try {
            for (int i = 0; i < 4; i++) {
                if (reSize && thisSongArt.getByteCount() > 71000) {
                    thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
                    Log.d(TAG, "Song Art Part Down Sample");
                }
            }

            // For a landscape 300×200 image the crop starts at x = 150 − 100 = 50 and takes
            // 200×200; portrait images are cropped vertically the same way.
            if (thisSongArt.getWidth() >= thisSongArt.getHeight())
                resultBitmap = Bitmap.createBitmap(thisSongArt,
                        thisSongArt.getWidth() / 2 - thisSongArt.getHeight() / 2,
                        0,
                        thisSongArt.getHeight(), thisSongArt.getHeight());
            else
                resultBitmap = Bitmap.createBitmap(thisSongArt,
                        0,
                        thisSongArt.getHeight() / 2 - thisSongArt.getWidth() / 2,
                        thisSongArt.getWidth(),
                        thisSongArt.getWidth());

            return resultBitmap;
        } catch (Exception er) {
            er.printStackTrace();
        }
        return thisSongArt;
    }

    /**
     * Decodes the resource near the button size, then scales it exactly to width × height; both
     * come from the same dimension, so the result is square. Returns null with no context. Only a
     * missing resource is caught, and it falls back to the drawable wrapped inside a ScaleDrawable
     * around the small player icon.
     */
    public static Drawable resizeAlertImage(Context context, int resourceId) {
        if (context == null)
            return null;
        int width = context.getResources().getDimensionPixelSize(com.alexfu.countdownview.R.dimen.button_onmiddle_size);
        int height = context.getResources().getDimensionPixelSize(com.alexfu.countdownview.R.dimen.button_onmiddle_size);
        try {
            Bitmap image = GlideBitmapFactory.decodeResource(context.getResources(), resourceId, width, height);
            //Get image original dimensions
            int originalWidth = image.getWidth();
            int originalHeight = image.getHeight();
            //Create a Matrix for manipulation
            Matrix matrix = new Matrix();
            //Resize the image
            matrix.postScale(((float) width) / originalWidth, ((float) height) / originalHeight);
            //Recreate the bitmap
            Bitmap scaledImage = Bitmap.createBitmap(image, 0, 0, originalWidth, originalHeight, matrix, true);
            return new BitmapDrawable(scaledImage);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return new ScaleDrawable(context.getResources().getDrawable(R.mipmap.player_icon_small), 0, 50, 50).getDrawable();
    }

    /**
     * newHeight is in density-independent pixels and is converted with the display density; the
     * width keeps the photo's aspect ratio. Example: density 2 and newHeight 64 give h = 128; a
     * 400×300 photo gets w = (int)(128·400/300) = 170.
     */
    public static Bitmap widgetScaleDownBitmap(Context context, Bitmap photo, final int newHeight) {
        float densityMultiplier = context.getResources().getDisplayMetrics().density;
        int h = (int) (newHeight * densityMultiplier);
        int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));
        photo = Bitmap.createScaledBitmap(photo, w, h, true);
        return photo;
    }
}
