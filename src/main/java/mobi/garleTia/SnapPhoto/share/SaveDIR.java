/*
 * Kinds of directory that a saved image can go to.
 */
package mobi.garleTia.SnapPhoto.share;

/**
 * 保存目录类型
 */
public enum	SaveDIR {
	DCIM, SDROOT, APPDIR,PICTURES,PICTURESAPPDIR
}
