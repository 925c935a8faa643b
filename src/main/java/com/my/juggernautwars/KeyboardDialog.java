/*
 * Shows an EditText over the game for native text input and reports its text and the soft
 * keyboard's state back through NativeKeyboardDlg. All state is static, so only one field is
 * tracked at a time. open builds the field, applies the kept limits and rect, and asks for the
 * keyboard; close hides the keyboard, removes the field and clears the references. Settings made
 * while no field is open stay in the static fields and are applied by the next open. Keyboard
 * visibility is inferred by comparing the window's visible frame with the first frame measured for
 * the current decor view.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The text field NativeKeyboardDlg opens over the game: an EditText in the root layout, and the
 * soft keyboard's state read from the window's visible frame. Used on the main thread.
 */
public class KeyboardDialog {
    /**
     * This is the open field, or null when none is open; isVisible answers from this alone.
     */
    private static volatile EditText editText;
    private static ViewGroup rootLayout;

    private static int maxSymbols;
    private static int maxLines;
    private static int left;
    private static int top;
    /**
     * Until setRect is called, the field spans the root's width and is as tall as its text.
     */
    private static int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Kept between fields, so a reopened field starts with the last text set.
     */
    private static String text = "";

    private static View decorView;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The first frame measured for decorView, used as the keyboard-hidden baseline; it is null
     * until that measurement.
     */
    private static Rect initialVisibleFrame;
    /**
     * The last measured frame. It is final and updated in place, so getVisibleFrame hands out
     * copies.
     */
    private static final Rect visibleFrame = new Rect();
    private static volatile boolean keyboardVisible;

    private KeyboardDialog() {
    }

