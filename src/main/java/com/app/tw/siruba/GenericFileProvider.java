/*
 * Empty subclass of the support library FileProvider that adds no behavior of its own.
 */
package com.app.tw.siruba;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
