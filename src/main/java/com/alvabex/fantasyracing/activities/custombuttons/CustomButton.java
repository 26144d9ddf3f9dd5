/*
 * Drives an ImageView as a button whose picture follows its state: standard, over (hover), pressed
 * or disabled, with an optional alternate set of pictures for toggle-like use. construct finds the
 * views, loads each picture by appending a suffix to a base drawable name, and installs hover,
 * touch and click listeners on the image. The hover and touch listeners call setState, which swaps
 * the image, or in animated mode the background animation, for the new state. The click listener
 * reports clicks, optionally flipping the alternate flag first. All of them read the shared state
 * field and ignore input while it is Disabled.
 */
package com.alvabex.fantasyracing.activities.custombuttons;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

public class CustomButton {

    /**
     * Disabled blocks hover, touch and click handling until setEnable(true) returns the button to
     * Standard.
     */
    public enum ButtonState {
        Standard,
        Pressed,
        Over,
        Disabled,
    }

    public interface CustomButtonClickListener {

        /**
         * altState carries the alternate flag, after any toggle, when alternate mode is active,
         * and null otherwise, which is why it is a Boolean.
         */
        void onClick(View ivBackButton, Boolean altState);
    }

    ButtonState state;
    ConstraintLayout clButton;
    ImageView ivBackButton;
    TextView tvButton;
    /**
     * When true, the state pictures are frame animations set as the view background rather than
     * image drawables.
     */
    boolean animatedBackground;
    CustomButtonClickListener clickListener;

    /**
     * activateAltBaseState sets altBaseStateEnabled and nothing clears it afterwards;
     * altStateDisplayed picks which picture set is shown, and switchAltStateOnClick makes each
     * click flip that choice.
     */
    boolean altBaseStateEnabled;
    boolean altStateDisplayed;
    boolean switchAltStateOnClick;

    String resButtonName;

    Drawable baseDrawable;
    /**
     * Each ...ButtonId holds the resource id found by name, or 0 when no drawable of that name
     * exists; the matching Drawable is loaded from it.
     */
    int baseButtonId;

    Drawable overDrawable;
    int overButtonId;

    Drawable pressedDrawable;
    int pressedButtonId;

    Drawable disabledDrawable;
    int disabledButtonId;

    Drawable altBaseDrawable;
    int altBaseButtonId;

    Drawable altOverDrawable;
    int altOverButtonId;

    Drawable altPressedDrawable;
    int altPressedButtonId;

    /**
     * The constructors differ only in which views are looked up: a clId or tvId of 0 means no
     * container or no text view, and a non-null view makes the lookups search inside it instead of
     * the activity.
     */
    public CustomButton(AppCompatActivity activity, int clId, int ivId, int tvId, String resName, CustomButtonClickListener listener) {
        construct(activity, null, clId, ivId, tvId, resName, false, listener);
    }

    public CustomButton(AppCompatActivity activity, int clId, int ivId, int tvId, String resName, boolean isAnim, CustomButtonClickListener listener) {
        construct(activity, null, clId, ivId, tvId, resName, isAnim, listener);
    }

    public CustomButton(AppCompatActivity activity, int ivId, String resName, CustomButtonClickListener listener) {
        construct(activity, null, 0, ivId, 0, resName, false, listener);
    }

    public CustomButton(AppCompatActivity activity, int ivId, String resName, boolean isAnim, CustomButtonClickListener listener) {
        construct(activity, null, 0, ivId, 0, resName, isAnim, listener);
    }

    public CustomButton(AppCompatActivity activity, View view, int ivId, String resName, boolean isAnim, CustomButtonClickListener listener) {
        construct(activity, view, 0, ivId, 0, resName, isAnim, listener);
    }

