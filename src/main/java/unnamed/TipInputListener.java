package unnamed;

import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The tip field's watcher, under one name for its two callers: built with the save button only
 * (the receipt's tip), any non-empty text enables save; built with the field and the booking's
 * BookDetailConfirmFragment, save is enabled only for a tip of at most 100 that differs from the
 * saved one.
 */
public final class TipInputListener extends Lambda<Unit> implements Function1<String, Unit> {
    public final Button btnSave;
    public final EditText edtTipAmount;
    public final BookDetailConfirmFragment fragment;

    @Override
    public Unit invoke(String text) {
        if (fragment == null) {
            // Any non-empty text enables save. The content is not checked as a number here.
            btnSave.setEnabled(text.length() > 0);
            return Unit.INSTANCE;
        }
        Intrinsics.checkNotNullParameter(text, "it");

        // The length check must come first, or parseInt would throw on an empty field. For
        // example, with savedTip 10: "15" enables save, while "10", "150" or "" disable it.
        boolean enable = text.length() > 0 && Integer.parseInt(text) <= 100
                && Integer.parseInt(edtTipAmount.getText().toString()) != fragment.savedTip;
        btnSave.setEnabled(enable);
        return Unit.INSTANCE;
    }

    public TipInputListener(Button btnSave) {
        super(1);
        this.btnSave = btnSave;
        this.edtTipAmount = null;
        this.fragment = null;
    }

    public TipInputListener(Button btnSave, EditText edtTipAmount, BookDetailConfirmFragment fragment) {
        // Arity 1, matching the single string argument.
        super(1);
        this.btnSave = btnSave;
        this.edtTipAmount = edtTipAmount;
        this.fragment = fragment;
    }
}
