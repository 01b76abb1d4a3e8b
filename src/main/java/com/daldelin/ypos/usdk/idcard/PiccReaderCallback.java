package com.daldelin.ypos.usdk.idcard;

public interface PiccReaderCallback {
	/** ret 0 with the card type found, or 1 with type 0 on timeout. */
	void onSearchResult(int ret, int cardType);
}
