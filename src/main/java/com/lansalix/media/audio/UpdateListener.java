/*
 * Callbacks for messages by string resource, progress updates, start and stop.
 */
package com.lansalix.media.audio;

public interface UpdateListener {
	
	void showMessage(int stringResourceId, String... args);

	void update(long progress, long total, int bufsize);

	void started();

	void stopped(long progress, long total);
}
