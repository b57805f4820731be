// Stand-in for the China Telecom one-click login SDK (CtAuth): layout and view ids of the auth page and of its
// privacy web page, the page size, and the activity transitions.
package cn.com.chinatelecom.account.sdk;

public class AuthPageConfig {
    public int authLayoutId;
    public int navGoBackId, desensPhoneId, brandId, loginBtnId, loginLoadingId, loginTextId, otherLoginId,
            privacyCheckboxId, privacyTextId;
    public int width, height, gravity;
    public int webviewLayoutId, webviewGoBackId, webviewProgressId, webviewId;
    public int startEnterAnim, startExitAnim, finishEnterAnim, finishExitAnim;

    public static class Builder {
        private final AuthPageConfig c = new AuthPageConfig();

        public Builder setAuthActivityLayoutId(int layoutId) {
            c.authLayoutId = layoutId;
            return this;
        }

        public Builder setAuthActivityViewIds(int navGoBackId, int desensPhoneId, int brandId, int loginBtnId,
                                              int loginLoadingId, int loginTextId, int otherLoginId,
                                              int privacyCheckboxId, int privacyTextId) {
            c.navGoBackId = navGoBackId;
            c.desensPhoneId = desensPhoneId;
            c.brandId = brandId;
            c.loginBtnId = loginBtnId;
            c.loginLoadingId = loginLoadingId;
            c.loginTextId = loginTextId;
            c.otherLoginId = otherLoginId;
            c.privacyCheckboxId = privacyCheckboxId;
            c.privacyTextId = privacyTextId;
            return this;
        }

        public Builder setMiniAuthActivityStyle(int width, int height, int gravity) {
            c.width = width;
            c.height = height;
            c.gravity = gravity;
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            c.webviewLayoutId = layoutId;
            return this;
        }

        public Builder setWebviewActivityViewIds(int goBackId, int progressId, int webviewId) {
            c.webviewGoBackId = goBackId;
            c.webviewProgressId = progressId;
            c.webviewId = webviewId;
            return this;
        }

        public Builder setStartActivityTransition(int enterAnim, int exitAnim) {
            c.startEnterAnim = enterAnim;
            c.startExitAnim = exitAnim;
            return this;
        }

        public Builder setFinishActivityTransition(int enterAnim, int exitAnim) {
            c.finishEnterAnim = enterAnim;
            c.finishExitAnim = exitAnim;
            return this;
        }

        public AuthPageConfig build() {
            return c;
        }
    }
}
