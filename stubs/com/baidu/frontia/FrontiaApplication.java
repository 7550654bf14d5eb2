/*
 * Stand-in for com.baidu.frontia.FrontiaApplication of the Baidu Frontia SDK (not served by any
 * registry): the SDK's Application base class. Here a plain Application; the SDK's own start-up
 * work is not done.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
