/*
 * Holds one arbitrary object as the payload of an "other" view-data entry; it is set through
 * setObject.
 */
package cn.obtezo.mediaplayer.module.viewdata;

/**
 * Data of an "other" widget id (0xF00000): any object.
 */
public class OtherViewData extends BaseViewData {
    private static final String TAG="OtherViewData";
    private Object object;

    public void setObject(Object object) {
        this.object = object;
    }
}
