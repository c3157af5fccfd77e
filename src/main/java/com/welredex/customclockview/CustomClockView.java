/*
 * Renders a clock as separate hour-tens, hour-ones, separator, minute-tens and minute-ones views
 * plus an AM/PM label, all children of this LinearLayout taken from an inflated layout. The
 * constructor reads color and pixel-size attributes with fallbacks. initViews then inflates the
 * layout, looks up the child TextViews and applies those styles. setTime splits an hour and minute
 * into digits, choosing 12- or 24-hour form from the system setting read once at construction, and
 * passes them to setDigits, which uses negative codes for hidden or dash digits. The public
 * setters update the stored style and restyle whichever child views exist.
 */
package com.welredex.customclockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clockview.res.ClockIds;
import com.clockview.res.ClockLayouts;
import com.clockview.res.ClockStyleables;
import com.clockview.res.ClockStyles;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Custom clock that allows to change the text color, text size and am/pm text color.
 */
public class CustomClockView extends LinearLayout {

    /**
     * Taken from the resources configuration in initViews; used to get the AM/PM strings and to
     * format each digit.
     */
    private Locale locale;

    private int amPmColor;
    private int textColor;

    /**
     * Both sizes are in pixels: they come from getDimensionPixelSize and are always applied with
     * COMPLEX_UNIT_PX.
     */
    private float textAmPmSize;
    private float textSize;

    /**
     * Snapshot of the system 12/24-hour setting taken in initViews; setTime does not see a later
     * change to that setting until a new view is built.
     */
    private boolean is24Hour;
    private boolean thinFont;

    /**
     * Locale AM and PM markers from DateFormatSymbols: index 0 is AM and index 1 is PM.
     */
    private String[] amPmStrings;

    private TextView amPmLabel;
    private TextView hoursSeparator;

    private TextView hoursTens;
    private TextView hoursOnes;

    private TextView minutesTens;
    private TextView minutesOnes;

    public CustomClockView(Context context) {
        // Passing null attrs means every style value comes from the default theme style or from
        // the fallbacks in the two-argument constructor.
        this(context, null);
    }

    public CustomClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Style attributes
        final TypedArray array = context.obtainStyledAttributes(
                attrs, ClockStyleables.CustomClockAttributes, 0,
                ClockStyles.cvClockViewDefaultTheme);

        // These fallbacks apply when neither attrs nor the default style set a value: black digits
        // and label, 40 px digits, a 12 px label and thin font on.
        try {
            textColor = array.getColor(ClockStyleables.CustomClockAttributes_cvTextColor, Color.BLACK);
            amPmColor = array.getColor(ClockStyleables.CustomClockAttributes_cvAmPmColor, Color.BLACK);
            textSize = array.getDimensionPixelSize(ClockStyleables.CustomClockAttributes_cvTextSize, 40);
            textAmPmSize = array.getDimensionPixelSize(ClockStyleables.CustomClockAttributes_cvTextAmPmSize, 12);
            thinFont = array.getBoolean(ClockStyleables.CustomClockAttributes_cvThinFont, true);

        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws; every value
            // needed later has already been copied into a field.
            array.recycle();
        }

