package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A field of the sign-up, profile, quote and checkout forms: its key, its text value or its file,
 * and whether it is required.
 */
public class CustomField {
    String key;
    String value;
    boolean required;
    transient File file;

    public CustomField(String key, String value, File file, boolean required) {
        this.key = key;
        this.value = value;
        this.file = file;
        this.required = required;
    }

    /**
     * Puts each text value as a text/plain part under its key and each file as a file part.
     *
     * @return false when a required field is empty, and then nothing is to be sent.
     */
    public static boolean buildRequestParts(List<CustomField> fields, Map<String, ? super lb4> params,
                                            List<? super gb4.b> files) {
        for (CustomField field : fields) {
            if (field.file != null) {
                files.add(gb4.b.c(field.key, field.file.getName(),
                        lb4.c(fb4.d("application/octet-stream"), field.file)));
            } else if (!TextUtils.isEmpty(field.value)) {
                params.put(field.key, lb4.f(fb4.d("text/plain"), field.value.getBytes()));
            } else if (field.required) {
                return false;
            }
        }
        return true;
    }

    /** The same as {@link #buildRequestParts}. */
    public static boolean populate(List<CustomField> fields, Map<String, ? super lb4> params,
                                   List<? super gb4.b> files) {
        return buildRequestParts(fields, params, files);
    }
}
