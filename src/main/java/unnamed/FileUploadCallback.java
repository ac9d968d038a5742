package unnamed;

/**
 * Told by FileUploadTask when an upload has ended: success, and the link of the new track
 * (null when the upload failed).
 */
public interface FileUploadCallback {

	void notifyOfUploadComplete(boolean success, String permalinkUrl);
}
