/*
 * Helpers for ripple colors on views. createColorStateList turns a caller's ColorStateList into
 * one keyed by selected, focused and default states, reading each color through getColorForStates,
 * which also doubles its alpha via boostAlpha. ensureDefaultColor substitutes a transparent list
 * for null and, on older platforms, warns when a transparent default sits beside a visible pressed
 * color. hasEnabledAndActiveState tests whether a state set is both enabled and active. The static
 * state arrays at the bottom are shared by these methods.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

public class RippleUtils
{

    public static ColorStateList createColorStateList(ColorStateList colorstatelist)
    {
        if(USE_FRAMEWORK_RIPPLE)
        {
            // Because USE_FRAMEWORK_RIPPLE is fixed true, this branch is the one taken. The
            // selected entry takes the input's selected+pressed color and the catch-all entry
            // takes its pressed color, so the output reports the pressed tint whenever the view is
            // neither selected nor focused.
            int selectedColor = getColorForStates(colorstatelist, STATE_SELECTED_PRESSED);
            int focusedColor = getColorForStates(colorstatelist, STATE_FOCUSED);
            int pressedColor = getColorForStates(colorstatelist, STATE_PRESSED);
            // ColorStateList returns the first entry whose states all match, so selected is
            // checked before focused, and StateSet.NOTHING, which matches any state set, must stay
            // last as the fallback.
            int states[][] = new int[3][];
            states[0] = STATE_SELECTED;
            states[1] = STATE_FOCUSED;
            states[2] = StateSet.NOTHING;
            int colors[] = new int[3];
            colors[0] = selectedColor;
            colors[1] = focusedColor;
            colors[2] = pressedColor;
            return new ColorStateList(states, colors);
        } else
        {
            int selectedPressedColor = getColorForStates(colorstatelist, STATE_SELECTED_PRESSED);
            int selectedHoveredFocusedColor = getColorForStates(colorstatelist, STATE_SELECTED_HOVERED_FOCUSED);
            int selectedFocusedColor = getColorForStates(colorstatelist, STATE_SELECTED_FOCUSED);
            int selectedHoveredColor = getColorForStates(colorstatelist, STATE_SELECTED_HOVERED);
            int pressedColor = getColorForStates(colorstatelist, STATE_PRESSED);
            int hoveredFocusedColor = getColorForStates(colorstatelist, STATE_HOVERED_FOCUSED);
            int focusedColor = getColorForStates(colorstatelist, STATE_FOCUSED);
            int hoveredColor = getColorForStates(colorstatelist, STATE_HOVERED);
            int states[][] = (new int[][] {
                STATE_SELECTED_PRESSED, STATE_SELECTED_HOVERED_FOCUSED, STATE_SELECTED_FOCUSED, STATE_SELECTED_HOVERED, STATE_SELECTED, STATE_PRESSED, STATE_HOVERED_FOCUSED, STATE_FOCUSED, STATE_HOVERED, 
                StateSet.NOTHING
            });
            int colors[] = new int[10];
            colors[0] = selectedPressedColor;
            colors[1] = selectedHoveredFocusedColor;
            colors[2] = selectedFocusedColor;
            colors[3] = selectedHoveredColor;
            colors[4] = 0;
            colors[5] = pressedColor;
            colors[6] = hoveredFocusedColor;
            colors[7] = focusedColor;
            colors[8] = hoveredColor;
            colors[9] = 0;
            return new ColorStateList(states, colors);
        }
    }

    public static int getColorForStates(ColorStateList colorstatelist, int states[])
    {
        // A null list yields 0 (fully transparent), and a list with no matching entry yields its
        // default color.
        int color = 0;
        if(colorstatelist != null)
            color = colorstatelist.getColorForState(states, colorstatelist.getDefaultColor());
        // This is always true, so every color read here is alpha-boosted; for example, alpha 64
        // becomes 128.
        if(USE_FRAMEWORK_RIPPLE)
            color = boostAlpha(color);
        return color;
    }

    public static ColorStateList ensureDefaultColor(ColorStateList colorstatelist)
    {
        if(colorstatelist == null)
        {
            // A null input becomes a list whose only color is 0, so callers never get null back.
            colorstatelist = ColorStateList.valueOf(0);
        } else
        {
            int sdkVersion = Build.VERSION.SDK_INT;
            // Only API 27 and below are checked; newer releases skip the warning.
            if(sdkVersion <= Build.VERSION_CODES.O_MR1)
            {
                int defaultColor = colorstatelist.getDefaultColor();
                boolean defaultTransparent = android.graphics.Color.alpha(defaultColor) == 0;
                if(defaultTransparent)
                {
                    // Probes the enabled+pressed state with 0 as the fallback, so a list with no
                    // such entry counts as not visible and produces no warning.
                    int pressedColor = colorstatelist.getColorForState(STATE_ENABLED_PRESSED, 0);
                    boolean pressedVisible = android.graphics.Color.alpha(pressedColor) != 0;
                    if(pressedVisible)
                        Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
                }
            }
        }
        return colorstatelist;
    }

    public static boolean hasEnabledAndActiveState(int states[])
    {
        // Scans every entry and returns true only if state_enabled is present together with at
        // least one of focused, pressed or hovered. Example: {enabled, pressed} gives true,
        // {pressed} alone gives false, and an empty array gives false.
        int count = states.length;
        int active = 0;
        boolean enabled = false;
        for(int k = 0; k < count; k++)
        {
            int state = states[k];
            if(state == android.R.attr.state_enabled)
                enabled = true;
            else
            if(state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered)
                active = 1;
        }

        if(enabled && active != 0)
            return true;
        else
            return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int boostAlpha(int color)
    {
        int alpha = android.graphics.Color.alpha(color);
        // Doubles alpha and clamps it to 255: alpha 100 becomes 200, and alpha 200 becomes 255
        // instead of 400.
        int boostedAlpha = Math.min(alpha * 2, 255);
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, boostedAlpha);
    }

    public static final int STATE_ENABLED_PRESSED[];
    public static final int STATE_FOCUSED[];
    public static final int STATE_HOVERED[];
    public static final int STATE_HOVERED_FOCUSED[];
    public static final int STATE_PRESSED[];
    public static final int STATE_SELECTED[];
    public static final int STATE_SELECTED_FOCUSED[];
    public static final int STATE_SELECTED_HOVERED[];
    public static final int STATE_SELECTED_HOVERED_FOCUSED[];
    public static final int STATE_SELECTED_PRESSED[];
    public static final String TAG;
    public static final boolean USE_FRAMEWORK_RIPPLE;

    static
    {
        USE_FRAMEWORK_RIPPLE = true;
        STATE_PRESSED = new int[] {
            android.R.attr.state_pressed
        };
        STATE_HOVERED_FOCUSED = new int[] {
            android.R.attr.state_hovered, android.R.attr.state_focused
        };
        STATE_FOCUSED = new int[] {
            android.R.attr.state_focused
        };
        STATE_HOVERED = new int[] {
            android.R.attr.state_hovered
        };
        STATE_SELECTED_PRESSED = new int[] {
            android.R.attr.state_selected, android.R.attr.state_pressed
        };
        STATE_SELECTED_HOVERED_FOCUSED = new int[] {
            android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused
        };
        STATE_SELECTED_FOCUSED = new int[] {
            android.R.attr.state_selected, android.R.attr.state_focused
        };
        STATE_SELECTED_HOVERED = new int[] {
            android.R.attr.state_selected, android.R.attr.state_hovered
        };
        STATE_SELECTED = new int[] {
            android.R.attr.state_selected
        };
        STATE_ENABLED_PRESSED = new int[] {
            android.R.attr.state_enabled, android.R.attr.state_pressed
        };
        // Resolves to the simple class name and is used as the tag of the warning in
        // ensureDefaultColor.
        TAG = RippleUtils.class.getSimpleName();
    }
}
