package com.melvilio.bitmap.core;

/**
 * The display settings a Displayer receives with a loaded bitmap.
 */
public class BitmapDisplayConfig {

}
