/*
 * Pairs a key string with an ImageButton, both set in the constructor and exposed through getters.
 */
package vn.com.renvalin.DAIO;

import android.widget.ImageButton;

class DAIOViewHolder{
    String DAIOkey = "";
    ImageButton imgBtn;

    public DAIOViewHolder(String DAIOkey, ImageButton imgBtn){
        this.DAIOkey = DAIOkey;
        this.imgBtn = imgBtn;
    }

    public String getDAIOkey() {
        return DAIOkey;
    }

    public ImageButton getImgBtn() {
        return imgBtn;
    }
}
