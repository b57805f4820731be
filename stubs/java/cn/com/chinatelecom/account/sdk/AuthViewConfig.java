// Stand-in for the China Telecom one-click login SDK (CtAuth): texts, colours and sizes of the auth page views,
// and the views whose clicks go to the app first. Positions and sizes are left to the app's layout.
package cn.com.chinatelecom.account.sdk;

import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class AuthViewConfig {
    /** A text a view of the auth page shows: view id, text (null keeps the layout's), colour, size in sp. */
    public static class Text {
        public final int id;
        public final CharSequence text;
        public final int color;
        public final float size;

        Text(int id, CharSequence text, int color, float size) {
            this.id = id;
            this.text = text;
            this.color = color;
            this.size = size;
        }
    }

    public final List<Text> texts = new ArrayList<>();
    public int navParentId, navBackgroundColor;
    public int loadingId, loadingDrawableId;
    public int otherLoginId;
    public boolean otherLoginHidden;
    public int privacyTextId;
    public int goBackId, goBackDrawableId;
    public List<Integer> clickIds = new ArrayList<>();
    public OnViewClickListener clickListener;

    public static class Builder {
        private final AuthViewConfig c = new AuthViewConfig();

        public Builder setNavParentView(int id, int backgroundColor) {
            c.navParentId = id;
            c.navBackgroundColor = backgroundColor;
            return this;
        }

        public Builder setNavTitleView(int id, String text, int color, float size) {
            c.texts.add(new Text(id, text, color, size));
            return this;
        }

        public Builder setDesinNumberView(int id, int color, float size, int marginTop) {
            c.texts.add(new Text(id, null, color, size));
            return this;
        }

        public Builder setLoginParentView(int id, int backgroundId, int marginLeft, int width, int height, int marginTop) {
            return this;
        }

        public Builder setLoginBtnView(int id, String text, int color, float size) {
            c.texts.add(new Text(id, text, color, size));
            return this;
        }

        public Builder setLoginLoadingView(int id, int drawableId) {
            c.loadingId = id;
            c.loadingDrawableId = drawableId;
            return this;
        }

        public Builder setOtherLoginView(int id, int marginTop, String text, int color, float size, boolean hidden) {
            c.otherLoginId = id;
            c.otherLoginHidden = hidden;
            c.texts.add(new Text(id, text, color, size));
            return this;
        }

        public Builder setPrivacyParentView(int id, int marginBottom) {
            return this;
        }

        public Builder setPrivacyTextView(int id, CharSequence text) {
            c.privacyTextId = id;
            c.texts.add(new Text(id, text, 0, 0));
            return this;
        }

        public Builder setPrivacyGoBackResId(int id, int drawableId) {
            c.goBackId = id;
            c.goBackDrawableId = drawableId;
            return this;
        }

        public Builder setViewClickListener(List<Integer> ids, OnViewClickListener listener) {
            c.clickIds = new ArrayList<>(ids);
            c.clickListener = listener;
            return this;
        }

        public AuthViewConfig build() {
            return c;
        }
    }
}
