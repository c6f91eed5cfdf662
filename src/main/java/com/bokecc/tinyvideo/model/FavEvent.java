package com.bokecc.tinyvideo.model;

/**
 * A song was added to (isFav 1) or removed from (isFav 0) the user's favourite songs, posted on
 * EventBus so every open song list can update the song's flag.
 */
public class FavEvent {

    private String mp3Id;
    private int isFav;

    public String getMp3Id() {
        return mp3Id;
    }

    public void setMp3Id(String mp3Id) {
        this.mp3Id = mp3Id;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }
}