    /**
     * Example: resName "btn_play" resolves "btn_play", "btn_play_over", "btn_play_pressed",
     * "btn_play_dis", "btn_play_alt", "btn_play_alt_over" and "btn_play_alt_pressed" in the app
     * package. Only the disabled and alternate ids are checked for 0 before loading.
     */
    private void construct(AppCompatActivity activity, View view, int clId, int ivId, int tvId, String resName, boolean isAnim, CustomButtonClickListener listener) {

        // Starting in Standard lets the listeners accept input at once; in static mode no picture
        // is set here, so the view keeps its layout image until the first state change.
        state = ButtonState.Standard;
        animatedBackground = isAnim;
        clickListener = listener;

        altBaseStateEnabled = false;
        altStateDisplayed = false;
        switchAltStateOnClick = false;

        if (clId != 0) {
            if (view != null) {
                clButton = view.findViewById(clId);
            } else {
                clButton = activity.findViewById(clId);
            }
        } else {
            clButton = null;
        }
        // The image view is always looked up, because every listener and every state change works
        // on it.
        if (view != null) {
            ivBackButton = view.findViewById(ivId);
        } else {
            ivBackButton = activity.findViewById(ivId);
        }
        if (tvId != 0) {
            if (view != null) {
                tvButton = view.findViewById(tvId);
            } else {
                tvButton = activity.findViewById(tvId);
            }
        } else {
            tvButton = null;
        }
        resButtonName = resName;

        baseButtonId = activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());
        // In animated mode the base resource must be an AnimationDrawable, because the background
        // is cast to one and started; baseDrawable and overDrawable stay null then, since setState
        // uses the ids in that mode.
        if (!isAnim) {
            baseDrawable = ResourcesCompat.getDrawable(activity.getResources(), baseButtonId, null);
        } else {
            ivBackButton.setBackgroundResource(baseButtonId);
            AnimationDrawable am = (AnimationDrawable) ivBackButton.getBackground();
            am.start();
        }

        overButtonId = activity.getResources().getIdentifier(resName + "_over", "drawable", activity.getPackageName());
        if (!isAnim) {
            overDrawable = ResourcesCompat.getDrawable(activity.getResources(), overButtonId, null);
        }

        // The pressed picture is loaded even in animated mode, although setState then uses
        // pressedButtonId instead.
        pressedButtonId = activity.getResources().getIdentifier(resName + "_pressed", "drawable", activity.getPackageName());
        pressedDrawable = ResourcesCompat.getDrawable(activity.getResources(), pressedButtonId, null);

