/*
 * Drives NativeKeyboardDlg's static API over a started JuggernautWars and checks three things: the
 * EditText it places on the activity's root layout, the soft-input state, and the order of native
 * callbacks recorded by ShadowNativeKeyboardDlg. The keyboard is simulated by shrinking the
 * default display's height and then dispatching a global layout. In every case checked, the
 * reported keyboard height is 2000 minus the visible bottom. setUp clears the shared call list and
 * sets the display back to 2000, so each test starts with an empty record and no keyboard.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeKeyboardDlg.class)
public class KeyboardTest {
    @Before
    public void setUp() {
        // The list is static and outlives each test, so without this the expected sequences would
        // also hold earlier tests' calls.
        ShadowNativeKeyboardDlg.calls.clear();
        // There is no activity yet, so this only sets the height; at 2000 the keyboard height
        // later reads 0.
        visibleBottom(null, 2000);
    }

    @Test
    public void typesIntoOneFieldAndFinishes() {
        JuggernautWars activity = TestApp.start();
        // The four values become the field's left and top margins and its width and height, as the
        // assertion below checks.
        NativeKeyboardDlg.setRect(10, 20, 300, 50);
        NativeKeyboardDlg.setMaxSymbols(5);
        NativeKeyboardDlg.setText("ab");
        NativeKeyboardDlg.show(false, false, 24f);
        // A second show must not add a second field; onlyField asserts there is exactly one child.
        NativeKeyboardDlg.show(false, false, 24f);
        EditText field = onlyField(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) field.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 50),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals("ab", field.getText().toString());
        // The soft input appears after posted work, so the main looper is run until it shows.
        TestApp.await(() -> shadowOf(imm(activity)).isSoftInputVisible());

        // With the limit of 5 symbols set above, each setText gives one onTextChanged, and "hello
        // world" is cut to "hello".
        field.setText("hi");
        field.setText("hello world");
        // Done reports the cut text through onEditingFinished and then closes the dialog, which
        // removes the field and hides the soft input.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(Arrays.asList("onTextChanged hi", "onTextChanged hello", "onEditingFinished hello",
                "onKeyboardDialogClosed"), ShadowNativeKeyboardDlg.calls);
        assertNull(field.getParent());
        assertFalse(NativeKeyboardDlg.isVisible());
        assertFalse(shadowOf(imm(activity)).isSoftInputVisible());
    }

    @Test
    public void followsTheKeyboardAndHides() {
        JuggernautWars activity = TestApp.start();
        NativeKeyboardDlg.setMaxLines(3);
        NativeKeyboardDlg.setText("a\nb");
        NativeKeyboardDlg.show(true, true, 20f);
        EditText field = onlyField(activity);
        // The line count is known only after layout, so the test waits for "a\nb" to count as two
        // lines.
        TestApp.await(() -> NativeKeyboardDlg.getLinesCount() == 2);
        assertEquals(3, field.getMaxLines());
        // The display is still 2000 high from setUp, so no keyboard is covered yet.
        assertEquals(0f, NativeKeyboardDlg.getKBHeight(), 0f);

        // Visible bottom 1200 gives 2000 - 1200 = 800 and fires onKeyboardDidShow; 1100 then gives
        // 900 and fires onKeyboardResized; returning to 2000 fires onKeyboardDidHide.
        visibleBottom(activity, 1200);
        assertTrue(NativeKeyboardDlg.isKeyboardVisible());
        assertEquals(800f, NativeKeyboardDlg.getKBHeight(), 0f);
        visibleBottom(activity, 1100);
        assertEquals(900f, NativeKeyboardDlg.getKBHeight(), 0f);
        visibleBottom(activity, 2000);
        assertFalse(NativeKeyboardDlg.isKeyboardVisible());
        // An explicit hide still reports onKeyboardDialogClosed and empties the root layout.
        NativeKeyboardDlg.hide();

        assertEquals(Arrays.asList("onKeyboardDidShow", "onKeyboardResized", "onKeyboardDidHide",
                "onKeyboardDialogClosed"), ShadowNativeKeyboardDlg.calls);
        assertFalse(NativeKeyboardDlg.isVisible());
        assertEquals(0, activity.getRootLayout().getChildCount());
    }

    @Test
    public void showWithoutALiveGameActivityDoesNothing() {
        JuggernautWars activity = TestApp.start();
        // Once the activity is finished, show leaves the dialog hidden and adds no field.
        activity.finish();
        NativeKeyboardDlg.show(false, false, 24f);
        assertFalse(NativeKeyboardDlg.isVisible());
        assertEquals(0, activity.getRootLayout().getChildCount());
    }

    /**
     * Fails unless the root layout holds exactly one view, which also catches duplicate fields.
     */
    private static EditText onlyField(JuggernautWars activity) {
        assertEquals(1, activity.getRootLayout().getChildCount());
        return (EditText) activity.getRootLayout().getChildAt(0);
    }

    private static InputMethodManager imm(JuggernautWars activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Under Robolectric the window's visible frame is the display's size: the keyboard takes its bottom. */
    private static void visibleBottom(JuggernautWars activity, int bottom) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bottom);
        if (activity != null) {
            // Listeners on the view tree see the new visible frame at once, rather than after the
            // next layout pass.
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }
}
