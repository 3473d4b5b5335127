/*
 * Resumes a payment-methods request after a relogin: success calls ShopApi.getPaymentMethods with
 * the same activity and callback, and failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class PaymentMethodsRetry implements ResultCallback<ApiResult<Boolean>> {
    public final PaymentMethodsCallback owner;

    public PaymentMethodsRetry(PaymentMethodsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        if (result.getValue()) {
            ShopApi.getPaymentMethods(owner.activity, owner.callback);
        }
        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
