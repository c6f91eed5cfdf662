/*
 * Pairs a sticker model with an mp3 item, both held privately behind getters and setters and null
 * until set.
 */
package com.ixdatia.datasdk.model;

public class FirstTakeTinyVideoEffectModel {


    /**
     * Yes and no flag values "1" and "0", kept as strings.
     */
    public static String TYPE_DEFAULT_YES="1";
    public static String TYPE_DEFAULT_NO="0";

    public TinyVideoStickerModel getEffect() {
        return effect;
    }

    public void setEffect(TinyVideoStickerModel effect) {
        this.effect = effect;
    }

    private TinyVideoStickerModel effect;

    public TinyMp3ItemModel getMp3() {
        return mp3;
    }

    public void setMp3(TinyMp3ItemModel mp3) {
        this.mp3 = mp3;
    }
    private TinyMp3ItemModel mp3;

}
