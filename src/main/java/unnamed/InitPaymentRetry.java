/*
 * Resumes a payment init after a relogin: success calls ShopApi.initPaymentSimple with the stored
 * method, note and callback, and failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class InitPaymentRetry implements ResultCallback<ApiResult<Boolean>> {
    public final InitPaymentCallback owner;

    public InitPaymentRetry(InitPaymentCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        if (result.getValue()) {
            ShopApi.initPaymentSimple(owner.activity, owner.paymentMethod, owner.note, owner.callback);
        } else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
