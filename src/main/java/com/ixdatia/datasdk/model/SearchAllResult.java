/*
 * Wrapper whose single result field holds the combined user and video search lists.
 */
package com.ixdatia.datasdk.model;

public class SearchAllResult extends BaseModel {
    private SearchAllModel result;

    public SearchAllModel getResult() {
	return result;
    }

    public void setResult(SearchAllModel result) {
	this.result = result;
    }

}
