/*
 * Declares an empty class with no fields or methods.
 */
package com.lansaTro.camera.db;

public class VideoInfo {
}
