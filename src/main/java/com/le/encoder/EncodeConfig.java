/*
 * Immutable bundle the encoder needs to start: output size, bit rate, the EGL context captured on
 * the render thread, and a destination that is either a file or a pair of streams. The file
 * constructor leaves both streams null, and the stream constructor leaves the file null.
 * MovieEncoderBase counts a non-null file or second stream as file output, which makes the handler
 * prepare audio.
 */
package com.le.encoder;

import com.le.utils.gles.EglObject;

import java.io.File;
import java.io.FileOutputStream;

public final class EncodeConfig
{

    public final File outputFile;
    public final FileOutputStream primaryStream;
    public final FileOutputStream secondaryStream;
    public final int width;
    public final int height;
    public final int bitRate;
    public final EglObject eglContext;

    public EncodeConfig(File file, int width, int height, int bitRate, EglObject eglContext)
    {
        outputFile = file;
        primaryStream = null;
        secondaryStream = null;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.eglContext = eglContext;
    }

    public EncodeConfig(FileOutputStream primaryStream, FileOutputStream secondaryStream, int width, int height, int bitRate, EglObject eglContext)
    {
        outputFile = null;
        this.primaryStream = primaryStream;
        this.secondaryStream = secondaryStream;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.eglContext = eglContext;
    }
}
