package dms.pastor.diagnostictools.cdo.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
* Clipboard access through android.content.ClipboardManager.
*/
public class Clipboard4 { 

	private ClipboardManager clipboard;
	private ClipData clip;
	
	
	/**
	 * Copy a given text in the clipboard
	 * @param context - the context where to save the String
	 * @param textToSave - a string to save in the clipboard
	 * @return true if the text is saved , false otherwise;
	 */
	@SuppressWarnings("deprecation")
	public boolean saveText(Context context, String textToSave){
		boolean saved;
		// A null manager means the clipboard service is unavailable, and the method then reports
		// false instead of throwing.
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboard != null){
			// The label "textClipboard" is only a description shown by the system; pasting reads
			// the text itself.
			clip = ClipData.newPlainText("textClipboard", textToSave);
			clipboard.setPrimaryClip(clip); 
			saved=true;	
		}else
			saved=false;
		return saved;
	}
	
}
