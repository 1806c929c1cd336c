package com.le.audio;

/** AudioConfig under the name the recorder fills it by. */
public class AudioParams extends AudioFormatSpec {
}
