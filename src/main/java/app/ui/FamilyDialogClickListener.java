/*
 * Click listener for family dialogs; index picks the action. Index 0 deletes the given member by
 * id from the stored family list. Any other index imports a scanned FamilyPlan: it rejects the
 * user's own plan, then adds the plan, replaces the stored one or keeps it, depending on the
 * updated timestamps. It saves only when the list changed and shows a dialog with the outcome.
 * Both paths end with refresh so the screen reflects storage.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.core.ChangeType;
import app.core.FamilyPlan;
import app.valnolio.FamilyActivity;
import app.valnolio.R;
import app.valnolio.support.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class FamilyDialogClickListener implements DialogInterface.OnClickListener {
    public final FamilyActivity activity;
    public final FamilyPlan entry;
    public final int index;

    public FamilyDialogClickListener(FamilyActivity familyActivity, FamilyPlan familyPlan, int index) {
        this.index = index;
        this.activity = familyActivity;
        this.entry = familyPlan;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FamilyPlan familyPlan = this.entry;
        FamilyActivity familyActivity = this.activity;
        switch (this.index) {
            case 0: {
                // remove the member from the stored family list
                String id = familyPlan.id;
                Intrinsics.checkNotNullParameter(familyActivity, "ctx");
                Intrinsics.checkNotNullParameter(id, "id");
                Iterable plans = AppUtils.loadFamily(familyActivity);
                ArrayList remaining = new ArrayList<>();
                for (Object plan : plans) {
                    if (!Intrinsics.areEqual(((FamilyPlan) plan).id, id)) {
                        remaining.add(plan);
                    }
                }
                AppUtils.saveFamily(familyActivity, remaining);
                familyActivity.refresh();
                return;
            }
            default: {
                // import the scanned member unless it is the own plan
                String ownId = AppUtils.readOwnFamilyPlan(familyActivity).id;
                String id = familyPlan.id;
                ChangeType change;
                if (!Intrinsics.areEqual(id, ownId)) {
                    List plans = AppUtils.loadFamily(familyActivity);
                    // Linear search for the first stored plan with the same id; found ends as null
                    // when none matches.
                    Iterator iterator = plans.iterator();
                    Object found;
                    do {
                        if (!iterator.hasNext()) {
                            found = null;
                            break;
                        }
                        found = iterator.next();
                    } while (!Intrinsics.areEqual(((FamilyPlan) found).id, id));
                    FamilyPlan existing = (FamilyPlan) found;
                    ChangeType updated = ChangeType.UPDATED;
                    ChangeType added = ChangeType.ADDED;
                    Pair pair;
                    if (existing == null) {
                        // An unknown id is appended at the end of the list and counts as ADDED.
                        ArrayList merged = (ArrayList) CollectionsKt.plus(plans, familyPlan);
                        pair = new Pair(merged, added);
                    } else {
                        // Only a strictly newer timestamp replaces the entry. For example, scanned
                        // 200 against stored 150 gives UPDATED, 150 against 150 gives SAME, and
                        // 100 against 150 gives OLDER; the last two keep the stored list as it is.
                        long newTime = familyPlan.updated;
                        long oldTime = existing.updated;
                        if (newTime > oldTime) {
                            // Rebuilds the list in its original order, putting the scanned plan at
                            // every position whose id matches.
                            ArrayList merged = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(plans, 10));
                            for (FamilyPlan plan : (List<FamilyPlan>) plans) {
                                if (Intrinsics.areEqual(plan.id, id)) {
                                    plan = familyPlan;
                                }
                                merged.add(plan);
                            }
                            pair = new Pair(merged, updated);
                        } else if (newTime == oldTime) {
                            pair = new Pair(plans, ChangeType.SAME);
                        } else {
                            pair = new Pair(plans, ChangeType.OLDER);
                        }
                    }
                    List result = (List) pair.getFirst();
                    change = (ChangeType) pair.getSecond();
                    // Only ADDED and UPDATED write to storage; SAME and OLDER leave it untouched.
                    if (change == added || change == updated) {
                        AppUtils.saveFamily(familyActivity, result);
                    }
                } else {
                    change = null;
                }
                // -1 stands for the own-plan case; otherwise the case number comes from
                // ChangeTypeSwitchMap by ordinal.
                int messageCase;
                if (change == null) {
                    messageCase = -1;
                } else {
                    messageCase = ChangeTypeSwitchMap.$SwitchMap$app$core$ChangeType[change.ordinal()];
                }
                String message;
                // Cases 1 to 4 pick the added, updated, same and older messages; any other value,
                // such as 0 for an ordinal past 3, throws NoWhenBranchMatchedException.
                if (messageCase != -1) {
                    if (messageCase != 1) {
                        if (messageCase != 2) {
                            if (messageCase != 3) {
                                if (messageCase != 4) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                message = familyActivity.getString(R.string.family_import_older, familyActivity.displayName(familyPlan));
                            } else {
                                message = familyActivity.getString(R.string.family_import_same, familyActivity.displayName(familyPlan));
                            }
                        } else {
                            message = familyActivity.getString(R.string.family_import_updated, familyActivity.displayName(familyPlan));
                        }
                    } else {
                        message = familyActivity.getString(R.string.family_import_added, familyActivity.displayName(familyPlan));
                    }
                } else {
                    message = familyActivity.getString(R.string.family_import_own);
                }
                Intrinsics.checkNotNull(message);
                // A message-only dialog with an OK button; the refresh runs right after it is
                // shown, without waiting for the dialog to close.
                new AlertDialog.Builder(familyActivity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                familyActivity.refresh();
                return;
            }
        }
    }
}
