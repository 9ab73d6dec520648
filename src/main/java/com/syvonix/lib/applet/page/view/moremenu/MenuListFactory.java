/*
 * Produces a new, empty, mutable ArrayList each time it is invoked, and MoreMenuAdapter passes the
 * shared INSTANCE to a lazy delegate to create its menu list.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MenuListFactory extends Lambda<List<MoreMenuItem>> implements Function0<List<MoreMenuItem>> {
    public static final MenuListFactory INSTANCE = new MenuListFactory();

    public MenuListFactory() {
        super(0);
    }

    @Override
    public final List<MoreMenuItem> invoke() {
        return new ArrayList<>();
    }
}
