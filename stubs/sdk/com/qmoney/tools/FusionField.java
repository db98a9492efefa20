// Stand-in for the 99bill (快钱) payment SDK: the shared fields the app fills in before paying.
package com.qmoney.tools;

import com.qmoney.base.MemCardInfo;
import com.qmoney.third.OrderInfo;

public class FusionField {

	public static OrderInfo orderInfo;
	public static MemCardInfo memCardInfo;
}
