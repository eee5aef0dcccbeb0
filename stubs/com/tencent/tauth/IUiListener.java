// Stand-in for the QQ SDK: the answer to a request made through Tencent.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
