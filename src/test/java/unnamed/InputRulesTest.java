/*
 * Unit checks for three text-change listeners, each built on plain views and called directly
 * through invoke with no activity. The tip listener enables Save for any non-empty text, the note
 * counter writes a length out of 1000, and the e-mail listener enables Send only for a well-formed
 * address while showing the clear button whenever there is any text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void tipSaveIsEnabledByAnyTextAndDisabledWhenEmpty() {
        Button save = new Button(context);
        TipInputListener listener = new TipInputListener(save);

        // A single character is enough; no numeric range is checked.
        listener.invoke("7");
        assertTrue(save.isEnabled());
        listener.invoke("");
        assertFalse(save.isEnabled());
    }

    @Test
    public void noteCounterShowsTheFieldLengthOutOf1000() {
        TextView length = new TextView(context);
        EditText note = new EditText(context);
        note.setText("hello");

        // Field and argument hold the same text, so "5/1000" is expected whichever of the two the
        // counter measures.
        new NoteLengthCounter(length, note).invoke("hello");

        assertEquals("5/1000", length.getText().toString());
    }

    @Test
    public void sendMailNeedsAValidAddressAndClearShowsOnlyWithText() {
        Button send = new Button(context);
        ImageButton clear = new ImageButton(context);
        EmailInputListener listener = new EmailInputListener(send, clear);

        listener.invoke("rider@example.com");
        assertTrue(send.isEnabled());
        assertEquals(View.VISIBLE, clear.getVisibility());

        // An incomplete address still counts as text, so Clear stays visible while Send turns off.
        listener.invoke("rider@");
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Only empty text hides Clear.
        listener.invoke("");
        assertFalse(send.isEnabled());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
