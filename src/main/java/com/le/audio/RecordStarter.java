/*
 * Starts capture on the shared AudioRecord from its own thread; a failure is only printed.
 */
package com.le.audio;

final class RecordStarter extends Thread {
	final AudioRecorder owner;

	RecordStarter(AudioRecorder paramAudioRecorder) {
		this.owner = paramAudioRecorder;
	}

	@Override
	public final void run() {
		try {
			if (this.owner.audioRecord != null)
				this.owner.audioRecord.startRecording();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
