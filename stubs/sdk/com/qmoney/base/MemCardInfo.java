// Stand-in for the 99bill (快钱) payment SDK: the member's bank-card information handed to the SDK.
package com.qmoney.base;

public class MemCardInfo {

	private String cardName;

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
}
