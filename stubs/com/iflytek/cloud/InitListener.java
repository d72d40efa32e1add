// Stand-in for the iFlytek MSC SDK interface com.iflytek.cloud.InitListener (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
