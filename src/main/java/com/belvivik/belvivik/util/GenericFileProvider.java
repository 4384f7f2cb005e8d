package com.belvivik.belvivik.util;

import android.support.v4.content.FileProvider;

/**
 * Content provider class for sharing files
 *
 */
public class GenericFileProvider extends FileProvider {
}
