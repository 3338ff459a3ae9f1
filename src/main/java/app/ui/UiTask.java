/*
 * Carries out one of four UI steps chosen by taskType, casting context, target and payload to suit
 * that step. Kind 0 opens the library database, sets the initialized flag, and posts the Function0
 * in payload to the Handler in target as an ActionTask. Kind 1 merges archive search hits into the
 * main screen's result list. Kind 2 looks up an archive by the name in target and posts a kind-3
 * task to the article activity's main handler. Every other kind stores that archive and either
 * opens the page named by payload or shows a not-found text.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.core.Item;
import app.valnolio.MainActivity;
import app.valnolio.R;
import app.valnolio.WikiArticleActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/** Runs UI glue work that should happen off the main thread or finish on the main thread. */
public final class UiTask implements Runnable {
    public final int taskType;
    public final Context context;
    public final Object target;
    public final Object payload;

    /** Creates a task for the requested UI operation. */
    public UiTask(Context context, Object target, Object payload, int taskType) {
        this.taskType = taskType;
        this.context = context;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0 -> {
                // Opens the library database, then hands the callback back to the handler.
                LibraryDatabase.databaseProvider.getInstance(context).getReadableDatabase();
                // Set only after getReadableDatabase returns. If the open throws, neither the flag
                // nor the callback post happens.
                LibraryDatabase.initialized = true;
                ((Handler) target).post(new ActionTask(0, (Function0) payload));
            }
            case 1 -> {
                MainActivity activity = (MainActivity) context;
                if (!activity.isFinishing()) {
                    String current = StringsKt.trim(activity.searchField.getText().toString()).toString();
                    // Hits for a query the user has since edited are dropped, so a slow search
                    // cannot overwrite newer results.
                    if (Intrinsics.areEqual(current, (String) target)) {
                        @SuppressWarnings("unchecked")
                        List<Pair> hits = (List<Pair>) payload;
                        // An empty hit list leaves both the current rows and the status view
                        // unchanged.
                        if (!hits.isEmpty()) {
                            List<WikiEntry> ui = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hits, 10));
                            for (Pair h : hits) {
                                // Each Pair holds the OpenedFile first and the matching Item
                                // second, and each becomes one WikiEntry row.
                                ui.add(new WikiEntry(((OpenedFile) h.getFirst()).getUriString(),
                                        ((Item) h.getSecond()).getKey(),
                                        ((Item) h.getSecond()).name,
                                        ((OpenedFile) h.getFirst()).displayName));
                            }
                            // Replaces earlier Wikipedia hits, keeping all other result rows.
                            ItemListAdapter adapter = activity.resultAdapter;
                            ArrayList<Object> kept = new ArrayList<>();
                            for (Object entry : adapter.items) {
                                if (!(entry instanceof WikiEntry)) {
                                    kept.add(entry);
                                }
                            }
                            // Example: items [A, W1, B] with new hits [W2] become [A, B, W2]. New
                            // wiki rows always go after every kept row.
                            adapter.items = CollectionsKt.plus(kept, ui);
                            adapter.notifyDataSetChanged();
                            activity.statusView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            case 2 -> {
                // payload passes through unchanged to the kind-3 task, where it becomes the page
                // to open.
                OpenedFile article = WikiLibrary.INSTANCE.getBook((WikiArticleActivity) context, (String) target);
                ((WikiArticleActivity) context).mainHandler.post(
                        new UiTask(context, article, payload, 3));
            }
            default -> {
                OpenedFile openFile = (OpenedFile) target;
                WikiArticleActivity activity = (WikiArticleActivity) context;
                // The result is stored even when it is null, so the activity never keeps a
                // previously opened archive after a failed lookup.
                activity.archive = openFile;
                if (openFile == null) {
                    activity.bodyView.setText(activity.getString(R.string.wiki_not_found));
                } else {
                    activity.openPage((String) payload);
                }
            }
        }
    }
}
