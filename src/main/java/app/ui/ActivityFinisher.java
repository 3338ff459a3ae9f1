/*
 * Bundles many small no-argument callbacks into one Function0 whose integer kind selects the
 * action applied to target. Kinds 0 to 15 finish the target activity, cast to the type that kind
 * expects, and kind 16 sends a back press to a WikiArticleActivity; these all return Unit. Any
 * other kind treats target as a ZimFile and builds an OffsetTable over its title-ordered pointer
 * list, so callers of those kinds get a table instead of Unit. Kind and target must be paired
 * correctly when the object is built, because a mismatch fails with a ClassCastException only when
 * invoke runs.
 */
package app.ui;

import app.core.DeviceCodeVerifier;
import app.core.Item;
import app.core.OffsetTable;
import app.core.ZimFile;
import app.valnolio.AlarmActivity;
import app.valnolio.AppsActivity;
import app.valnolio.ArticleActivity;
import app.valnolio.ChecklistActivity;
import app.valnolio.ChecklistsActivity;
import app.valnolio.CompassActivity;
import app.valnolio.FamilyEditActivity;
import app.valnolio.LightActivity;
import app.valnolio.MagnifierActivity;
import app.valnolio.MapActivity;
import app.valnolio.MapsActivity;
import app.valnolio.NotesActivity;
import app.valnolio.SosActivity;
import app.valnolio.TopicActivity;
import app.valnolio.UnlockActivity;
import app.valnolio.WikiActivity;
import app.valnolio.WikiArticleActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityFinisher implements Function0 {
    /**
     * Selects the branch in invoke; every value above 16 falls to the ZimFile branch.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; its runtime type must match kind.
     */
    public final Object target;

    public ActivityFinisher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The result type depends on kind: Unit for the activity kinds, an OffsetTable for the default
     * kind.
     */
    @Override
    public final Object invoke() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((AlarmActivity) obj).finish();
                return Unit.INSTANCE;
            case 1:
                ((AppsActivity) obj).finish();
                return Unit.INSTANCE;
            case 2:
                ((ArticleActivity) obj).finish();
                return Unit.INSTANCE;
            case 3:
                ((ChecklistActivity) obj).finish();
                return Unit.INSTANCE;
            case 4:
                ((ChecklistsActivity) obj).finish();
                return Unit.INSTANCE;
            case 5:
                ((CompassActivity) obj).finish();
                return Unit.INSTANCE;
            case 6:
                ((FamilyEditActivity) obj).finish();
                return Unit.INSTANCE;
            case 7:
                ((LightActivity) obj).finish();
                return Unit.INSTANCE;
            case 8:
                ((MagnifierActivity) obj).finish();
                return Unit.INSTANCE;
            case 9:
                ((MapActivity) obj).finish();
                return Unit.INSTANCE;
            case 10:
                ((MapsActivity) obj).finish();
                return Unit.INSTANCE;
            case 11:
                ((NotesActivity) obj).finish();
                return Unit.INSTANCE;
            case 12:
                ((SosActivity) obj).finish();
                return Unit.INSTANCE;
            case 13:
                ((TopicActivity) obj).finish();
                return Unit.INSTANCE;
            case 14:
                ((UnlockActivity) obj).finish();
                return Unit.INSTANCE;
            case 15:
                ((WikiActivity) obj).finish();
                return Unit.INSTANCE;
            // Kind 16 goes through onBackPressed rather than finish, so the activity's own back
            // handling decides what happens.
            case 16:
                ((WikiArticleActivity) obj).onBackPressed();
                return Unit.INSTANCE;
            default: {
                ZimFile zimFile = (ZimFile) obj;
                // prefer the title-ordered listing entry when the archive provides one
                Item titleIndex;
                // Only an archive whose namespace is 'C' is searched for a listing entry in
                // namespace X, with v1 tried before v0; any other namespace uses the plain title
                // pointer list.
                if (zimFile.namespace == 'C') {
                    titleIndex = zimFile.findEntry('X', "listing/titleOrdered/v1");
                    if (titleIndex == null) {
                        titleIndex = zimFile.findEntry('X', "listing/titleOrdered/v0");
                    }
                    // An entry whose id is 65535 is handled the same as a missing one.
                    if (titleIndex == null || titleIndex.id == 65535) {
                        titleIndex = null;
                    }
                } else {
                    titleIndex = null;
                }
                OffsetTable table;
                if (titleIndex == null) {
                    // Fallback table: articleCount pointers read from the file, starting at
                    // titlePtrPos.
                    table = new OffsetTable(zimFile.titlePtrPos, null, zimFile.articleCount);
                } else {
                    // Reads the 8-byte little-endian file offset of cluster number maxQuantity
                    // from the cluster pointer list; for example, maxQuantity 3 reads bytes
                    // clusterPtrPos+24 to clusterPtrPos+31.
                    long clusterOffset = DeviceCodeVerifier.readUInt64LE(zimFile.readBytes(titleIndex.maxQuantity * 8L + zimFile.clusterPtrPos, 8), 0);
                    // The first byte of the cluster holds its flags: the low four bits pick how
                    // the content is reached, and bit 0x10 sets the offset width.
                    byte clusterInfo = zimFile.readBytes(clusterOffset, 1)[0];
                    // Values 0 and 1 in the low bits take the in-place path below; any other value
                    // loads the whole entry into memory through readArticleContent.
                    if ((clusterInfo & 0xf) <= 1) {
                        // read the entry's bounds straight from the cluster
                        int width;
                        if ((clusterInfo & 0x10) != 0) {
                            width = 8;
                        } else {
                            width = 4;
                        }
                        // Offsets inside the cluster count from just after the info byte.
                        long dataStart = clusterOffset + 1L;
                        // Reads this entry's offset and the next one, which bound its data; for
                        // example, width 4, priority 2 and dataStart 1001 read 8 bytes at 1009.
                        byte[] bounds = zimFile.readBytes((long) width * titleIndex.priority + dataStart, width * 2);
                        long start;
                        if (width == 8) {
                            start = DeviceCodeVerifier.readUInt64LE(bounds, 0);
                        } else {
                            start = DeviceCodeVerifier.readUInt32LE(bounds, 0);
                        }
                        long end = width == 8 ? DeviceCodeVerifier.readUInt64LE(bounds, 8) : DeviceCodeVerifier.readUInt32LE(bounds, 4);
                        // Each table element is 4 bytes, so start 40 and end 440 give 100 entries
                        // beginning at dataStart+40; the count is narrowed to int.
                        table = new OffsetTable(dataStart + start, null, (int) ((end - start) / 4));
                    } else {
                        byte[] data = zimFile.readArticleContent(titleIndex);
                        // A base offset of 0 with a byte array makes the table index the loaded
                        // data instead of the file.
                        table = new OffsetTable(0L, data, data.length / 4);
                    }
                }
                return table;
            }
        }
    }
}
