/*
 * Supplies an RSA public key as Base64 text, in the X.509 form that CipherUtil.doCheck decodes for
 * its publicKey argument.
 */
package com.IAP;

public class Key {

    /**
     * The key is one fixed string, and getPublicKey returns this same instance on every call, with
     * no loading or decoding of its own.
     */
    private static final String publicKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAse8Kyl23sy57r/6xKnF2dk2AViIsrX28uenRj1xj7rhT774ii7j4PiIgcusmsymyBOHzGnsw2EilwSKJ6yUhjd6MejQVu166srU8EAqttd+Avj8UfTgiHvzPuUw7Ch28DvF16Iv8L3irccYQdEHkvzMxWLh69mN2y3ph5RgJuQdC7mUoIEzObqLv/Z9jnCQ0g+CH+mSJG/4Gv4pVEwz5aWPyR67CLw2NZTMHJnIBTJtHagakRhGhVvC6NDlJo4fDgBq2qUWp5lqXx5CzBqbEqpT9RgsRTv47A85AIn8KgoSTTgTTOB4Q1TtgwNFNOeAMHejCuCykO2UzuzvD3NT2Jp0bK2esCKR1FN8uicjy5gU+J1CPOVVRIis/3kk5sIMN4MjTfZ4cTCTi74AychwEAFGmDpHnQipy1F6CUuQZket/79WPT16e/izEWGTBlCVav5QNZA/CgbLt677pkWhZ0471H3BKu2vejEspVkyvSTAKy32ker3CE8hj9cjIeRgtAgMBAAE=";

    public static String getPublicKey() {
        return publicKey;
    }

}
