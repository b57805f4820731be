// Stand-in for the Gism (UC) ad-tracking SDK (GismEventBuilder): builders of the events GismSDK.onEvent takes.
package com.gism.sdk;

import com.gism.sdk.event.CustomGismEvent;
import com.gism.sdk.event.GismEvent;

public class GismEventBuilder {

    public static RegisterBuilder onRegisterEvent() {
        return new RegisterBuilder();
    }

    public static PayBuilder onPayEvent() {
        return new PayBuilder();
    }

    public static CustomGismEvent.Builder onCustomEvent() {
        return new CustomGismEvent.Builder();
    }

    public static class RegisterBuilder extends GismEvent.Builder {
        RegisterBuilder() {
            super("register");
        }

        public RegisterBuilder isRegisterSuccess(boolean success) {
            putKeyValue("success", String.valueOf(success));
            return this;
        }

        public RegisterBuilder registerType(String type) {
            putKeyValue("type", type);
            return this;
        }
    }

    public static class PayBuilder extends GismEvent.Builder {
        PayBuilder() {
            super("pay");
        }

        public PayBuilder isPaySuccess(boolean success) {
            putKeyValue("success", String.valueOf(success));
            return this;
        }

        public PayBuilder payAmount(float amount) {
            putKeyValue("amount", String.valueOf(amount));
            return this;
        }
    }
}
