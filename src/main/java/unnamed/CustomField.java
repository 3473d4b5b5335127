/*
 * Holds one form field and turns a list of them into the text and file parts of a multipart
 * request. It stops at the first required field that has neither a file nor a non-empty value.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A field of the sign-up, profile, quote and checkout forms: its key, its text value or its file,
 * and whether it is required.
 */
public class CustomField {
    String key;
    String value;
    boolean required;
    /**
     * Transient, so Gson skips it when reading or writing the field as JSON; a file comes only
     * through the constructor.
     */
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
    public static boolean buildRequestParts(List<CustomField> fields,
                                            Map<String, ? super RequestBody> params,
                                            List<? super MultipartBody.Part> files) {
        for (CustomField field : fields) {
            // A file takes precedence: when both a file and a value are set, only the file is
            // sent.
            if (field.file != null) {
                files.add(MultipartBody.Part.createFormData(field.key, field.file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                field.file)));
            } else if (!TextUtils.isEmpty(field.value)) {
                params.put(field.key,
                        RequestBody.create(MediaType.parse("text/plain"), field.value.getBytes()));
            } else if (field.required) {
                // Returns at once, so parts for fields earlier in the list are already in params
                // and files; the caller has to drop them rather than send a partial form.
                return false;
            }
        }
        return true;
    }

    /** The same as {@link #buildRequestParts}. */
    public static boolean populate(List<CustomField> fields,
                                   Map<String, ? super RequestBody> params,
                                   List<? super MultipartBody.Part> files) {
        return buildRequestParts(fields, params, files);
    }
}