    public static void open(Activity activity, ViewGroup root, boolean forChat, boolean multiline, float fontSize) {
        Log.d("[JuggernautWars]", "KeyboardDialog open forChat " + forChat + ", multiline " + multiline + ", fontSize " + fontSize);
        // Watches the window's visible frame. For a new decor view, the baseline is taken here,
        // before this field asks for the keyboard.
        watchVisibleFrame(activity.getWindow().getDecorView());

        final EditText field = new EditText(activity);
        // Chat input gets sentence capitalisation; other input turns suggestions off.
        int inputType = InputType.TYPE_CLASS_TEXT
                | (forChat ? InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (multiline) {
            field.setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            field.setInputType(inputType);
            field.setSingleLine(true);
        }
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // fontSize is taken as raw pixels, not scaled sp.
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        editText = field;
        rootLayout = root;
        // editText must already be set here, because applySettings does nothing without an open
        // field; setText then restores the kept text with the cursor at its end.
        applySettings();
        setText(text);

        // The listener is added after setText, so the restored text isn't reported as an edit.
        // From here on, every change sends the whole text to the native side.
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                NativeKeyboardDlg.onTextChanged(s.toString());
            }
        });
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves any other action to the default handling.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                NativeKeyboardDlg.onEditingFinished(v.getText().toString());
                // close reports onKeyboardDialogClosed after onEditingFinished, so the native side
                // receives the final text first.
                close();
                return true;
            }
        });

        root.addView(field);
        field.requestFocus();
        // Posted so the keyboard is requested after the field is attached and focused. The
        // identity check skips the request if this field was closed or replaced in the meantime.
        field.post(new Runnable() {
            public void run() {
                if (editText == field) {
                    inputMethodManager(field).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public static void close() {
        EditText field = editText;
        // With no open field this returns early, so a second close doesn't report
        // onKeyboardDialogClosed again.
        if (field == null) {
            return;
        }
        Log.d("[JuggernautWars]", "KeyboardDialog close");
        // The keyboard is hidden before the field is removed, while the field still has a window
        // token.
        inputMethodManager(field).hideSoftInputFromWindow(field.getWindowToken(), 0);
        rootLayout.removeView(field);
        editText = null;
        rootLayout = null;
        NativeKeyboardDlg.onKeyboardDialogClosed();
    }

    /**
     * Hides the keyboard but keeps the field and its text, so isVisible stays true.
     */
    public static void hideKeyboardOnly() {
        EditText field = editText;
        if (field != null) {
            inputMethodManager(field).hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }

    public static void setMaxSymbols(int value) {
        maxSymbols = value;
        applySettings();
    }

    public static void setMaxLines(int value) {
        maxLines = value;
        applySettings();
    }

    public static void setRect(float l, float t, float w, float h) {
        // Values are rounded to whole pixels; for example, 10.5 becomes 11 and -0.5 becomes 0. A
        // width or height of -1 or -2 keeps its layout-param meaning of MATCH_PARENT or
        // WRAP_CONTENT.
        left = Math.round(l);
        top = Math.round(t);
        width = Math.round(w);
        height = Math.round(h);
        applySettings();
    }

    public static void setText(String value) {
        // null is stored as an empty string.
        text = value == null ? "" : value;
        EditText field = editText;
        if (field != null) {
            field.setText(text);
            // Moves the cursor to the end of the new text.
            field.setSelection(field.getText().length());
        }
    }

    public static int getLinesCount() {
        EditText field = editText;
        return field == null ? 0 : field.getLineCount();
    }

    public static boolean isVisible() {
        return editText != null;
    }

    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public static Rect getVisibleFrame() {
        // Returns a copy, so callers can't change the kept frame.
        return new Rect(visibleFrame);
    }

    public static Rect getInitialVisibleFrame() {
        // Returns an empty rect before the first measurement.
        return initialVisibleFrame == null ? new Rect() : new Rect(initialVisibleFrame);
    }

    /** Puts the kept settings on the open field; the next field gets them when it opens. */
    private static void applySettings() {
        EditText field = editText;
        if (field == null) {
            return;
        }
        // A limit of 0 or less sets an empty filter array, which also drops any other filter on
        // the field.
        field.setFilters(maxSymbols > 0 ? new InputFilter[] {new InputFilter.LengthFilter(maxSymbols)} : new InputFilter[0]);
        // maxLines is applied only to multiline fields; a single-line field keeps one line.
        if (maxLines > 0 && (field.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            field.setMaxLines(maxLines);
        }
        // left and top become margins inside the root, which must accept FrameLayout parameters.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        field.setLayoutParams(params);
    }

    /** Follows the visible frame of this decor view; its first frame is the initial one. */
    private static void watchVisibleFrame(View view) {
        // For the same decor view, the listener and baseline are kept, so reopening doesn't
        // re-measure while the keyboard may be up.
        if (view == decorView) {
            return;
        }
        if (decorView != null) {
            // The previous decor view's listener is removed so it stops reporting.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        decorView = view;
        initialVisibleFrame = null;
        keyboardVisible = false;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                updateVisibleFrame();
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The first measurement is taken now, without waiting for a layout pass.
        updateVisibleFrame();
    }

    private static void updateVisibleFrame() {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // The first call only stores the baseline and sends no callback.
        if (initialVisibleFrame == null) {
            initialVisibleFrame = frame;
            visibleFrame.set(frame);
            Log.d("[JuggernautWars]", "KeyboardDialog initial visible frame " + frame);
            return;
        }
        // Layout passes that leave the frame unchanged send nothing.
        if (frame.equals(visibleFrame)) {
            return;
        }
        visibleFrame.set(frame);
        // The keyboard counts as shown when the frame's bottom is above the baseline's. For
        // example, a baseline bottom of 1920 and a frame bottom of 1100 means shown.
        boolean shown = frame.bottom < initialVisibleFrame.bottom;
        boolean wasShown = keyboardVisible;
        keyboardVisible = shown;
        Log.d("[JuggernautWars]", "KeyboardDialog visible frame " + frame + ", keyboard shown " + shown);
        // A change of state sends show or hide. A changed frame while the keyboard stays shown
        // sends resized. A changed frame while it stays hidden sends nothing.
        if (shown && !wasShown) {
            NativeKeyboardDlg.onKeyboardDidShow();
        } else if (!shown && wasShown) {
            NativeKeyboardDlg.onKeyboardDidHide();
        } else if (shown) {
            NativeKeyboardDlg.onKeyboardResized();
        }
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
