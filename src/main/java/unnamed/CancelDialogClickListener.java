/*
 * Click handler that only cancels the given dialog and returns Unit; the fragment uses it for the
 * flight picker's cancel button.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogClickListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final AlertDialog dialog;

    public CancelDialogClickListener(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }

    @Override
    public Unit invoke(View it) {
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
