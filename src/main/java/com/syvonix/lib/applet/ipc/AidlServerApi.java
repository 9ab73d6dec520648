/*
 * Value that pairs a name with a function taking a FinAppAidlServer, with equality and hashing
 * over both fields.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AidlServerApi {

    public final String name;
    public final Function1<FinAppAidlServer, Object> api;

    public final String getName() {
        return name;
    }

    public final Function1<FinAppAidlServer, Object> getApi() {
        return api;
    }

    public AidlServerApi(String name, Function1<? super FinAppAidlServer, ? extends Object> api) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(api, "api");
        this.name = name;
        // The unchecked cast moves the accepted variance to the stored invariant type, and the
        // function is kept as given.
        this.api = (Function1<FinAppAidlServer, Object>) api;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AidlServerApi) {
                AidlServerApi serverApi = (AidlServerApi) other;
                // Functions compare by their own equals, so two instances built from separate
                // lambdas with the same body are not equal unless that function overrides equals.
                if (Intrinsics.areEqual(this.name, serverApi.name) && Intrinsics.areEqual(this.api, serverApi.api)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String apiName = this.name;
        // Example: a name hashing to 5 gives 5 * 31 = 155, to which the function's hash is added.
        int result = (apiName != null ? apiName.hashCode() : 0) * 31;
        Function1 apiFunction = this.api;
        return result + (apiFunction != null ? apiFunction.hashCode() : 0);
    }

    @NotNull
    public String toString() {
        return "AidlServerApi(name=" + this.name + ", api=" + this.api + ")";
    }

}
