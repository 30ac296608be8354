/*
 * Supplies background bitmaps. Images and icons whose location type is ASSERT are loaded from
 * assets through BitmapUtil, with an extra argument chosen from the application's memory flags;
 * other location types are handled by WBImageRes.
 */
package mobi.garleTia.SnapPhoto.resource.res;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class BgImageRes extends WBImageRes {

	@Override
    public Bitmap getLocalImageBitmap() {
		// With no location type set there is nothing to load, so null is returned before the
		// superclass is asked.
		if(imageType==null)return null;
		else if(imageType== LocationType.ASSERT){
            // On low-memory devices the three-argument loader is called with 2; otherwise the
            // plain two-argument call is used.
            if(QuickSquareNewApplication.isLowMemoryDevice){
                return BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName,2);
            }
            return BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName);
        }
		return super.getLocalImageBitmap();
	}

    @Override
    public Bitmap getIconBitmap() {
		// The low-memory flag is tested first, so a device with both flags set gets 4. A
		// middle-memory device gets 2, and any other device gets the two-argument call.
		if(getIconType() == LocationType.ASSERT){
            if(QuickSquareNewApplication.isLowMemoryDevice){
                return BitmapUtil.getImageFromAssetsFile(getResources(), getIconFileName(),4);
            }
			else if(QuickSquareNewApplication.isMiddleMemoryDevice){
                return BitmapUtil.getImageFromAssetsFile(getResources(), getIconFileName(),2);
            }
			return BitmapUtil.getImageFromAssetsFile(getResources(), getIconFileName());
		}else{
			return super.getIconBitmap();
		}
		
	}

}
