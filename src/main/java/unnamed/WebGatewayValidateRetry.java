/*
 * Resumes a gateway validation after a relogin: success calls ShopApi.validateWebGateway with the
 * stored cartId and callback, and failure reports null and calls onSessionExpired(true).
 */
package unnamed;

public class WebGatewayValidateRetry implements ResultCallback<ApiResult<Boolean>> {
    public final WebGatewayValidateCallback owner;

    public WebGatewayValidateRetry(WebGatewayValidateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {

        if (result.getValue()) {
            ShopApi.validateWebGateway(owner.activity, owner.cartId, owner.callback);
        }

        else {
            owner.callback.onResult(null);
            owner.activity.onSessionExpired(true);
        }
    }
}
