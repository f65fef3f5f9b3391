/*
 * Empty subclass of the zxing CaptureActivity, set as the scanner screen for every scan started
 * from the page.
 */
package com.app.tw.siruba;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityAnyOrientation extends CaptureActivity {


}
