package unnamed;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the HTTP client library's client: b(Class) makes a service from an interface whose
 * methods carry the library's annotations. Each method call builds its request from them and
 * returns it as a call for OkHttp, whose successful JSON bodies Gson reads.
 */
public class ApiClient {
    private static final okhttp3.MediaType JSON = okhttp3.MediaType.get("application/json; charset=UTF-8");

    private final HttpUrl baseUrl;
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    public ApiClient(String baseUrl, OkHttpClient client) {
        this.baseUrl = HttpUrl.get(baseUrl);
        this.client = client;
    }

    public <T> T b(Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> new jf4<>(client, () -> request(method, args),
                        ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0],
                        gson)));
    }

    private Request request(Method method, Object[] args) {
        String verb = "GET";
        String path = "";
        if (method.isAnnotationPresent(ng4.class)) {
            path = method.getAnnotation(ng4.class).value();
        } else if (method.isAnnotationPresent(wg4.class)) {
            verb = "POST";
            path = method.getAnnotation(wg4.class).value();
        } else if (method.isAnnotationPresent(jg4.class)) {
            verb = "DELETE";
            path = method.getAnnotation(jg4.class).value();
        }

        Request.Builder request = new Request.Builder();
        okhttp3.MultipartBody.Builder multipart = method.isAnnotationPresent(tg4.class)
                ? new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM) : null;
        okhttp3.RequestBody body = null;
        String url = null;
        List<String[]> query = new ArrayList<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ah4) {
                    path = path.replace("{" + ((ah4) annotation).value() + "}", String.valueOf(arg));
                } else if (annotation instanceof gh4) {
                    url = (String) arg;
                } else if (annotation instanceof bh4 && arg != null) {
                    query.add(new String[]{((bh4) annotation).value(), String.valueOf(arg)});
                } else if (annotation instanceof qg4 && arg != null) {
                    request.header(((qg4) annotation).value(), String.valueOf(arg));
                } else if (annotation instanceof ig4) {
                    body = arg instanceof RequestBody ? ((RequestBody) arg).body
                            : okhttp3.RequestBody.create(gson.toJson(arg), JSON);
                } else if (annotation instanceof zg4) {
                    for (Map.Entry<?, ?> part : ((Map<?, ?>) arg).entrySet()) {
                        multipart.addFormDataPart((String) part.getKey(), null,
                                ((RequestBody) part.getValue()).body);
                    }
                } else if (annotation instanceof yg4 && arg != null) {
                    for (Object part : arg instanceof Object[] ? (Object[]) arg : new Object[]{arg}) {
                        multipart.addPart(((MultipartBody.Part) part).part);
                    }
                }
            }
        }

        HttpUrl.Builder target = baseUrl.resolve(url != null ? url : path).newBuilder();
        for (String[] parameter : query) {
            target.addQueryParameter(parameter[0], parameter[1]);
        }
        if (multipart != null) {
            body = multipart.build();
        } else if (body == null && verb.equals("POST")) {
            body = okhttp3.RequestBody.create(new byte[0], null);
        }
        return request.url(target.build()).method(verb, body).build();
    }
}
