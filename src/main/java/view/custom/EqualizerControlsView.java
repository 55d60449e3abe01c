/*
 * Builds the equalizer controls in code and keeps them in step with the values CustomEqualizer
 * saves. initEqualizer copies the saved state into the controls while the loading flag is raised,
 * so the listeners stay quiet. A moved slider is applied at once through its SliderListener and
 * saved on release. The switch, the preset spinner and the reset button update the stored state
 * first and then call reloadAndApply, which refills the controls and pushes every saved value to
 * the playing channel. Until initEqualizer runs, the controls show their construction defaults.
 */
package view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvinix.music_pitcher.R;

import managers.audioFx.CustomEqualizer;

import objects.Constants;

import view.containers.ExtraViewContainer;

/**
 * Equalizer screen over CustomEqualizer: an on/off switch ("enable_equalizer"), the presets
 * ("equalizer_preset"), ten band gains, the low and high band widths, reverb and bass boost, and
 * a reset of the preset to its defaults. Every change is applied to the playing channel at once
 * and saved for the current preset when the slider is let go. Built in code, with no layout of
 * its own.
 */
public class EqualizerControlsView extends RelativeLayout {

    /**
     * The array length fixes how many band sliders are built, and each label's index is the band
     * number passed to CustomEqualizer; the labels are only text.
     */
    private static final String[] BAND_LABELS = {"32", "64", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};
    /**
     * The reverb mix runs from -96 (none) to 0; its slider shows it shifted by 96.
     */
    private static final int REVERB_SHIFT = 96;

    public ExtraViewContainer extraViewContainer;
    public ImageView close;

    private int textColor;
    private LinearLayout content;
    private SwitchCompat enableSwitch;
    private Spinner presetSpinner;
    private TextView resetButton;
    private final SeekBar[] bandBars = new SeekBar[BAND_LABELS.length];
    /**
     * Indexed by CustomEqualizer's LOW_FREQ, HIGHT_FREQ, REVERB and BASS_BOOST, which must
     * therefore be distinct values below 4.
     */
    private final SeekBar[] effectBars = new SeekBar[4];
    /**
     * Set while initEqualizer fills the controls, so their listeners do not apply or save.
     */
    private boolean loading;

