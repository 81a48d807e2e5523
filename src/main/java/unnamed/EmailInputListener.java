/*
 * Text watcher for the send-email field. Each change re-validates the address to enable or disable
 * the send button, and shows or hides the clear button.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmailInputListener extends Lambda implements Function1 {
    public final Button btnSendMail;
    public final ImageButton imvClear;

    @Override public Object invoke(Object obj) {
        invoke((String) obj);

        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        btnSendMail.setEnabled(EmailValidator.INSTANCE.isValid(it));
        // Empty text hides the clear button and any other text shows it, whatever the validation
        // result.
        if (it.length() == 0) {
            ViewUtils.hide(imvClear);
        } else {
            ViewUtils.show(imvClear);
        }
    }

    public EmailInputListener(Button btnSendMail, ImageButton imvClear) {
        super(1);
        this.btnSendMail = btnSendMail;
        this.imvClear = imvClear;
    }
}
