// Stand-in for the CSMaster aggregator framework's result callback.
package com.cs.master.callback;

import com.cs.master.entity.CSMasterErrorInfo;

public interface CSMasterCallBack<T> {
	void onSuccess(T result);

	void onFailed(CSMasterErrorInfo errorInfo);
}
