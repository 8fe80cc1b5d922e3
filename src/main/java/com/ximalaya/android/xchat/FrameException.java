/*
 * Checked exception declared by ChatConnection.receive next to its I/O errors; it carries no
 * message.
 */
package com.ximalaya.android.xchat;

public class FrameException extends Exception {
}
