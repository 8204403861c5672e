/*
 * NumberPicker subclass that restyles itself whenever a child is added. Each addView overload
 * calls the base method first and then updateView, so the child is attached before it is styled.
 * EditText children get a font size from a dimension resource, set in pixels, and a light
 * foreground color. After every added child, the selection divider is replaced with a
 * ColorDrawable in the dark foreground color, written through reflection on NumberPicker's
 * declared field named mSelectionDivider.
 */
package com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.R;

import java.lang.reflect.Field;

public class MyNumberPicker extends NumberPicker {

    private static final String TAG = MyNumberPicker.class.getSimpleName();

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    /**
     * Updates the view.
     *
     * @param view the updated view.
     */
    private void updateView(View view) {

        if(view instanceof EditText){
            // getDimension returns pixels, so the size is set in pixels.
            int textSize = (int) getResources().getDimension(R.dimen.number_picker_font_size);
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((EditText) view).setTextColor(ContextCompat.getColor(getContext(), R.color.foregroundLight));
        }

        // Runs for children of any type, so the divider is set again each time a view is added.
        setDividerColor(ContextCompat.getColor(getContext(), R.color.foregroundDark));
    }

    /**
     * Change the default divider color
     *
     * @param color The desired color
     */
    private void setDividerColor(int color) {
        // getDeclaredFields returns only the fields NumberPicker itself declares; if none has the
        // expected name, the loop ends and the divider stays unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // setAccessible allows the private field to be written; a failed write is logged
                // and not rethrown, and break stops the search after the first match.
                pf.setAccessible(true);
                try {
                    pf.set(this, new ColorDrawable(color));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    Log.e(TAG, "Can't change color of number picker divider: " + e.getMessage());
                }
                break;
            }
        }
    }

}
