/*
 * Holds three result types, and each builds a fresh JSON object from its fields on every toString
 * call. A setter call is therefore seen in the next string. A JSONException is printed, and the
 * partly filled object is still returned.
 */
package com.taltevel.helper.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results handed to the game's listeners; toString() of each is its JSON object.
 */
public class Result {

    /**
     * Serializes as an object with hasUserCenter and hasLogoutUI. The channel app test expects
     * both to be false right after start-up.
     */
    public static class Init {
        private boolean hasUserCenter;
        private boolean hasLogoutUI;

        public Init(boolean hasUserCenter, boolean hasLogoutUI) {
            this.hasUserCenter = hasUserCenter;
            this.hasLogoutUI = hasLogoutUI;
        }

        public void setHasUserCenter(boolean hasUserCenter) {
            this.hasUserCenter = hasUserCenter;
        }

        public void setHasLogoutUI(boolean hasLogoutUI) {
            this.hasLogoutUI = hasLogoutUI;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("hasUserCenter", hasUserCenter);
                json.put("hasLogoutUI", hasLogoutUI);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Both values are fixed at construction and have no setters.
     */
    public static class Login {
        private final String userId;
        private final String token;

        public Login(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                // org.json drops a key whose put value is null, so a null userId or token is left
                // out of the string instead of being written as null.
                json.put("userId", userId);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * amount is null until setAmount runs, and toString then gives an empty object, because put
     * with null drops the key.
     */
    public static class Payment {
        private String amount;

        public void setAmount(String amount) {
            this.amount = amount;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("amount", amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