        disabledButtonId = activity.getResources().getIdentifier(resName + "_dis", "drawable", activity.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a missing optional picture leaves its
        // drawable null.
        if (disabledButtonId != 0) {
            disabledDrawable = ResourcesCompat.getDrawable(activity.getResources(), disabledButtonId, null);
        } else {
            disabledDrawable = null;
        }

        altBaseButtonId = activity.getResources().getIdentifier(resName + "_alt", "drawable", activity.getPackageName());
        if (altBaseButtonId != 0) {
            altBaseDrawable = ResourcesCompat.getDrawable(activity.getResources(), altBaseButtonId, null);
        } else {
            altBaseDrawable = null;
        }

        altOverButtonId = activity.getResources().getIdentifier(resName + "_alt_over", "drawable", activity.getPackageName());
        if (altOverButtonId != 0) {
            altOverDrawable = ResourcesCompat.getDrawable(activity.getResources(), altOverButtonId, null);
        } else {
            altOverDrawable = null;
        }

        altPressedButtonId = activity.getResources().getIdentifier(resName + "_alt_pressed", "drawable", activity.getPackageName());
        if (altPressedButtonId != 0) {
            altPressedDrawable = ResourcesCompat.getDrawable(activity.getResources(), altPressedButtonId, null);
        } else {
            altPressedDrawable = null;
        }

        ivBackButton.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (!state.equals(ButtonState.Disabled)) {
                    // Only these two action codes are handled: 9 moves to Over and 10 back to
                    // Standard, each returning true to consume the event; other hover events
                    // return false.
                    if (9 == event.getAction()) {
                        setState(ButtonState.Over);
                        return true;
                    } else if (10 == event.getAction()) {
                        setState(ButtonState.Standard);
                        return true;
                    }
                }
                return false;
            }
        });

        ivBackButton.setOnTouchListener(new View.OnTouchListener() {

            // Returning false after updating the state leaves the event to the view, so its own
            // click handling still runs and the click listener fires. UP and CANCEL both return to
            // Standard.
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (!state.equals(ButtonState.Disabled)) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setState(ButtonState.Pressed);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()
                            || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                        setState(ButtonState.Standard);
                    }
                }

                return false;
            }
        });

        setClickListener();
    }

    public void setSwitchAltStateOnClick(boolean switch_) {
        switchAltStateOnClick = switch_;
    }

    /**
     * Redraws only in Standard, Over and Pressed; when Disabled the choice is only stored and
     * appears at the next state change. It always sets image drawables, whatever the animated
     * mode.
     */
    public void activateAltBaseState(boolean altState_) {
        altBaseStateEnabled = true;
        altStateDisplayed = altState_;
        if (state.equals(ButtonState.Standard)) {
            if (altState_) {
                ivBackButton.setImageDrawable(altBaseDrawable);
            } else {
                ivBackButton.setImageDrawable(baseDrawable);
            }
        } else if (state.equals(ButtonState.Over)) {
            if (altState_) {
                ivBackButton.setImageDrawable(altOverDrawable);
            } else {
                ivBackButton.setImageDrawable(overDrawable);
            }
        } else if (state.equals(ButtonState.Pressed)) {
            if (altState_) {
                ivBackButton.setImageDrawable(altPressedDrawable);
            } else {
                ivBackButton.setImageDrawable(pressedDrawable);
            }
        }
    }

    /**
     * Static mode picks between the normal and alternate drawables from the two alt flags.
     * Animated mode starts the frame animation for the state's resource id and ignores the
     * alternate flags. Disabled leaves the current picture when no "_dis" resource was found.
     */
    private void setState(ButtonState st) {
        state = st;
        AnimationDrawable am;
        switch (st)
        {
            case Standard:
                if (!animatedBackground) {
                    if (altBaseStateEnabled) {
                        if (!altStateDisplayed) {
                            ivBackButton.setImageDrawable(baseDrawable);
                        } else {
                            ivBackButton.setImageDrawable(altBaseDrawable);
                        }
                    } else {
                        ivBackButton.setImageDrawable(baseDrawable);
                    }
                } else {
                    // Setting the background replaces the previous animation, so the new
                    // background is fetched and started each time.
                    ivBackButton.setBackgroundResource(baseButtonId);
                    am = (AnimationDrawable) ivBackButton.getBackground();
                    am.start();
                }
                break;
            case Over:
                if (!animatedBackground) {
                    if (altBaseStateEnabled) {
                        if (!altStateDisplayed) {
                            ivBackButton.setImageDrawable(overDrawable);
                        } else {
                            ivBackButton.setImageDrawable(altOverDrawable);
                        }
                    } else {
                        ivBackButton.setImageDrawable(overDrawable);
                    }
                } else {
                    ivBackButton.setBackgroundResource(overButtonId);
                    am = (AnimationDrawable) ivBackButton.getBackground();
                    am.start();
                }
                break;
            case Pressed:
                if (!animatedBackground) {
                    if (altBaseStateEnabled) {
                        if (!altStateDisplayed) {
                            ivBackButton.setImageDrawable(pressedDrawable);
                        } else {
                            ivBackButton.setImageDrawable(altPressedDrawable);
                        }
                    }
                    else {
                        ivBackButton.setImageDrawable(pressedDrawable);
                    }
                } else {
                    ivBackButton.setBackgroundResource(pressedButtonId);
                    am = (AnimationDrawable) ivBackButton.getBackground();
                    am.start();
                }
                break;
            case Disabled:
                if (!animatedBackground) {
                    if (disabledDrawable != null) {
                        ivBackButton.setImageDrawable(disabledDrawable);
                    }
                } else {
                    if (disabledButtonId != 0) {
                        ivBackButton.setBackgroundResource(disabledButtonId);
                    am = (AnimationDrawable) ivBackButton.getBackground();
                    am.start();
                    }
                }
                break;
        }
    }

    /**
     * Values other than VISIBLE, INVISIBLE and GONE are ignored. When a container was found, it
     * changes visibility instead of the image, so the whole container is affected.
     */
    public void setVisibility(int visibility) {

        if ((visibility == View.VISIBLE) || (visibility == View.INVISIBLE) || (visibility == View.GONE)) {
            if (clButton != null) {
                clButton.setVisibility(visibility);
            } else {
                ivBackButton.setVisibility(visibility);
            }
        }
    }

    /**
     * Enabling always resets to Standard, dropping any Over or Pressed picture shown before.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            setState(CustomButton.ButtonState.Standard);
        }
        else {
            setState(CustomButton.ButtonState.Disabled);
        }
    }

    /**
     * Does nothing unless a text view id was given at construction.
     */
    public void setTextColor(int color) {
        if (tvButton != null) {
            tvButton.setTextColor(color);
        }
    }

    private void setClickListener()
    {
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!state.equals(ButtonState.Disabled)) {
                    if (altBaseStateEnabled) {
                        if (switchAltStateOnClick) {
                            // The flag flips before the redraw, so the Standard picture and the
                            // value passed to the listener both show the new choice. Example: with
                            // the flag false and switching on, a click shows the alternate picture
                            // and passes true.
                            altStateDisplayed = !altStateDisplayed;
                            setState(ButtonState.Standard);
                        }
                        // Without switching, the listener receives the current flag unchanged.
                        clickListener.onClick(view, altStateDisplayed);
                    } else {
                        clickListener.onClick(view, null);
                    }
                }
            }
        });
    }
}
