package com.syvonix.lib.applet.modules.provider;

import c.h.e.b_2;

/**
 * Declares no members, so every behaviour comes from the superclass.
 */
public class FinAppletFileProvider extends b_2 {
}
