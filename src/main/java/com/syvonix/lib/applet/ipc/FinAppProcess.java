/*
 * Parcelable record that names an applet process by process id, task id, activity name and app id,
 * so it can cross the binder to FinAppAIDLService and its callbacks. writeToParcel and the Parcel
 * constructor must keep the same field order. CREATOR also offers checks on whether a process name
 * belongs to an applet process. Equality and hashing cover all four fields.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.utils.ProcessUtils;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FinAppProcess implements Parcelable {

    public final int processId;
    public final int taskId;
    public final String activityName;
    public final String appId;

    /**
     * Parcelable requires the public static CREATOR; it rebuilds instances from a Parcel and sizes
     * arrays for typed reads.
     */
    public static final class ProcessCreator implements Parcelable.Creator<FinAppProcess> {

        public boolean isFinAppProcess(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return this.isFinAppProcessName(ProcessUtils.getCurrentProcessName(context));
        }

        public boolean isFinAppProcessName(String processName) {
            // Case-sensitive substring test: "pkg:FinApp1" and "pkg:FinAppX" both pass, while
            // "pkg:finapp" and null fail.
            return processName != null && StringsKt.contains(processName, ":FinApp", false);
        }

        @NotNull
        public FinAppProcess createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new FinAppProcess(parcel);
        }

        @NotNull
        public FinAppProcess[] newArray(int size) {
            return new FinAppProcess[size];
        }

        public ProcessCreator() {
        }

        public ProcessCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final ProcessCreator CREATOR = new ProcessCreator(null);

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public void writeToParcel(@NotNull Parcel parcel, int flag) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // This order is also the read order in the Parcel constructor: two ints, then
        // activityName, then appId. Changing one side alone misreads every field after the change.
        parcel.writeInt(this.processId);
        parcel.writeInt(this.taskId);
        parcel.writeString(this.activityName);
        parcel.writeString(this.appId);
    }

    private static Parcel checkParcel(Parcel parcel) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        return parcel;
    }

    private static String readNonNullString(Parcel parcel) {
        String value = parcel.readString();
        // A null string, such as one from a parcel written with a null field, throws
        // NullPointerException instead of building a process with a null name.
        if (value == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(value, "parcel.readString()!!");
        return value;
    }

    public FinAppProcess(Parcel parcel) {
        // Java evaluates arguments left to right, so the two readInt calls and the two string
        // reads follow the write order; checkParcel only guards against a null parcel.
        this(checkParcel(parcel).readInt(), checkParcel(parcel).readInt(), readNonNullString(parcel), readNonNullString(parcel));
    }

    public final boolean isSplashActivity() {
        String name = this.activityName;
        String splashName = FinAppSplashActivity.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(splashName, "FinAppSplashActivity::class.java.simpleName");
        // Case-sensitive substring match, so both a simple and a fully qualified
        // FinAppSplashActivity name count, as would any longer name that contains it.
        return StringsKt.contains(name, splashName, false);
    }

    @NotNull
    public final String getActivityName() {
        return this.activityName;
    }

    @NotNull
    public final String getAppId() {
        return this.appId;
    }

    public final int getProcessId() {
        return this.processId;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public FinAppProcess(int processId, int taskId, String activityName, String appId) {
        // A null activityName or appId throws here, which is what lets the getters be marked
        // NotNull.
        Intrinsics.checkParameterIsNotNull(activityName, "activityName");

        Intrinsics.checkParameterIsNotNull(appId, "appId");

        this.processId = processId;
        this.taskId = taskId;
        this.activityName = activityName;
        this.appId = appId;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FinAppProcess) {
                FinAppProcess process = (FinAppProcess) other;
                if (this.processId == process.processId && this.taskId == process.taskId && Intrinsics.areEqual(this.activityName, process.activityName) && Intrinsics.areEqual(this.appId, process.appId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Example: processId 2 and taskId 3 give (2 * 31 + 3) * 31 = 2015, and the two string
        // hashes are then folded in the same way.
        int result = (this.processId * 31 + this.taskId) * 31;
        String value = this.activityName;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.appId;
        return result + (value != null ? value.hashCode() : 0);
    }

    @NotNull
    public String toString() {
        return "FinAppProcess(processId=" + this.processId + ", taskId=" + this.taskId + ", activityName=" + this.activityName + ", appId=" + this.appId + ")";
    }

}
