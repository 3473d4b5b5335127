/*
 * A data holder that Gson fills from a pickup point object, with a nested address; it has getters
 * only.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A pickup point of the getPickupPoints reply, read by Gson, with its address.
 */
public class PickupPoint {
    /**
     * These single-letter fields are read under JSON keys equal to their names, since they carry
     * no SerializedName.
     */
    private String id, t, n, p, s, c, r, d;
    /**
     * Primitive doubles, so a point whose lt or ln is missing reads as 0, not null.
     */
    @SerializedName("lt")
    private double latitude;
    @SerializedName("ln")
    private double longitude;
    @SerializedName("a")
    private Address address;

    public String getId() {
        return id;
    }

    public String getT() {
        return t;
    }

    public String getN() {
        return n;
    }

    public String getP() {
        return p;
    }

    public String getS() {
        return s;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getC() {
        return c;
    }

    public String getR() {
        return r;
    }

    public String getD() {
        return d;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * The point's address.
     */
    public static class Address {
        /**
         * Filled the same way as the outer fields: each letter is its own JSON key, and a missing
         * key leaves null.
         */
        private String s, e, c, p, d, l;

        public String getS() {
            return s;
        }

        public String getE() {
            return e;
        }

        public String getC() {
            return c;
        }

        public String getP() {
            return p;
        }

        public String getD() {
            return d;
        }

        public String getL() {
            return l;
        }
    }
}
