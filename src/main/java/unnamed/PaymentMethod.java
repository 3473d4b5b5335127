/*
 * Reads the payment methods of a checkout reply with Gson, each with its checkout steps and their
 * custom fields.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A payment method of the checkout, with the steps whose custom fields it asks for.
 */
public class PaymentMethod {
    String id;
    List<CheckoutStep> steps;

    /**
     * The payment methods of a checkout_custom_fields reply.
     */
    public static List<PaymentMethod> listFromJson(JsonObject json) {
        // Gson gives null when the reply has no payment_methods member, so callers must expect
        // null, not an empty list.
        return new Gson().fromJson(json.get("payment_methods"),
                new TypeToken<List<PaymentMethod>>() {}.getType());
    }

    /**
     * A step of the checkout and its fields.
     */
    public static class CheckoutStep {
        String key;
        List<CustomField> fields;

        /**
         * The step name that postCheckoutFields sends.
         */
        public String getKey() {
            return key;
        }
    }
}
