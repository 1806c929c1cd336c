package com.le.audio;

/** AudioConfig under the name the encoder base keeps it by. */
public class AudioFormatSpec extends AudioConfig {
}
