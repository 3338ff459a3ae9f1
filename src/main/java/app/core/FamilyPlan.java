/*
 * Holds one immutable plan record: text fields, two named meeting points with optional
 * coordinates, and an answers map, all compared by value. copy$default builds a changed copy in
 * which each set bit of a mask keeps the old field. isBlank reports whether anything besides id
 * and updated is filled in. equals, hashCode and toString cover all sixteen fields in declaration
 * order.
 */
package app.core;

import app.ui.ViewUtils;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FamilyPlan {
    public final String id;
    public final String name;
    /**
     * updated takes part in equals and hashCode, so two plans that differ only here are unequal,
     * though isBlank ignores it.
     */
    public final long updated;
    public final String role;
    public final String meet1;
    /**
     * The coordinates are nullable: null means no value, and all four are compared with null-safe
     * equality.
     */
    public final Double meet1Lat;
    public final Double meet1Lon;
    public final String meet2;
    public final Double meet2Lat;
    public final Double meet2Lon;
    public final String pickup;
    public final String careFor;
    public final String times;
    public final String farContact;
    public final String doorNote;
    /**
     * answers is compared with the map's own equals, so maps holding the same entries in a
     * different order are equal.
     */
    public final Map answers;

    /**
     * Every String field must be non-null; the coordinates and answers are stored as given.
     */
    public FamilyPlan(String id, String name, long updated, String role, String meet1, Double meet1Lat, Double meet1Lon, String meet2, Double meet2Lat, Double meet2Lon, String pickup, String careFor, String times, String farContact, String doorNote, Map answers) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(meet1, "meet1");
        Intrinsics.checkNotNullParameter(meet2, "meet2");
        Intrinsics.checkNotNullParameter(pickup, "pickup");
        Intrinsics.checkNotNullParameter(careFor, "careFor");
        Intrinsics.checkNotNullParameter(times, "times");
        Intrinsics.checkNotNullParameter(farContact, "farContact");
        Intrinsics.checkNotNullParameter(doorNote, "doorNote");
        this.id = id;
        this.name = name;
        this.updated = updated;
        this.role = role;
        this.meet1 = meet1;
        this.meet1Lat = meet1Lat;
        this.meet1Lon = meet1Lon;
        this.meet2 = meet2;
        this.meet2Lat = meet2Lat;
        this.meet2Lon = meet2Lon;
        this.pickup = pickup;
        this.careFor = careFor;
        this.times = times;
        this.farContact = farContact;
        this.doorNote = doorNote;
        this.answers = answers;
    }

    /**
     * Starts an empty plan with blank strings, updated at zero, no coordinates and an empty
     * answers map, so isBlank is true for it.
     */
    public FamilyPlan(String id) {
        this(id, "", 0L, "", "", null, null, "", null, null, "", "", "", "", "", MapsKt.emptyMap());
    }

    /**
     * A set mask bit keeps the existing value and a clear bit takes the argument; id is always
     * copied. For example, mask 65532 has bits 4 to 32768 set and bit 2 clear, so only name
     * changes.
     */
    public static FamilyPlan copy$default(FamilyPlan familyPlan, String newName, long newUpdated, String newRole, String newMeet1, Double newMeet1Lat, Double newMeet1Lon, String newMeet2, Double newMeet2Lat, Double newMeet2Lon, String newPickup, String newCareFor, String newTimes, String newFarContact, String newDoorNote, LinkedHashMap newAnswers, int mask) {
        String id = familyPlan.id;
        String name = ((mask & 2) != 0) ? familyPlan.name : newName;
        long updated = ((mask & 4) != 0) ? familyPlan.updated : newUpdated;
        String role = ((mask & 8) != 0) ? familyPlan.role : newRole;
        String meet1 = ((mask & 16) != 0) ? familyPlan.meet1 : newMeet1;
        Double meet1Lat = ((mask & 32) != 0) ? familyPlan.meet1Lat : newMeet1Lat;
        Double meet1Lon = ((mask & 64) != 0) ? familyPlan.meet1Lon : newMeet1Lon;
        String meet2 = ((mask & 128) != 0) ? familyPlan.meet2 : newMeet2;
        Double meet2Lat = ((mask & 256) != 0) ? familyPlan.meet2Lat : newMeet2Lat;
        Double meet2Lon = ((mask & 512) != 0) ? familyPlan.meet2Lon : newMeet2Lon;
        String pickup = ((mask & 1024) != 0) ? familyPlan.pickup : newPickup;
        String careFor = ((mask & 2048) != 0) ? familyPlan.careFor : newCareFor;
        String times = ((mask & 4096) != 0) ? familyPlan.times : newTimes;
        String farContact = ((mask & 8192) != 0) ? familyPlan.farContact : newFarContact;
        String doorNote = ((mask & 16384) != 0) ? familyPlan.doorNote : newDoorNote;
        Map answers = ((mask & 32768) != 0) ? familyPlan.answers : newAnswers;
        // These checks run on the chosen values, so a null argument whose mask bit is clear fails
        // here, before the constructor is reached.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(meet1, "meet1");
        Intrinsics.checkNotNullParameter(meet2, "meet2");
        Intrinsics.checkNotNullParameter(pickup, "pickup");
        Intrinsics.checkNotNullParameter(careFor, "careFor");
        Intrinsics.checkNotNullParameter(times, "times");
        Intrinsics.checkNotNullParameter(farContact, "farContact");
        Intrinsics.checkNotNullParameter(doorNote, "doorNote");
        Intrinsics.checkNotNullParameter(answers, "answers");
        return new FamilyPlan(id, name, updated, role, meet1, meet1Lat, meet1Lon, meet2, meet2Lat, meet2Lon, pickup, careFor, times, farContact, doorNote, answers);
    }

    /**
     * True only when every text field is blank (whitespace counts as blank), both latitudes are
     * null and answers is empty; the longitudes, id and updated are not consulted. For example, a
     * plan whose name is only spaces still counts as blank.
     */
    public final boolean isBlank() {
        return StringsKt.isBlank(this.name) && StringsKt.isBlank(this.role) && StringsKt.isBlank(this.meet1) && StringsKt.isBlank(this.meet2) && this.meet1Lat == null && this.meet2Lat == null && StringsKt.isBlank(this.pickup) && StringsKt.isBlank(this.careFor) && StringsKt.isBlank(this.times) && StringsKt.isBlank(this.farContact) && StringsKt.isBlank(this.doorNote) && this.answers.isEmpty();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FamilyPlan)) {
            return false;
        }
        FamilyPlan other = (FamilyPlan) obj;
        // Fields are compared in declaration order, stopping at the first difference; null equals
        // null, and Doubles compare by Double.equals, so NaN equals NaN while 0.0 differs from
        // -0.0.
        return !Intrinsics.areEqual(this.id, other.id) ? false : !Intrinsics.areEqual(this.name, other.name) ? false : this.updated != other.updated ? false : !Intrinsics.areEqual(this.role, other.role) ? false : !Intrinsics.areEqual(this.meet1, other.meet1) ? false : !Intrinsics.areEqual(this.meet1Lat, other.meet1Lat) ? false : !Intrinsics.areEqual(this.meet1Lon, other.meet1Lon) ? false : !Intrinsics.areEqual(this.meet2, other.meet2) ? false : !Intrinsics.areEqual(this.meet2Lat, other.meet2Lat) ? false : !Intrinsics.areEqual(this.meet2Lon, other.meet2Lon) ? false : !Intrinsics.areEqual(this.pickup, other.pickup) ? false : !Intrinsics.areEqual(this.careFor, other.careFor) ? false : !Intrinsics.areEqual(this.times, other.times) ? false : !Intrinsics.areEqual(this.farContact, other.farContact) ? false : !Intrinsics.areEqual(this.doorNote, other.doorNote) ? false : Intrinsics.areEqual(this.answers, other.answers);
    }

    public final int hashCode() {
        // Multiplies by 31 over the fields in the same order as equals, starting from id, so equal
        // plans always hash equally.
        int result = this.id.hashCode() * 31;
        result = ViewUtils.combineHash(this.name, result, 31);
        long updated = this.updated;
        // The long updated is folded by XOR of its high and low 32 bits, as Long.hashCode does,
        // before it is added.
        result = ViewUtils.combineHash(this.role, (result + ((int) (updated ^ (updated >>> 32)))) * 31, 31);
        result = ViewUtils.combineHash(this.meet1, result, 31);
        Double meet1Lat = this.meet1Lat;
        // A null coordinate contributes 0 at its position.
        result = (result + (meet1Lat == null ? 0 : meet1Lat.hashCode())) * 31;
        Double meet1Lon = this.meet1Lon;
        result = (result + (meet1Lon == null ? 0 : meet1Lon.hashCode())) * 31;
        result = ViewUtils.combineHash(this.meet2, result, 31);
        Double meet2Lat = this.meet2Lat;
        result = (result + (meet2Lat == null ? 0 : meet2Lat.hashCode())) * 31;
        Double meet2Lon = this.meet2Lon;
        result = (result + (meet2Lon != null ? meet2Lon.hashCode() : 0)) * 31;
        result = ViewUtils.combineHash(this.pickup, result, 31);
        result = ViewUtils.combineHash(this.careFor, result, 31);
        result = ViewUtils.combineHash(this.times, result, 31);
        result = ViewUtils.combineHash(this.farContact, result, 31);
        result = ViewUtils.combineHash(this.doorNote, result, 31);
        // answers is added last, with no multiply after it.
        return this.answers.hashCode() + result;
    }

    public final String toString() {
        long updated = this.updated;
        Double meet1Lat = this.meet1Lat;
        Double meet1Lon = this.meet1Lon;
        Double meet2Lat = this.meet2Lat;
        Double meet2Lon = this.meet2Lon;
        return "FamilyPlan(id=" + this.id + ", name=" + this.name + ", updated=" + updated + ", role=" + this.role + ", meet1=" + this.meet1 + ", meet1Lat=" + meet1Lat + ", meet1Lon=" + meet1Lon + ", meet2=" + this.meet2 + ", meet2Lat=" + meet2Lat + ", meet2Lon=" + meet2Lon + ", pickup=" + this.pickup + ", careFor=" + this.careFor + ", times=" + this.times + ", farContact=" + this.farContact + ", doorNote=" + this.doorNote + ", answers=" + this.answers + ")";
    }
}