        // Must run after the attributes are read, because it applies textColor, amPmColor and both
        // sizes to the inflated views.
        initViews();
    }

    /**
     * Sets up the body of the layout.
     */
    private void initViews() {
        //noinspection deprecation
        locale = getResources().getConfiguration().locale;
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below can find them.
        inflate(getContext(), ClockLayouts.custom_clock, this);

        is24Hour = DateFormat.is24HourFormat(getContext());
        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        amPmStrings = dfs.getAmPmStrings();

        amPmLabel = (TextView) findViewById(ClockIds.am_pm_label);

        hoursTens = (TextView) findViewById(ClockIds.hours_tens);
        minutesTens = (TextView) findViewById(ClockIds.minutes_tens);
        hoursOnes = (TextView) findViewById(ClockIds.hours_ones);
        minutesOnes = (TextView) findViewById(ClockIds.minutes_ones);

        hoursSeparator = (TextView) findViewById(ClockIds.hours_separator);

        // Each child is styled only if the inflated layout contains it; a missing view is skipped.
        if (amPmLabel != null) {
            amPmLabel.setTextColor(amPmColor);
            amPmLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textAmPmSize);
        }

        if (hoursOnes != null) {
            hoursOnes.setTextColor(textColor);
            hoursOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (minutesOnes != null) {
            minutesOnes.setTextColor(textColor);
            minutesOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (hoursTens != null) {
            hoursTens.setTextColor(textColor);
            hoursTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (minutesTens != null) {
            minutesTens.setTextColor(textColor);
            minutesTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (hoursSeparator != null) {
            hoursSeparator.setTextColor(textColor);
            hoursSeparator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Sets a time for the clock.
     *
     * @param hour The hour to set.
     * @param minute The minute to set.
     */
    public void setTime(int hour, int minute) {
        // If either value is -1, the time is treated as unknown and all four digits become dashes
        // through the -3 code.
        if (hour == -1 || minute == -1) {
            setDigits(-3, -3, -3, -3);
            return;
        }

        int hourTens, hourOnes, minuteTens, minuteOnes;
        // Minutes are split into two digits from their decimal text. For example, 7 gives 0 and 7,
        // and 45 gives the characters '4' and '5', so 4 and 5. Minutes below 10 therefore keep a
        // visible leading zero.
        if (minute < 10) {
            minuteTens = 0;
            minuteOnes = minute;
        } else {
            char chars[] = String.valueOf(minute).toCharArray();
            minuteTens = Character.getNumericValue(chars[0]);
            minuteOnes = Character.getNumericValue(chars[1]);
        }

        // 24-hour mode hides the AM/PM label with INVISIBLE, so it keeps its space. Hours below 10
        // get tens code -2 so the leading digit is removed; for example, 9 shows as 9 rather than
        // 09.
        if (is24Hour) {
            amPmLabel.setVisibility(View.INVISIBLE);
            if (hour < 10) {
                hourTens = -2;
                hourOnes = hour;
            } else {
                char chars[] = String.valueOf(hour).toCharArray();
                hourTens = Character.getNumericValue(chars[0]);
                hourOnes = Character.getNumericValue(chars[1]);
            }

        } else {
            // Maps 0-23 to 1-12: 15 becomes 3, 12 stays 12, and 0 becomes 12 on the next line.
            int hour12 = hour > 12 ? hour - 12 : hour;
            hour12 = hour12 == 0 ? 12 : hour12;

            if (hour12 < 10) {
                hourTens = -2;
                hourOnes = hour12;

            } else {
                char chars[] = String.valueOf(hour12).toCharArray();
                hourTens = Character.getNumericValue(chars[0]);
                hourOnes = Character.getNumericValue(chars[1]);
            }

            // The marker is chosen from the 24-hour value: 0 to 11 use amPmStrings[0] and 12 to 23
            // use amPmStrings[1]. So hour 0 shows as 12 with AM, and hour 12 as 12 with PM.
            amPmLabel.setText(hour > 11 ? amPmStrings[1] : amPmStrings[0]);
        }

        setDigits(hourTens, hourOnes, minuteTens, minuteOnes);
    }

    /**
     * Sets the digits of the hours and minutes in the layout.
     * <p>
     * 0,1,2,3,4,5,6,7,8,9 -> sets that digit in the layout
     * </p>
     * <p>
     * -1 -> sets the layout with '-' symbol
     * </p>
     * <p>
     * -2 -> removes the layout if it doesn't need to be shown
     * </p>
     * <p>
     * -3 -> sets all digits (hoursTen, hoursOnes, minutesTens, minutesOnes) to '-' symbol
     * </p>
     *
     * @param hoursT The first digit of the hour.
     * @param hoursO The second digit of the hour.
     * @param minT The first digit of the minute.
     * @param minO The second digit of the minute.
     */
    public void setDigits(int hoursT, int hoursO, int minT, int minO) {
        // This branch writes dashes straight into all four views and returns without touching
        // visibility or enabled state.
        if (hoursO == -3 || hoursO == -3 || minT == -3 || minO == -3) {
            hoursTens.setText("-");
            hoursOnes.setText("-");

            minutesTens.setText("-");
            minutesOnes.setText("-");
            return;
        }

        if (hoursTens != null) {
            // -2 hides the tens view with GONE so it takes no space. The other branches set
            // VISIBLE again because an earlier call may have hidden it.
            if (hoursT == -2) {
                hoursTens.setVisibility(View.GONE);

            } else if (hoursT == -1) {
                hoursTens.setText("-");
                hoursTens.setEnabled(false);
                hoursTens.setVisibility(View.VISIBLE);

            } else {
                // Formatting with the view's locale renders the digit with that locale's digit
                // characters.
                hoursTens.setText(String.format(locale, "%d", hoursT));
                hoursTens.setEnabled(true);
                hoursTens.setVisibility(View.VISIBLE);
            }
        }

        // Only the hours-tens view handles -2. Here and in both minute views, any value other than
        // -1 is formatted as a number.
        if (hoursOnes != null) {
            if (hoursO == -1) {
                hoursOnes.setText("-");
                hoursOnes.setEnabled(false);

            } else {
                hoursOnes.setText(String.format(locale, "%d", hoursO));
                hoursOnes.setEnabled(true);
            }
        }

        if (minutesTens != null) {
            if (minT == -1) {
                minutesTens.setText("-");
                minutesTens.setEnabled(false);

            } else {
                minutesTens.setEnabled(true);
                minutesTens.setText(String.format(locale, "%d", minT));
            }
        }

        if (minutesOnes != null) {
            if (minO == -1) {
                minutesOnes.setText("-");
                minutesOnes.setEnabled(false);

            } else {
                minutesOnes.setText(String.format(locale, "%d", minO));
                minutesOnes.setEnabled(true);
            }
        }
    }

    /**
     * The argument is a color resource id resolved through getResources().getColor, not a color
     * value. The resolved color is stored and applied to the label.
     */
    public void setAmPmColor(int amPmColor) {
        this.amPmColor = getResources().getColor(amPmColor);
        if (amPmLabel != null) {
            amPmLabel.setTextColor(this.amPmColor);
        }
    }

    /**
     * The size is in pixels, like the attribute value it replaces.
     */
    public void setTextAmPmSize(float textAmPmSize) {
        this.textAmPmSize = textAmPmSize;
        if (amPmLabel != null) {
            amPmLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textAmPmSize);
        }
    }

    /**
     * Also takes a color resource id. The resolved color goes to the four digits and the
     * separator, but not to the AM/PM label.
     */
    public void setTextColor(int textColor) {
        this.textColor = getResources().getColor(textColor);

        if (hoursOnes != null) {
            hoursOnes.setTextColor(this.textColor);
        }

        if (minutesOnes != null) {
            minutesOnes.setTextColor(this.textColor);
        }

        if (hoursTens != null) {
            hoursTens.setTextColor(this.textColor);
        }

        if (minutesTens != null) {
            minutesTens.setTextColor(this.textColor);
        }

        if (hoursSeparator != null) {
            hoursSeparator.setTextColor(this.textColor);
        }
    }

    /**
     * The pixel size is applied to the digits and the separator only; the AM/PM label keeps
     * textAmPmSize.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;

        if (hoursOnes != null) {
            hoursOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

        if (minutesOnes != null) {
            minutesOnes.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

        if (hoursTens != null) {
            hoursTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

        if (minutesTens != null) {
            minutesTens.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

        if (hoursSeparator != null) {
            hoursSeparator.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }
    }
}
