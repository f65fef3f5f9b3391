/*
 * Request body whose one field Gson writes under the JSON key "Key".
 */
package model;

public class RequestByKey {
    private String Key;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }
}
