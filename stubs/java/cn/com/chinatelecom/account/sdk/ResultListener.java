// Stand-in for the China Telecom one-click login SDK (CtAuth): the result callback; result is a JSON string
// {"result":int,"msg":String,"data":"<JSON string>"}.
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
