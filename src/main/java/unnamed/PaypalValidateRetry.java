/*
 * Resumes the validation after a relogin: success calls ShopApi.validatePaypal with the stored
 * note as cartId, along with the nonce, extra, sandbox flag and callback, and failure reports null
 * and calls onSessionExpired(true).
 */
package unnamed;

public class PaypalValidateRetry implements ResultCallback<ApiResult<Boolean>> {
    public final PaypalValidateCallback owner;

    public PaypalValidateRetry(PaypalValidateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.validatePaypal(
                    owner.activity,
                    owner.note,
                    owner.paymentMethodNonce,
                    owner.extra,
                    owner.sandbox,
                    owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
