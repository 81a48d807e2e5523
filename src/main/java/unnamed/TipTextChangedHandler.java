/*
 * Enables the tip dialog's Save button only while the typed text is a tip of at most 100 that
 * differs from the fragment's committed tip. showTipDialog attaches it as the tip field's
 * text-change callback.
 */
package unnamed;

import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TipTextChangedHandler extends Lambda implements Function1 {
    public final Button btnSave;
    public final EditText edtTipAmount;
    public final BookDetailFragment fragment;

    public TipTextChangedHandler(Button button, EditText editText, BookDetailFragment bookDetailFragment) {
        super(1);
        this.btnSave = button;
        this.edtTipAmount = editText;
        this.fragment = bookDetailFragment;
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        int empty = 1;
        // Empty text disables Save without parsing. Example with tip 10: "15" enables Save, while
        // "10" and "150" disable it.
        if ((str.length() > 0) && Integer.parseInt(str) <= 100) {
            empty = 0;
        }
        // Save is enabled only for a tip of at most 100 that differs from the current one
        btnSave.setEnabled(empty == 0
                && Integer.parseInt(edtTipAmount.getText().toString()) != BookDetailFragment.getTip(fragment));
    }
}
