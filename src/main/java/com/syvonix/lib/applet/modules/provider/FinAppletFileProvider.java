/*
 * Subclasses the androidx FileProvider without changes, giving the library its own provider class.
 */
package com.syvonix.lib.applet.modules.provider;

import androidx.core.content.FileProvider;

public class FinAppletFileProvider extends FileProvider {
}
