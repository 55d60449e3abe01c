package view.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.alexfu.countdownview.core.TimerConstants;
import com.alexfu.countdownview.widget.CountDownView;

import objects.Constants;

import view.containers.ExtraViewContainer;

/**
 * The sleep timer panel: the time left, with actions under it to add a quarter of an hour or an
 * hour (which starts the countdown), to stop it and to close the panel. The countdown goes on
 * after the panel is closed; the listener set by ExtraViewContainer hears when it ends.
 */
public class CustomCountDownView extends CountDownView {

    /**
     * 15 * 60 * 1000 = 900,000 ms.
     */
    private static final long QUARTER_HOUR_MILLIS = 15 * 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    public ExtraViewContainer extraViewContainer;

    /**
     * The time shown while the countdown is not running.
     */
    private long initialMillis;

    public CustomCountDownView(Context context, final ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        setTextColor(Constants.localDataBase.getInt("main_theme_color") == 0 ? Color.WHITE : Color.BLACK);
        // Falls back to the text colour when primaryColor is 0.
        setLinkTextColor(Constants.primaryColor != 0 ? Constants.primaryColor : getCurrentTextColor());
        // Without a link movement method the ClickableSpans would get no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setInitialTime(long millis) {
        initialMillis = millis;
        super.setInitialTime(millis);
    }

    /**
     * The countdown library writes only the time; the actions are added under it every time.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // The spans are rebuilt on every call, so the actions come back whenever the time is
        // rewritten.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.append("\n\n");
        appendAction(builder, "+15 min", new Runnable() {
            @Override
            public void run() {
                addTime(QUARTER_HOUR_MILLIS);
            }
        });
        builder.append("    ");
        appendAction(builder, "+1 hour", new Runnable() {
            @Override
            public void run() {
                addTime(HOUR_MILLIS);
            }
        });
        builder.append("\n\n");
        appendAction(builder, "Stop", new Runnable() {
            @Override
            public void run() {
                // Stop also resets the shown time to 0, so a following +15 min counts from zero.
                stop();
                setInitialTime(0);
            }
        });
        builder.append("    ");
        appendAction(builder, "Close", new Runnable() {
            @Override
            public void run() {
                extraViewContainer.hideCurrentView();
            }
        });
        super.setText(builder, BufferType.SPANNABLE);
    }

    private void appendAction(SpannableStringBuilder builder, String label, final Runnable action) {
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // At 40% of the 48sp time, the actions show at about 19sp.
        builder.setSpan(new RelativeSizeSpan(0.4f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Adds to the time left, or to the time shown when stopped, and (re)starts the countdown.
     */
    private void addTime(long millis) {
        // Example: with 10 min left, +15 min restarts the countdown at 25 min. When stopped, the
        // time shown is used instead.
        long left = TimerConstants.isTimerRunning ? TimerConstants.currentMillis : initialMillis;
        stop();
        setInitialTime(left + millis);
        start();
    }
}
