// Stand-in for the Tencent QQ open SDK: the listener a QQ share call reports to.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
