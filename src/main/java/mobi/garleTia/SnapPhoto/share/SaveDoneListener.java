/*
 * Save callback: path and Uri on success, or the exception on failure.
 */
package mobi.garleTia.SnapPhoto.share;

import android.net.Uri;

public interface SaveDoneListener {
	
	public void onSaveDone(String path, Uri savedUri);
	public void onSavingException(Exception e);

}
