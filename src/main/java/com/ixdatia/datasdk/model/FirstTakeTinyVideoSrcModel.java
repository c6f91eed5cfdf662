/*
 * Holds a filter, a sticker and an mp3 item behind getters and setters; each reference is null
 * until its setter runs.
 */
package com.ixdatia.datasdk.model;

public class FirstTakeTinyVideoSrcModel   {

    public static String TYPE_DEFAULT_YES="1";
    public static String TYPE_DEFAULT_NO="0";
    /**
     * Typed as a filter model, unlike the effect field of FirstTakeTinyVideoEffectModel, which
     * holds a sticker model.
     */
    private TinyVideoFilterModel effect;
    public TinyVideoFilterModel getEffect() {
        return effect;
    }

    public void setEffect(TinyVideoFilterModel effect) {
        this.effect = effect;
    }
    public TinyVideoStickerModel getSticker() {
        return sticker;
    }

    public void setSticker(TinyVideoStickerModel sticker) {
        this.sticker = sticker;
    }
    private TinyVideoStickerModel sticker;

    public TinyMp3ItemModel getMp3() {
        return mp3;
    }

    public void setMp3(TinyMp3ItemModel mp3) {
        this.mp3 = mp3;
    }

    private TinyMp3ItemModel mp3;

}
