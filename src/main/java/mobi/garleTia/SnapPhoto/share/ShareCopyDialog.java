/*
 * Dialog that lets the user edit a hashtag caption, copies it to the clipboard, and then starts
 * the Instagram share of its ShareActivity. The caption is kept in the share_message key of the
 * share_xml preferences: on first creation it is loaded from there, or the built-in default is
 * stored if none exists. setShareActivity must be called before the first show, because both
 * onCreate and the copy button depend on it.
 */
package mobi.garleTia.SnapPhoto.share;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.garleTia.SnapPhoto.R;

public class ShareCopyDialog extends Dialog{
	private View copyButton;
	private EditText editText;
	
	/**
	 * Fallback caption, replaced by the stored message when one exists.
	 */
	private String defaultMessage = "#selfie #love #squarequick #vscocam #makeup #followback #shoutout #instasize #tagsforlikes";
	
	private ShareActivity shareActivity;

	public ShareCopyDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.dialog_share_copy);
		
		copyButton = findViewById(R.id.copy_button);
		editText = (EditText) findViewById(R.id.copy_edit_text);
		
		// Without an activity the preference step is skipped and the built-in default is shown.
		if(shareActivity !=null){
			
			String message = PreferencesUtil.get(shareActivity, "share_xml", "share_message");
			
			if(message!=null){
				defaultMessage = message;
			}else{
				PreferencesUtil.save(shareActivity, "share_xml", "share_message", defaultMessage);
			}
			
		}
		
		
		editText.setText(defaultMessage);
		// Puts the cursor at the end of the text so the user can add more tags.
		editText.setSelection(defaultMessage.length());
		
		
		
		copyButton.setOnClickListener(new View.OnClickListener() {

			@TargetApi(11)
			@Override
			public void onClick(View v) {
				try{
					if(shareActivity != null){

						// The edited text is stored where the next dialog reads it.
						PreferencesUtil.save(shareActivity, "share_xml", "share_message", editText.getText().toString());

						// API 12 and above use the content ClipboardManager; older devices use the
						// text-only android.text version.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager c = (ClipboardManager) shareActivity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							c.setPrimaryClip(ClipData.newPlainText("share_ins", editText.getText().toString()));
						} else {
							android.text.ClipboardManager c = (android.text.ClipboardManager) shareActivity.getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(editText.getText().toString());
						}
						// The Instagram share starts after the caption is copied, so it is ready
						// to paste; two Answers events then record the share.
						shareActivity.toInsImage();
						Answers.getInstance().logShare(new ShareEvent().putMethod("Instagram"));

						Answers.getInstance().logCustom(new CustomEvent("Share Ins count")
								.putCustomAttribute("Share", "Instagram"));

					}

					// Dismissed even when no activity is set, so the button closes the dialog
					// unless an exception is thrown first.
					dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		
	}

	public ShareActivity getShareActivity() {
		return shareActivity;
	}

	public void setShareActivity(ShareActivity shareActivity) {
		this.shareActivity = shareActivity;
	}

	
}
