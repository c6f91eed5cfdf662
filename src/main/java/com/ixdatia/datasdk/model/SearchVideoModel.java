/*
 * Video search hit adding one string, hightlight, to the inherited video fields.
 */
package com.ixdatia.datasdk.model;

public class SearchVideoModel extends VideoAttentionModel {
    private String hightlight;

    public String getHightlight() {
	return hightlight;
    }

    public void setHightlight(String hightlight) {
	this.hightlight = hightlight;
    }

}
