/*
 * Click handler for the send-email dialog's clear button. The generic invoke casts its argument to
 * View, and the typed invoke empties the bound email field.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearEmailAction extends Lambda implements Function1 {
    public final EditText edtEmail;

    @Override public Object invoke(Object obj) {
        invoke((View) obj);

        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        edtEmail.setText(null);
    }

    public ClearEmailAction(EditText edtEmail) {
        super(1);
        this.edtEmail = edtEmail;
    }
}
