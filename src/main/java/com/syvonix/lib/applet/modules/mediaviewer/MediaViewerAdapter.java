/*
 * Pager adapter for the media viewer that builds one page per item, showing either a zoomable
 * image or a video player container. Image pages download through ImageLoader to a file.
 * scaleAndDisplayImage then reads the file's bounds on an I/O thread and sets the image on the
 * main thread, with zoom limits fitted to the screen. Video pages get a source only when they
 * become the primary page: setPrimaryItem stops the previously bound player, binds the new one and
 * keeps it in mVideoPlayer, which destroyItem releases. The last primary position is remembered,
 * so repeated setPrimaryItem calls for the same page do nothing.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.statusbar.DisplayUtils;
import com.syvonix.lib.applet.image.target.FileTarget;
import com.syvonix.lib.applet.image.target.ImageLoader;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.syvonix.lib.applet.modules.media.VideoSource;
import com.syvonix.lib.applet.utils.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public final class MediaViewerAdapter extends PagerAdapter {
    public final MediaViewerActivity activity;
    public final List<MediaViewerData> mediaViewerData;
    public final String videoFileCacheDir;
    /**
     * Position last handled by setPrimaryItem; it starts at -1 so the first call for page 0 is not
     * skipped.
     */
    public int mLatestPrimaryItemPosition;
    /**
     * Player bound to the most recent video page, or null until a video page first becomes
     * primary.
     */
    public VideoPlayer mVideoPlayer;

    public MediaViewerAdapter(@NonNull MediaViewerActivity activity,
                              @NonNull List<? extends MediaViewerData> mediaViewerData,
                              @NonNull String mediaFileCacheDir) {
        this.activity = activity;
        // The list is only read through this reference, never added to.
        this.mediaViewerData = (List<MediaViewerData>) mediaViewerData;
        // The video cache path is built by plain string joining, so the given directory must end
        // with a separator: "/cache/media/" gives "/cache/media/video/".
        this.videoFileCacheDir = mediaFileCacheDir + "video" + File.separator;

        this.mLatestPrimaryItemPosition = -1;
    }

    @Override
    public int getCount() {
        return mediaViewerData.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Releases the player last bound by setPrimaryItem, if any, then detaches the page view
        // that instantiateItem returned.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fin_applet_item_midia_viewer, container, false);

        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.image);
        FrameLayout videoPlayer = view.findViewById(R.id.video_Player);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        MediaViewerData data = mediaViewerData.get(position);
        int type = data.getType();

        // type 2 is a video item
        if (type == 2) {
            // Video pages only reveal the player container here, and the actual source is attached
            // in setPrimaryItem once the page becomes current.
            imageView.setZoomEnabled(false);
            imageView.setVisibility(View.GONE);

            videoPlayer.setVisibility(View.VISIBLE);
        } else {
            imageView.setZoomEnabled(true);
            imageView.setVisibility(View.VISIBLE);

            videoPlayer.setVisibility(View.GONE);

            // Tapping an image closes the viewer through the activity's back handling, which also
            // restores the status bar.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            // Uses the default cap until the file's bounds are known and scaleAndDisplayImage sets
            // fitted limits.
            imageView.setMaxScale(PICTURE_MAX_SCALE);
            progressBar.setVisibility(View.VISIBLE);

            // Both callbacks switch to the UI thread before touching views. On failure, a null
            // file makes scaleAndDisplayImage show the failure drawable.
            ImageLoader.get(activity).load(data.getUrl(), new FileTarget() {
                @Override
                public void onLoadSuccess(@NonNull final File r) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            progressBar.setVisibility(View.GONE);
                            scaleAndDisplayImage(imageView, r);
                        }
                    });
                }

                @Override
                public void onLoadFailure() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            progressBar.setVisibility(View.GONE);
                            scaleAndDisplayImage(imageView, null);
                        }
                    });
                }
            });
        }

        // The inflated view itself is the page key, matched by identity in isViewFromObject.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this repeatedly for the same page, so the work runs only when the
        // position changes.
        if (mLatestPrimaryItemPosition != position) {
            mLatestPrimaryItemPosition = position;
            if (mVideoPlayer != null) {
                // Stops the player of the page being left before a new one may be bound.
                mVideoPlayer.stop();
            }

            MediaViewerData data = mediaViewerData.get(position);
            // Items without a URL get no player binding, though the previous player has already
            // been stopped.
            if (data.getUrl() == null || data.getUrl().length() == 0) {
                return;
            }
            if (data.getType() == 2) {
                // The object passed in is the view returned by instantiateItem, so its player
                // container is found by the same id.
                VideoPlayer videoPlayer = ((View) object).findViewById(R.id.video_Player);
                videoPlayer.setVideoFileCacheDir(videoFileCacheDir);
                videoPlayer.setVideoSource(new VideoSource<>("finapplet", data), true, true, true);
                mVideoPlayer = videoPlayer;
            }
        }
    }

    /**
     * Shows file in imageView with zoom limits fitted to the screen. It shows the failure drawable
     * when file is null, the bounds read throws, or the mapping fails.
     */
    @SuppressLint("CheckResult")
    final void scaleAndDisplayImage(@NonNull final SubsamplingScaleImageView imageView, final File file) {
        final Function2<ImageSource, ImageViewState, Unit> loadOnSuccess =
                new Function2<ImageSource, ImageViewState, Unit>() {
                    @Override
                    public final Unit invoke(ImageSource imageSource, ImageViewState state) {
                        imageView.setImage(imageSource, state);
                        return Unit.INSTANCE;
                    }
                };

        // Used for a null file and for any error in the background read or the mapping.
        final Function0<Unit> loadOnFailure = new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                setLoadFailImage();
                return Unit.INSTANCE;
            }

            final void setLoadFailImage() {
                imageView.setImage(ImageSource.resource(R.drawable.fin_applet_image_loading_fail));
            }
        };

        final Function1<BitmapFactory.Options, Pair<ImageSource, ImageViewState>> optsToImageViewSourceAndState =
                new Function1<BitmapFactory.Options, Pair<ImageSource, ImageViewState>>() {
                    @Override
                    public final Pair<ImageSource, ImageViewState> invoke(@NonNull BitmapFactory.Options opts) {
                        float bmpWidth = opts.outWidth;
                        float bmpHeight = opts.outHeight;
                        // The image is loaded from a URI for the file, with its width and height
                        // preset from the decoded bounds.
                        ImageSource imageSource = ImageSource.uri(FileUtils.getUriForFile(activity, file))
                                .dimensions((int) bmpWidth, (int) bmpHeight);
                        ImageViewState imageState = null;
                        // BitmapFactory reports -1 for both sizes when bounds can't be read. In
                        // that case no state is built, and the image is set with the zoom limits
                        // it already had.
                        if (bmpWidth > 0 || bmpHeight > 0) {
                            float screenWidth = DisplayUtils.getScreenWidth(activity);
                            float screenHeight = DisplayUtils.getScreenHeight(activity);
                            float screenRatio = screenHeight / screenWidth;
                            float bitmapRatio = bmpHeight / bmpWidth;
                            float maxScale;
                            float minScale;
                            float bitmapScale;
                            // Very tall images (height over width above 2.2) fit the width first
                            // and may zoom out to show the whole height. On a 1080x1920 screen, a
                            // 1000x3000 image gets bitmapScale 1.08, maxScale 8.64 and minScale
                            // min(1.08, 0.64) = 0.64.
                            if (bitmapRatio > PICTURE_ASPECT_RATIO_THRESHOLD) {
                                bitmapScale = screenWidth / bmpWidth;
                                if (bitmapScale > 1) {
                                    maxScale = bitmapScale * PICTURE_MAX_SCALE;
                                } else {
                                    maxScale = Math.max(PICTURE_MAX_SCALE, 1 / bitmapScale);
                                }
                                float hh = screenHeight / bmpHeight;
                                minScale = bitmapScale > hh ? hh : bitmapScale;
                            } else if (bitmapRatio > screenRatio) {
                                bitmapScale = screenHeight / bmpHeight;
                                if (bitmapScale > 1) {
                                    maxScale = bitmapScale * PICTURE_MAX_SCALE;
                                } else {
                                    maxScale = Math.max(PICTURE_MAX_SCALE, 1 / bitmapScale);
                                }
                                minScale = bitmapScale;
                            } else {
                                bitmapScale = screenWidth / bmpWidth;
                                if (bitmapScale > 1) {
                                    maxScale = Math.max(bitmapScale * PICTURE_MAX_SCALE, screenHeight / bmpHeight);
                                } else {
                                    maxScale = Math.max(Math.max(PICTURE_MAX_SCALE, 1 / bitmapScale), screenHeight / bmpHeight);
                                }
                                minScale = bitmapScale;
                            }

                            Log.d(LOG_TAG, "bitmap : " + bmpWidth + ", " + bmpHeight + ", scale : " + bitmapScale);

                            imageView.setZoomEnabled(true);
                            imageView.setMaxScale(maxScale);
                            imageView.setMinScale(minScale);
                            // A double tap jumps straight to maxScale. The returned state starts
                            // the view at the fitted scale, with source point (0,0) as center and
                            // no rotation.
                            imageView.setDoubleTapZoomScale(maxScale);
                            imageState = new ImageViewState(bitmapScale, new PointF(0, 0), 0);
                        }

                        return new Pair<ImageSource, ImageViewState>(imageSource, imageState);
                    }
                };

            // A null file, from a failed download, shows the failure drawable at once without
            // starting the background read.
            if (file == null) {
                loadOnFailure.invoke();
                return;
            }

            // subscribeOn runs the bounds read on an I/O thread, while observeOn moves the mapping
            // and both subscriber callbacks to the main thread, where the view's zoom limits are
            // set. A missing file raises FileNotFoundException, which reaches the error consumer
            // and shows the failure drawable.
            Single.fromCallable(new Callable<BitmapFactory.Options>() {
                @Override
                public final BitmapFactory.Options call() throws FileNotFoundException {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is decoded, which fills outWidth and outHeight without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        BitmapFactory.decodeStream(inputStream, null, options);
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                        System.gc();
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return options;
                }
            }).observeOn(AndroidSchedulers.mainThread()).map(new Function<BitmapFactory.Options, Pair<ImageSource, ImageViewState>>() {
                @Override
                public final Pair<ImageSource, ImageViewState> apply(BitmapFactory.Options opts) {
                    return optsToImageViewSourceAndState.invoke(opts);
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Pair<ImageSource, ImageViewState>>() {
                        @Override
                        public final void accept(Pair<ImageSource, ImageViewState> pair) {
                            loadOnSuccess.invoke(pair.getFirst(), pair.getSecond());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable throwable) {
                            Log.e(LOG_TAG, "scaleAndDisplayImage : " + throwable.getLocalizedMessage());
                            loadOnFailure.invoke();
                        }
                    });
    }

    public static final class Companion {
    }

    public static final String LOG_TAG = "MediaViewerAdapter";
    public static final Companion Companion = new Companion();
    /**
     * Height-to-width ratio above which an image is treated as very tall and fitted to width
     * rather than height.
     */
    public static final float PICTURE_ASPECT_RATIO_THRESHOLD = 2.2f;
    /**
     * Base zoom cap, used before a file's bounds are known and as a floor or multiplier in the
     * fitted limits.
     */
    public static final float PICTURE_MAX_SCALE = 8f;
}
