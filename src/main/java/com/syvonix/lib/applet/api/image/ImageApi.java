/*
 * Routes the four image calls named by apis() to one ImageModuleHandler, and forwards activity
 * results to the same handler. ImageModuleFactory builds the handler lazily from the constructor's
 * Activity and ApiListener the first time a call or result arrives. The same instance then serves
 * every later call, so a chooseImage started here and its later onActivityResult reach one
 * handler. Events outside the four names are answered with onFail.
 */
package com.syvonix.lib.applet.api.image;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.LazyKt;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * this module for choosing, previewing, compressing and saving images
 */
public final class ImageApi extends BaseApi {

    /**
     * Holds one reflective descriptor for the lazily created handler property; the static block
     * fills it once and routing never reads it.
     */
    public static final KProperty[] propertyDescriptors;

    public final Activity activity;

    public final ApiListener apiListener;

    /**
     * Kotlin's default lazy mode is synchronized, so ImageModuleFactory runs at most once even
     * when two threads reach the handler first.
     */
    public final Lazy imageModuleDelegate = LazyKt.lazy(new ImageModuleFactory());

    public ImageApi(Activity activity, ApiListener apiListener) {
        super(activity);
        this.activity = activity;
        this.apiListener = apiListener;
    }

    @Override
    public String[] apis() {
        return new String[]{
                "chooseImage", "previewImage", "compressImage", "saveImageToPhotosAlbum"
        };
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Switches on the hash and then confirms with equals, since distinct strings can share a
        // hash. A full match returns at once, while a hash hit with different text breaks out to
        // the onFail below.
        switch (event.hashCode()) {
            case -1701611132:
                if (event.equals("chooseImage")) {
                    chooseImage(param, callback);
                    return;
                }
                break;
            case -1383206285:
                if (event.equals("previewImage")) {
                    previewImage(param, callback);
                    return;
                }
                break;
            case -1330493515:
                if (event.equals("saveImageToPhotosAlbum")) {
                    saveImageToPhotosAlbum(param, callback);
                    return;
                }
                break;
            case 1717934873:
                if (event.equals("compressImage")) {
                    compressImage(param, callback);
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for any name that is not one of the four, including a name whose hash matches
        // but whose text does not.
        callback.onFail();
    }

    //选择图片
    private void chooseImage(JSONObject param, ICallback callback) {
        getImageModuleHandler().chooseImage(param, callback);
    }

    private void compressImage(JSONObject param, ICallback callback) {
        getImageModuleHandler().compressImage(param, callback);
    }

    //预览图片
    private void previewImage(JSONObject param, ICallback callback) {
        getImageModuleHandler().previewImage(param, callback);
    }

    //保存图片到相册
    private void saveImageToPhotosAlbum(JSONObject param, ICallback callback) {
        // The JS name saveImageToPhotosAlbum maps to the handler's saveImageToAlbum.
        getImageModuleHandler().saveImageToAlbum(param, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NotNull ICallback callback) {
        // No requestCode filter is applied here, so every activity result routed to this api
        // reaches the handler, and the handler is built here if no call has created it yet.
        getImageModuleHandler().onActivityResult(requestCode, resultCode, data, callback);
    }

    /**
     * getValue runs ImageModuleFactory on the first call and returns the cached handler
     * afterwards.
     */
    private final ImageModuleHandler getImageModuleHandler() {
        Lazy lazy = imageModuleDelegate;
        return (ImageModuleHandler) lazy.getValue();
    }

    /**
     * Static accessors through which the inner factory reads the outer instance's final fields.
     */
    public static final Activity getActivity(ImageApi $receiver) {
        return $receiver.activity;
    }

    public static final ApiListener getApiListener(ImageApi $receiver) {
        return $receiver.apiListener;
    }

    static {
        // Builds the one-element descriptor array and a Marker that is not kept; neither affects
        // how calls are routed.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageApi.class), "imageModuleHandler", "getImageModuleHandler()Lcom/syvonix/lib/applet/api/media/ImageModuleHandler;");
        Reflection.property1(property);
        properties[0] = property;
        propertyDescriptors = properties;
        new Marker(null);
    }

    final class ImageModuleFactory extends Lambda<ImageModuleHandler> implements Function0<ImageModuleHandler> {

        ImageModuleFactory() {
            super(0);
        }

        @NotNull
        @Override
        public final ImageModuleHandler invoke() {
            // Both fields are final and set in the constructor, before any call can reach the lazy
            // value.
            return new ImageModuleHandler(getActivity(ImageApi.this), getApiListener(ImageApi.this));
        }

    }

    public static final class Marker {
        public Marker() {
        }

        /**
         * The DefaultConstructorMarker argument is ignored, so both constructors make the same
         * empty object.
         */
        public Marker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
