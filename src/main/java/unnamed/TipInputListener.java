package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TipInputListener extends Lambda implements Function1 {
    public final Button $btnSave;

    @Override public Object invoke(Object obj) {
        invoke((String) obj);

        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        // Any non-empty text enables save. The content is not checked as a number here.
        $btnSave.setEnabled(it.length() > 0);
    }

    public TipInputListener(Button $btnSave) {
        super(1);
        this.$btnSave = $btnSave;
    }
}
