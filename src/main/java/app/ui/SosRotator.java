/*
 * Self-rescheduling runnable that plays SosActivity's light phases in a loop. Each run sets the
 * flash for the current step, advances sosStep modulo the phase count and posts itself again after
 * units × 300 ms; for example, 3 units wait 900 ms. It stops reposting once running is false or
 * the list is empty.
 */
package app.ui;

import app.core.Step;
import app.valnolio.SosActivity;

import java.util.List;

public final class SosRotator implements Runnable {
    public final SosActivity activity;
    public SosRotator(SosActivity activity) { this.activity = activity; }
    @Override public final void run() {
        SosActivity activity = this.activity;

        if (activity.running && !((List) activity.lightPhases).isEmpty()) {
            Step step = (Step) ((List) activity.lightPhases).get(activity.sosStep);
            activity.setFlashOn(step.on);

            activity.sosStep = (activity.sosStep + 1) % ((List) activity.lightPhases).size();
            activity.handler.postDelayed(this, step.units * 300);
        }
    }
}
