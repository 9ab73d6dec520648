/*
 * Shows a loading screen with a navigation bar while an applet is prepared, then hands over to the
 * home activity for the same process slot. attachApp rebinds the loading layout and hides the
 * failure panel, while handleRemoteEvent and onAppMessage switch to the failure panel. When
 * onAppStateChanged fires, the activity starts the home activity with an intent carrying the app
 * info, the serialized config and the new-version flag, then finishes itself. The nested
 * AppSplash0 to AppSplash4 subclasses differ only in name, and the trailing digit of that name
 * picks the slot.
 */
package com.syvonix.lib.applet.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.ipc.FinAppProcessPool;
import com.syvonix.lib.applet.modules.appletloadinglayout.FinAppletLoadingLayout;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.statusbar.IntentUtils;

import kotlin.text.StringsKt;

/**
 * desc   : Applet 启动页
 */
public class FinAppSplashActivity extends FinAppBaseActivity {

    /**
     * Marks privacy as accepted on every creation, and shows the navigation bar with its close
     * button wired to onNavigationBarCloseButtonClicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_applet_activity_app_splash);

        AppDataSource.INSTANCE.setPrivacyAccepted(true);
        ((NavigationBar) findViewById(R.id.navigationBar)).resetNavigationIcon(false);
        ((NavigationBar) findViewById(R.id.navigationBar)).updateButtonsVisibility(true, !isHideNavigationBarCloseButton());
        ((NavigationBar) findViewById(R.id.navigationBar)).setVisibility(View.VISIBLE);
        ((NavigationBar) findViewById(R.id.navigationBar)).closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationBarCloseButtonClicked();
            }
        };

        FinAppletLoadingLayout finAppletLoadingLayout = findViewById(R.id.finAppletLoadingLayout);
        bindLoadingLayout(finAppletLoadingLayout);
    }

    @Override
    public void attachApp(FinAppInfo finAppInfo, boolean hasNewVersion) {
        super.attachApp(finAppInfo, hasNewVersion);
        // The view updates are posted with runOnUiThread, so they run on the UI thread whichever
        // thread calls attachApp.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindLoadingLayout(findViewById(R.id.finAppletLoadingLayout));
                ((NavigationBar) findViewById(R.id.navigationBar)).updateButtonsVisibility(true, !isHideNavigationBarCloseButton());
                // Hides a failure panel left over from an earlier failed load.
                findViewById(R.id.rlLoadingFailed).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void handleRemoteEvent() {
        // When the applet download fails on the splash screen, the failure panel is shown with an
        // empty message.
        super.handleRemoteEvent();
        showLoadingFailed("");
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the splash and its
        // loading stay alive.
        moveTaskToBack(true);
    }

    @Override
    public void onAppStateChanged(String appInfo, boolean openNewVersionFinApp) {
        super.onAppStateChanged(appInfo, openNewVersionFinApp);
        // 根据当前类名末位数字选择对应进程的 Activity
        String className = FinAppProcessPool.INSTANCE
                .getAppHomeActivityName(Integer.parseInt(String.valueOf(StringsKt.last(getClass().getSimpleName()))));

        // The class name is picked by the last character of the runtime class name, e.g.
        // AppSplash3 gives slot 3. A name that doesn't end in a digit makes parseInt throw
        // NumberFormatException.
        Log.d("FinAppSplashActivity", "splashToHome : " + className);
        Intent intent = new Intent()
                .setClassName(this, className)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("finAppInfo", appInfo)
                .putExtra("finAppConfig", getGson().toJson(getAppConfig()))
                .putExtra("isOpenNewVersionApp", openNewVersionFinApp);
        startActivity(IntentUtils.singleTask(intent));
        // Zero animation resources, together with FLAG_ACTIVITY_NO_ANIMATION, suppress the
        // transition in both directions.
        overridePendingTransition(0, 0);
        // Finishing removes the splash, so back from the home activity does not return here.
        finish();
    }

    @Override
    public void onAppMessage(String title, String message) {
        super.onAppMessage(title, message);
        showLoadingFailed(message);
    }

    private void showLoadingFailed(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FinAppletLoadingLayout finAppletLoadingLayout = findViewById(R.id.finAppletLoadingLayout);
                // On failure the loading layout is hidden, and the close button is forced visible
                // even when the config hides it, so the user can leave.
                finAppletLoadingLayout.setVisibility(View.GONE);
                ((NavigationBar) findViewById(R.id.navigationBar)).updateButtonsVisibility(true, true);
                TextView tvLoadingFailed = findViewById(R.id.tvLoadingFailed);
                // The message fills the tip's format argument; the empty string from
                // handleRemoteEvent leaves only the template text.
                tvLoadingFailed.setText(getString(R.string.fin_applet_loading_failed_tip, message));
                findViewById(R.id.rlLoadingFailed).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The trailing digit of each subclass name is what onAppStateChanged parses to choose the
     * matching home activity.
     */
    public static final class AppSplash0 extends FinAppSplashActivity {
    }

    public static final class AppSplash1 extends FinAppSplashActivity {
    }

    public static final class AppSplash2 extends FinAppSplashActivity {
    }

    public static final class AppSplash3 extends FinAppSplashActivity {
    }

    public static final class AppSplash4 extends FinAppSplashActivity {
    }

    // ======================== Static Block ======================== //
    public static final class Companion {
    }

    static {
        new Companion();
    }
    // ======================== End Static Block ======================== //
}
