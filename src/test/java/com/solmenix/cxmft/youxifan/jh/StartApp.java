/*
 * Runs the app as a plain start rather than a check. AppDriver.launch brings the launcher up, then
 * the text of any showing dialog is printed by walking its view tree. Nothing is asserted.
 */
package com.solmenix.cxmft.youxifan.jh;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as its host (see the README for the command): starts the SDK
 * server stand-in, then the launcher activity through the launcher intent, runs the main looper
 * past the splash delays, and prints the dialog on screen below the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== on screen ==");
            AppDriver.find(dialog.getWindow().getDecorView(), view -> {
                if (view instanceof TextView) {
                    System.out.println(((TextView) view).getText());
                }
                // Returning false for every view keeps the walk from stopping early, so every
                // TextView is printed.
                return false;
            });
        }
    }
}