    /**
     * The container is stored before init, and the close listener reads this field at click time.
     */
    public EqualizerControlsView(Context context, final ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void init() {
        // Set before any label is built, because addLabel reads this field.
        textColor = Constants.localDataBase.getInt("main_theme_color") == 0 ? Color.WHITE : Color.BLACK;

        ScrollView scrollView = new ScrollView(getContext());
        // Assigned before addLabel and addSlider run, since both add to this column; their call
        // order below is the on-screen order.
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(24));
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView title = addLabel("Equalizer", 20);
        title.setTextColor(Constants.primaryColor != 0 ? Constants.primaryColor : textColor);

        enableSwitch = new SwitchCompat(getContext());
        enableSwitch.setText("On");
        enableSwitch.setTextColor(textColor);
        content.addView(enableSwitch);
        // A click listener rather than a checked-change listener, so the setChecked call in
        // initEqualizer does not write the setting back.
        enableSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.localDataBase.putBoolean("enable_equalizer", enableSwitch.isChecked());
                reloadAndApply();
            }
        });

        presetSpinner = new Spinner(getContext());
        // The presets come from CustomEqualizer.getPresets, and a spinner position is stored as
        // the preset number.
        ArrayAdapter<String> presetAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, CustomEqualizer.getPresets());
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(presetAdapter);
        content.addView(presetSpinner);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The shown item is recolored on each selection so it matches the theme text
                // color.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(textColor);
                }
                // Skipped while loading, and when the position is already the saved one, so the
                // setSelection inside initEqualizer cannot start reloadAndApply again.
                if (!loading && position != Constants.localDataBase.getInt("equalizer_preset")) {
                    Constants.localDataBase.putInt("equalizer_preset", position);
                    reloadAndApply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        for (int i = 0; i < BAND_LABELS.length; i++) {
            final int band = i;
            // Progress 0..100 is a gain of -15..+15 dB.
            bandBars[i] = addSlider(BAND_LABELS[i] + " Hz", 100, new SliderListener() {
                @Override
                void apply(int progress) {
                    // By the inverse used in initEqualizer, progress 50 is 0 dB and progress 70 is
                    // +6 dB.
                    CustomEqualizer.updateFX(CustomEqualizer.convertProgressToGain(progress), band);
                }

                @Override
                void save(int progress) {
                    CustomEqualizer.saveBound(CustomEqualizer.convertProgressToGain(progress), band);
                }
            });
        }

        // The two width sliders and bass boost pass their 0..100 progress through unchanged, both
        // when applied and when saved.
        effectBars[CustomEqualizer.LOW_FREQ] = addSlider("Low width", 100, new SliderListener() {
            @Override
            void apply(int progress) {
                CustomEqualizer.setLowFreq(progress);
            }

            @Override
            void save(int progress) {
                CustomEqualizer.saveEffect(progress, CustomEqualizer.LOW_FREQ);
            }
        });
        effectBars[CustomEqualizer.HIGHT_FREQ] = addSlider("High width", 100, new SliderListener() {
            @Override
            void apply(int progress) {
                CustomEqualizer.setHighFreq(progress);
            }

            @Override
            void save(int progress) {
                CustomEqualizer.saveEffect(progress, CustomEqualizer.HIGHT_FREQ);
            }
        });
        // The slider's max equals the shift, so progress 0..96 maps to -96..0; progress 60 applies
        // and saves -36.
        effectBars[CustomEqualizer.REVERB] = addSlider("Reverb", REVERB_SHIFT, new SliderListener() {
            @Override
            void apply(int progress) {
                CustomEqualizer.setReverb(progress - REVERB_SHIFT);
            }

            @Override
            void save(int progress) {
                CustomEqualizer.saveEffect(progress - REVERB_SHIFT, CustomEqualizer.REVERB);
            }
        });
        effectBars[CustomEqualizer.BASS_BOOST] = addSlider("Bass boost", 100, new SliderListener() {
            @Override
            void apply(int progress) {
                CustomEqualizer.setBassBoost(progress);
            }

            @Override
            void save(int progress) {
                CustomEqualizer.saveEffect(progress, CustomEqualizer.BASS_BOOST);
            }
        });

        resetButton = addLabel("Reset preset", 16);
        resetButton.setGravity(Gravity.CENTER);
        resetButton.setPadding(0, dpToPx(20), 0, dpToPx(8));
        resetButton.setTextColor(Constants.primaryColor != 0 ? Constants.primaryColor : textColor);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the reset, reloadAndApply re-reads the saved state, shows it and applies
                // it to the channel.
                CustomEqualizer.resetEqualizerPreset();
                reloadAndApply();
            }
        });

        close = new ImageView(getContext());
        close.setImageResource(R.drawable.close_white_cropped);
        close.setColorFilter(textColor);
        close.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        LayoutParams closeParams = new LayoutParams(dpToPx(48), dpToPx(48));
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(close, closeParams);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the close button and this view to the container, which does the hiding.
                extraViewContainer.hideView(close, EqualizerControlsView.this);
            }
        });
    }

    private TextView addLabel(String text, int textSizeSp) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        label.setTextColor(textColor);
        label.setPadding(0, dpToPx(8), 0, 0);
        content.addView(label);
        return label;
    }

    /**
     * The label goes in above its bar, and the bar's range runs from 0 up to max.
     */
    private SeekBar addSlider(String label, int max, final SliderListener listener) {
        addLabel(label, 13);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        seekBar.setOnSeekBarChangeListener(listener);
        content.addView(seekBar);
        return seekBar;
    }

    /**
     * Fills the controls with the saved state of the current preset. Off, the sliders show the
     * flat defaults that are then in use, and nothing can be moved but the switch.
     */
    public void initEqualizer() {
        // Raised for the whole refill, so that setSelection and setProgress below neither apply
        // nor save anything.
        loading = true;
        boolean enabled = Constants.localDataBase.getBoolean("enable_equalizer");
        enableSwitch.setChecked(enabled);
        // Off, the spinner still shows the saved preset, the one that comes back when turned on.
        presetSpinner.setSelection(Constants.localDataBase.getInt("equalizer_preset"));
        // While off, the spinner, the reset button and every slider are disabled; a disabled seek
        // bar takes no drags, so its listener neither applies nor saves.
        presetSpinner.setEnabled(enabled);
        resetButton.setEnabled(enabled);

        // getSavedBounds must hold at least one value per band slider.
        double[] bounds = CustomEqualizer.getSavedBounds();
        // The inverse is rounded: a saved gain of 1 dB gives 16 * 10 / 3 = 53.3, shown as progress
        // 53.
        for (int i = 0; i < bandBars.length; i++) {
            // The inverse of convertProgressToGain: -15..+15 dB back to 0..100.
            bandBars[i].setProgress((int) Math.round((bounds[i] + 15) * 10 / 3));
            bandBars[i].setEnabled(enabled);
        }
        int[] effects = CustomEqualizer.getSavedEffects();
        for (int i = 0; i < effectBars.length; i++) {
            // Saved reverb is in engine units, so -40 is shown as progress 56.
            effectBars[i].setProgress(i == CustomEqualizer.REVERB ? effects[i] + REVERB_SHIFT : effects[i]);
            effectBars[i].setEnabled(enabled);
        }
        loading = false;
    }

    /**
     * Shows the saved state again and applies all of it to the playing channel.
     */
    private void reloadAndApply() {
        // Refills the controls first, which also sets which of them are enabled; the loops then
        // push the saved values unshifted, since reverb is already stored as -96..0.
        initEqualizer();
        double[] bounds = CustomEqualizer.getSavedBounds();
        // Runs over the length of the saved array, not the number of sliders.
        for (int i = 0; i < bounds.length; i++) {
            CustomEqualizer.updateFX(bounds[i], i);
        }
        int[] effects = CustomEqualizer.getSavedEffects();
        CustomEqualizer.setLowFreq(effects[CustomEqualizer.LOW_FREQ]);
        CustomEqualizer.setHighFreq(effects[CustomEqualizer.HIGHT_FREQ]);
        CustomEqualizer.setReverb(effects[CustomEqualizer.REVERB]);
        CustomEqualizer.setBassBoost(effects[CustomEqualizer.BASS_BOOST]);
    }

    /**
     * Applies a slider while it moves and saves it once it is let go.
     */
    private abstract class SliderListener implements SeekBar.OnSeekBarChangeListener {

        abstract void apply(int progress);

        abstract void save(int progress);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is false for setProgress calls, so only a drag or key press applies a
            // value; loading adds a second guard.
            if (fromUser && !loading) {
                apply(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Saves only the position at release, so the many applies during a drag lead to a
            // single save.
            save(seekBar.getProgress());
        }
    }
}
