/*
 * Declares an empty public class with no fields or methods.
 */
package com.lansaTro.camera.db;

public class AudioInfo {
}
