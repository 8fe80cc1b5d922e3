/*
 * Carries an outcome posted through the dispatcher: the request or sequence id it answers, a
 * numeric code, a text message that defaults to empty, and a resend flag. Equality and hashing use
 * id, code and message, but not resend.
 */
package com.ximalaya.android.xchat;

public class ChatResult {

    public long id;
    public int code;
    public String message = "";
    public boolean resend;

    public ChatResult(long id, int code) {
        this.id = id;
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatResult result = (ChatResult) o;

        if (id != result.id) return false;
        if (code != result.code) return false;
        // A null message counts as equal only to another null message.
        return message != null ? message.equals(result.message) : result.message == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, then mixes in code
        // and message with the multiplier 31.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + code;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
