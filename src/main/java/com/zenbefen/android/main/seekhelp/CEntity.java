package com.zenbefen.android.main.seekhelp;

/**
 * Callbacks of the seek-help upload: the multipart entity (SeekhelpEditActivity.CustomMultipartEntity
 * with its CountingOutputStream) reports the bytes written so far, and the upload thread reports
 * the end of the request.
 */
public class CEntity {

	/**
	 * @param num running total of bytes written, not the size of one chunk
	 */
	public interface ProgressListener {
		/**
		 * Runs on the thread writing the request, so a listener that updates views must post to
		 * the main thread.
		 */
		void transferred(long num);
	}

	/**
	 * Called once the server's answer has been read.
	 */
	public interface CompleteListener {
		void complete();
	}
}
