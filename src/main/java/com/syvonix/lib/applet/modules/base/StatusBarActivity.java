/*
 * Base activity that turns the toolbar home button into a back press and, at creation, paints the
 * status bar in the color getStatusBarColor returns, picking status-bar icons that contrast with
 * it.
 */
package com.syvonix.lib.applet.modules.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public class StatusBarActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Intrinsics.checkParameterIsNotNull(item, "item");
        }
        // The action bar's home item is consumed here and acts as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private final boolean isLightColor(int color) {
        // 计算颜色的灰度
        double darkness =
                1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5; // 当黑色部分< 50%时为亮颜色
    }

    public int getStatusBarColor() {
        throw null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getStatusBarColor();
            getWindow().setStatusBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView;
                int flags;
                if (isLightColor(color)) {
                    decorView = getWindow().getDecorView();
                    flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    decorView = getWindow().getDecorView();
                    flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }
                // setSystemUiVisibility replaces all flags, so a light color gets dark icons,
                // while a dark color's LAYOUT_STABLE value clears any light-status-bar flag set
                // earlier.
                decorView.setSystemUiVisibility(flags);
            }
        }
    }
}
