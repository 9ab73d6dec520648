package com.syvonix.lib.applet.image.target;

import java.io.File;

/**
 * File 类型的 target
 *
 */
public interface FileTarget extends LoadTarget<File> {
}
