/*
 * Exposes seven file operations to the applet layer by name and passes each call, along with
 * activity results, to one shared FileModuleHandler. The handler is created once per instance with
 * the same context and listener, so every operation and every result callback reaches the same
 * handler state.
 */
package com.syvonix.lib.applet.api.file;

import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONObject;

public final class FileApi extends BaseApi {

    /**
     * Holds the only handler instance; invoke and onActivityResult both delegate to it, so any
     * state it keeps between a request and its activity result stays with this object.
     */
    public final FileModuleHandler fileManager;

    static {
        new Companion(null);
    }

    public FileApi(Context context, ApiListener apiListener) {
        super(context);
        fileManager = new FileModuleHandler(context, apiListener);
    }

    @Override
    public String[] apis() {
        // Each name here needs a matching case in invoke, or calls to it fall through to onFail.
        return new String[]{
                "saveFile",
                "removeSavedFile",
                "getFileInfo",
                "getSavedFileList",
                "getSavedFileInfo",
                "openDocument",
                "chooseMessageFile"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        switch (event) {
            case "saveFile": {
                fileManager.saveFile(param, callback);
                return;
            }
            case "removeSavedFile": {
                fileManager.removeSavedFile(param, callback);
                return;
            }
            case "getSavedFileInfo": {
                fileManager.getSavedFileInfo(param, callback);
                return;
            }
            case "getSavedFileList": {
                // Takes no parameters, unlike the other operations.
                fileManager.getSavedFileList(callback);
                return;
            }
            case "openDocument": {
                fileManager.openDocument(param, callback);
                return;
            }
            case "chooseMessageFile":
                fileManager.chooseMessageFile(param, callback);
                return;
            case "getFileInfo": {
                fileManager.getFileInfo(param, callback);
                return;
            }
        }
        // Reached only when no case matched and returned, so an unknown event always fails.
        callback.onFail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        super.onActivityResult(requestCode, resultCode, data, callback);
        // Runs after the base handling, so the handler sees every result the base class receives.
        fileManager.onActivityResult(requestCode, resultCode, data, callback);
    }

    /**
     * Has no members; the static block only creates one instance when the class is loaded.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
