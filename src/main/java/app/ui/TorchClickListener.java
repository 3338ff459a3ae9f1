package app.ui;

import app.valnolio.LightActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Click handler for the light screen's torch and screen-light buttons. */
public final class TorchClickListener implements Function1 {
    public final int mode;
    public final LightActivity activity;

    /** Creates a handler for the given button mode. */
    public TorchClickListener(LightActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object it) {
        LightActivity activity = this.activity;
        int mode = this.mode;
        // Mode 0 turns the torch off only if it is on. Any other mode turns the screen light on.
        // Unit is returned either way.
        switch (mode) {
        case 0:
            if (activity.torch.torchOn) {
                activity.torch.setTorch(false);
                activity.updateLedButton();
            }
            return Unit.INSTANCE;

        default:
            activity.setScreenLight(true);
            return Unit.INSTANCE;

        }
    }
}
