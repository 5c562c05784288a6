/*
 * Holds one piece of a show post as either text or an image URL, marked by isText, plus a flag for
 * content that failed review. It is Parcelable, so writeToParcel and the Parcel constructor have
 * to handle the four fields in the same order.
 */
package com.calmevio.putianapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述: 秀场-帖子发言  其中存放文字和图片的对象
 */
public class ShowPuntianPostImageOrMsgBO  implements Parcelable {

    public String ImageUrl ;
    public String TextMsg;
    public boolean isText;// 是否是文字类型的对象
    /**
     * Not set by the public constructor, so it stays false until assigned. Even so, it is written
     * to and read back from the Parcel.
     */
    public boolean isCheckFail;// 没有通过审核

    /**
     * Takes both strings whatever isText says. Callers choose which one is meant through the flag.
     */
    public ShowPuntianPostImageOrMsgBO(String imgUrl ,String TextMsg ,boolean isText) {
        this.ImageUrl = imgUrl;
        this.TextMsg = TextMsg;
        this.isText = isText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ImageUrl);
        dest.writeString(TextMsg);
        // Parcel has no boolean writer here, so each flag is written as one byte: 1 for true, 0
        // for false.
        dest.writeByte((byte) (isText ? 1 : 0));
        dest.writeByte((byte) (isCheckFail ? 1 : 0));
    }

    /**
     * Android uses this public static CREATOR to rebuild objects through the protected Parcel
     * constructor.
     */
    public static final Creator<ShowPuntianPostImageOrMsgBO> CREATOR = new Creator<ShowPuntianPostImageOrMsgBO>() {
        @Override
        public ShowPuntianPostImageOrMsgBO createFromParcel(Parcel in) {
            return new ShowPuntianPostImageOrMsgBO(in);
        }

        @Override
        public ShowPuntianPostImageOrMsgBO[] newArray(int size) {
            return new ShowPuntianPostImageOrMsgBO[size];
        }
    };

    /**
     * Reads in the write order: image URL, text, isText, then isCheckFail. Any non-zero byte
     * counts as true.
     */
    protected ShowPuntianPostImageOrMsgBO(Parcel in) {
        ImageUrl = in.readString();
        TextMsg = in.readString();
        isText = in.readByte() != 0;
        isCheckFail = in.readByte() != 0;
    }
}
