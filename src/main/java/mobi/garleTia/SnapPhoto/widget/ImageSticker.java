/*
 * A Sticker that also carries a selected flag, which this class only stores and returns.
 */
package mobi.garleTia.SnapPhoto.widget;

import mobi.alriro.lib.sticker.core.Sticker;

public class ImageSticker extends Sticker {
	
	private boolean isSelect;

	public ImageSticker(int screenWidth) {
		super(screenWidth);
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
