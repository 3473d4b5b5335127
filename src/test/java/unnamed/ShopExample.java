/*
 * Runs a login, a product list and an add to cart in sequence against three queued replies and
 * prints each result. It asserts nothing beyond await's check that each callback arrived.
 */
package unnamed;

import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * The example: the caller's part of a login, a product list and an add to cart, against the
 * stand-in server. Run it with: mvn -q test -Dtest=ShopExample
 */
public class ShopExample extends ServerTest {
    @Test
    public void run() throws Exception {
        // id_customer here is a string, whereas USER sends a number. The login still answers the
        // first call.
        reply(200, "{\"access_token\":\"t1\",\"id_customer\":\"9\",\"group\":{\"id\":3}}");
        reply(200, "{\"count\":1,\"products\":[{\"id\":7,\"name\":\"Red hat\"}]}");
        reply(200, "{\"products\":[{\"id\":7,\"quantity\":1}],\"total\":12.5}");

        Result<ApiResult<Boolean>> login = new Result<>();
        ShopRepository.login(activity, "ann@example.com", "secret", login);
        System.out.println("login: " + await(login).getValue() + ", message " + login.value.getMessage());

        Result<JsonObject> products = new Result<>();
        ProductsApi.getProducts(activity, 3, null, null, 1, false, products);
        System.out.println("products: " + await(products));

        Result<ApiResult<JsonObject>> cart = new Result<>();
        // The cart result wraps the third reply's object, printed together with any message.
        ShopApi.addToCart(activity, 7, 0, 1, cart);
        System.out.println("cart: " + await(cart).getValue() + ", message " + cart.value.getMessage());
    }
}
