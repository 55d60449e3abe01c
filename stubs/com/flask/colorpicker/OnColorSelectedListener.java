// Stand-in for com.flask.colorpicker.OnColorSelectedListener of the QuadFlask colour picker (not in
// any Maven registry): told each colour the user taps in a ColorPickerView.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
