// Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener of the QuadFlask colour
// picker (not in any Maven registry): the positive button listener, given the chosen colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
