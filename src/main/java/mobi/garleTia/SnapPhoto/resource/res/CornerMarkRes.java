/*
 * Supplies corner-mark icons. Icons whose type is ASSERT are loaded from assets through
 * BitmapUtil, passing 4 on low-memory devices and 2 on middle-memory devices; other icon types go
 * to WBImageRes.
 */
package mobi.garleTia.SnapPhoto.resource.res;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class CornerMarkRes extends WBImageRes {

    @Override
    public Bitmap getIconBitmap() {
        // Only the icon is changed here; the full image still comes from WBImageRes.
        if(getIconType() == LocationType.ASSERT){
            if(QuickSquareNewApplication.isLowMemoryDevice){
                return BitmapUtil.getImageFromAssetsFile(getResources(), getIconFileName(),4);
            }
            if(QuickSquareNewApplication.isMiddleMemoryDevice){
                return BitmapUtil.getImageFromAssetsFile(getResources(), getIconFileName(),2);
            }
            return BitmapUtil.getImageFromAssetsFile(getResources(), getIconFileName());
        }else{
            return super.getIconBitmap();
        }

    }
}
