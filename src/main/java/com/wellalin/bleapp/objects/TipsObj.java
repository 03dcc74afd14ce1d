/*
 * Holds the text of a tip and an optional int image value; getText never returns null.
 */
package com.wellalin.bleapp.objects;

public class TipsObj {
    private int mImage;
    private String mText;

    public TipsObj(int image, String text){
        mImage = image;
        mText = text;
    }
    /**
     * mImage is left at 0 with this constructor.
     */
    public TipsObj(String text){
        mText = text;
    }

    public void setmImage(int mImage) {
        this.mImage = mImage;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public int getmImage() {
        return mImage;
    }

    public String getText(){
        if(mText != null && !mText.isEmpty()){
            return mText;
        }
        else return "";
    }
}
